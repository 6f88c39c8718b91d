/*
 * Drives the main screens of both account types through their navigation drawers and checks that
 * each drawer entry sets the screen title to that entry's own text. Each test first stores a
 * session for one account type, so the splash route lands on that type's main screen. The
 * recreation tests build the activity with a Robolectric controller and recreate it. They check
 * that the home title and a chat opened by a notification extra come back, and that a screen left
 * on Lista returns to Inicio.
 */
package com.dalvinor.automecanica;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.MainProviderActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Every section opens from the navigation of its main screen. */
public class SectionsTest extends AppTest {

    /**
     * Opens every title in order on one running activity and asserts that mTitle then reads
     * exactly that title. Both callers end their list with Inicio, so the walk finishes on the
     * home section.
     */
    private void openEach(Activity main, String[] titles) {
        for (String title : titles) {
            openDrawerItem(main, title);
            waitFor(() -> true);
            assertEquals(title, ((TextView) view(main, R.id.mTitle)).getText().toString());
        }
    }

    @Test
    public void clientSectionsOpen() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        // Client drawer titles, eleven in all, with Inicio last.
        openEach(startFromSplash(), new String[]{"Mapa", "Lista", "Talleres favoritos", "Notificaciones", "Mis turnos",
                "Mis vehículos", "Descuentos", "Mis solicitudes", "Mensajes", "Ayuda", "Inicio"});
    }

    @Test
    public void homeAndChatSectionsComeBackWhenRecreated() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        // setup() takes the activity through create, start and resume, and recreate() rebuilds it
        // as a configuration change would. The home title must read Inicio again on the new
        // instance.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Inicio", text(home.recreate().get(), R.id.mTitle));
        // The "type" extra "chat_new_message" opens the chat section. After recreate, the
        // conversation's workshop name must still be shown, so the chat is restored rather than
        // replaced by home.
        ActivityController<MainActivity> chat = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("type", "chat_new_message")).setup();
        chat.recreate();
        waitFor(() -> shows(chat.get(), "Taller Mecánico San Telmo"));
    }

    @Test
    public void listSectionsComeBackWhenRecreated() {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        // The client's Lista has 8 tabs and the provider's has 7. deleteUserData clears the client
        // session before the provider one is stored, so each main activity sees only its own
        // account.
        recreateWithList(Robolectric.buildActivity(MainActivity.class).setup(), 8);
        AppPreference.deleteUserData(RuntimeEnvironment.getApplication());
        storeSession(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER);
        recreateWithList(Robolectric.buildActivity(MainProviderActivity.class).setup(), 7);
    }

    /**
     * Opens Lista, waits until its TabLayout holds tabCount tabs, then recreates the activity. The
     * recreated screen must come back on Inicio, not on the list section.
     */
    private void recreateWithList(ActivityController<? extends Activity> main, int tabCount) {
        openDrawerItem(main.get(), "Lista");
        TabLayout tabs = view(main.get(), R.id.mTabLayout);
        waitFor(() -> tabs.getTabCount() == tabCount);
        main.recreate();
        waitFor(() -> "Inicio".equals(text(main.get(), R.id.mTitle)));
    }

    @Test
    public void providerSectionsOpen() {
        storeSession(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER);
        openEach(startFromSplash(), new String[]{"Mapa", "Lista", "Turnos", "Agenda", "Planes y pagos", "Trabajos guardados",
                "Mensajes", "Notificaciones", "Descuentos", "Ayuda", "Inicio"});
    }
}
