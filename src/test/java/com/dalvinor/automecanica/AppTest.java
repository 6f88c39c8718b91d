package com.dalvinor.automecanica;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.LoginRequest;
import com.dalvinor.automecanica.data.remote.response.RegisterResponse;
import com.dalvinor.automecanica.stub.BackendStub;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend stub on 127.0.0.1, started once per run and
 * reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String CLIENT_EMAIL = "cliente@automecanica.test", CLIENT_PASSWORD = "cliente123";
    public static final String PROVIDER_EMAIL = "taller@automecanica.test", PROVIDER_PASSWORD = "taller123";

    protected static BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendStub.start(0);
            System.setProperty("automecanica.backend.url", backend.baseUrl());
            System.setProperty("automecanica.cuponstar.url", backend.cuponStarUrl());
        }
        backend.reset();
        // Library singletons outlive a test in the shared class loader: Glide (bound to the first
        // test's application), FileProvider's roots (under the first test's storage dirs) and the
        // Snackbar queue (holding a snackbar of a finished test, so new ones never show).
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
        staticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager").set(null, null);
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper, its clock following real time, until the condition holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        long last = System.currentTimeMillis() - 20;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(Math.max(now - last, 1), 300)));
            last = now;
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static RegisterResponse login(String email, String password, int userType) {
        return EquineServices.getServiceClientEquine()
                .login(new LoginRequest().setEmail(email).setPassword(password).setUserType(userType)).blockingFirst();
    }

    /** Stores the session that logging in as this account gives, as the start screen does. */
    public static void storeSession(String email, String password, int userType) {
        RegisterResponse response = login(email, password, userType);
        if (userType == EquineServices.UserType.PROVIDER) {
            AppPreference.setUser(RuntimeEnvironment.getApplication(), new UserProvider(response));
        } else {
            AppPreference.setUser(RuntimeEnvironment.getApplication(), new UserClient(response));
        }
    }

    /** Launches SplashActivity with these extras and returns the screen it opens, set up. */
    public static Activity startFromSplash(Intent extras) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, extras).setup().get();
        return next(splash);
    }

    public static Activity startFromSplash() {
        return startFromSplash(null);
    }

    /** Starts the activity that this one started last, as the system would. */
    public static Activity next(Activity from) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts shown on the activity and on the dialog open over it. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Taps the main screen's drawer item with this title. */
    public static void openDrawerItem(Activity main, String title) {
        android.view.Menu menu = ((com.google.android.material.navigation.NavigationView) view(main, R.id.mNavigationView)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().startsWith(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no drawer item " + title);
    }

    /** The view with this id on the newest open dialog that has one, or null. */
    public static View dialogView(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
            if (view != null) return view;
        }
        return null;
    }

    /** Waits for the open dialog that shows this view (an ad or a permission request may pop up too). */
    public static Dialog dialogWith(int id) {
        Dialog[] dialog = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) dialog[0] = d;
            return dialog[0] != null;
        });
        return dialog[0];
    }

    public static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** Whether a text shown on the activity starts with this. */
    public static boolean shows(Activity activity, String start) {
        return visibleTexts(activity).stream().anyMatch(t -> t.startsWith(start));
    }

    /** Taps the row at this position of the list once it is shown. */
    public static void tap(Activity activity, int listId, int position) {
        RecyclerView list = view(activity, listId);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public static Calendar day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return c;
    }

    public static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }
}
