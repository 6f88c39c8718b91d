/*
 * Robolectric tests for the provider account's plans and payments screen, profile editing,
 * password change and workshop address picker. openPayments and openProfile store the provider
 * session and open a drawer section; the tests then act on views and check backend table rows and
 * stored preferences. The test delivers checkout results itself through callOnActivityResult.
 * Pictures reach the profile through a registered content stream answering the chooser intent, and
 * Geocoder is replaced by FixedGeocoder, which knows one address.
 */
package com.dalvinor.automecanica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.ui.serviceProvider.profile.SetLocationActivity;
import com.google.gson.JsonObject;
import com.mercadopago.core.MercadoPagoCheckout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Plans and payments, the provider profile, the workshop address. */
public class ProviderPlansTest extends AppTest {

    private Activity openPayments() {
        storeSession(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER);
        Activity main = startFromSplash();
        openDrawerItem(main, "Planes y pagos");
        // The job count and the plan list arrive separately, so both are awaited before a test
        // touches the plans.
        waitFor(() -> visibleTexts(main).contains("Tenés 2 trabajos disponibles"));
        RecyclerView plans = view(main, R.id.mListPlan);     // the plans come in their own call
        waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == backend.table("plans").size());
        return main;
    }

    /**
     * Job balance of user 10, the provider account the session stores.
     */
    private static int jobs() {
        return backend.row("users", "id", 10).get("jobs_count").getAsInt();
    }

    @Test
    public void plansHistoryAndJobsShow() {
        // The device is placed at the provider's own stored coordinates; the near-jobs label must
        // then show a count of at least 1.
        JsonObject me = backend.row("users", "id", 10);
        Location here = new Location("test");
        here.setLatitude(me.get("latitude").getAsDouble());
        here.setLongitude(me.get("longitude").getAsDouble());
        EquineApplication.getInstance().setCurrentLocation(here);
        Activity main = openPayments();
        RecyclerView plans = view(main, R.id.mListPlan);
        // Row 1's description must read 10 jobs for $1500.
        assertEquals("10\nTrabajos por\n$1500\n10 trabajos", ((TextView) CouponsTest.row(plans, 1).findViewById(R.id.mDescription)).getText().toString());
        waitFor(() -> visibleTexts(main).contains("Todavía no realizaste pagos"));
        waitFor(() -> ((TextView) view(main, R.id.mCountPostNear)).getText().toString().matches("[1-9]\\d* trabajos cerca tuyo"));
    }

    @Test
    public void buyFreePlanThenPaidPlanWithApprovedCheckout() {
        Activity main = openPayments();
        RecyclerView plans = view(main, R.id.mListPlan);
        // Row 0 costs nothing and raises the balance from 2 to 5 jobs; row 1 is paid and first
        // fails because the checkout cannot run here.
        CouponsTest.row(plans, 0).performClick();
        waitFor(() -> visibleTexts(main).contains("Tenés 5 trabajos disponibles"));
        assertEquals(5, jobs());
        CouponsTest.row(plans, 1).performClick();
        waitFor(() -> visibleTexts(main).contains("El pago no fue aprobado: MercadoPago no está disponible."));
        // what a paid checkout screen hands back, delivered here by the test
        shadowOf(main).callOnActivityResult(MercadoPagoCheckout.CHECKOUT_REQUEST_CODE, MercadoPagoCheckout.PAYMENT_RESULT_CODE,
                new Intent().putExtra("payment", "{\"id\":99,\"status\":\"approved\",\"payer\":{}}"));
        // The approved result adds row 1's 10 jobs: 5 becomes 15, plan 2's checkout is marked used
        // and the two purchases leave two payment rows.
        waitFor(() -> visibleTexts(main).contains("Tenés 15 trabajos disponibles"));
        assertTrue(backend.row("checkouts", "plan_id", 2).get("used").getAsBoolean());
        assertEquals(2, backend.table("payments").size());
    }

    @Test
    public void unpaidCheckoutChargesAndGrantsNothing() {
        Activity main = openPayments();
        // Row 2 stops at the same failed checkout; neither a checkout nor a payment row may be
        // written.
        CouponsTest.row(view(main, R.id.mListPlan), 2).performClick();
        waitFor(() -> visibleTexts(main).contains("El pago no fue aprobado: MercadoPago no está disponible."));
        assertEquals(0, backend.table("checkouts").size());
        assertEquals(0, backend.table("payments").size());
    }

    private Activity openProfile() {
        // Granted up front so picking pictures does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        storeSession(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER);
        Activity main = startFromSplash();
        openDrawerItem(main, "Mi perfil");
        // The profile is a separate activity, started from the drawer item.
        return next(main);
    }

    @Test
    public void editProfileWithCategoryAvatarAndBanner() throws Exception {
        Activity profile = openProfile();
        assertEquals("+54", ((EditText) view(profile, R.id.mPrefix)).getText().toString());
        assertEquals("1143000010", ((EditText) view(profile, R.id.mMobile)).getText().toString());
        // mSave is pressed before typing, and mAccept afterwards sends the edits; the address test
        // uses the same order.
        view(profile, R.id.mSave).performClick();
        ((EditText) view(profile, R.id.mName)).setText("Ramón");
        ((EditText) view(profile, R.id.mMobile)).setText("1143009999");
        ((EditText) view(profile, R.id.mDescription)).setText("Frenos y embrague");
        ((EditText) view(profile, R.id.mZipcode)).setText("1425");
        ((EditText) view(profile, R.id.mCity)).setText("Palermo");
        ((EditText) view(profile, R.id.mState)).setText("CABA");
        ((EditText) view(profile, R.id.mCountry)).setText("Argentina");
        AppCompatSpinner category = view(profile, R.id.mCategorySpinner);
        waitFor(() -> category.getAdapter() != null);
        // Position 2 is saved as category id 3, as the backend and preference checks below expect.
        category.setSelection(2);   // Lubricentros
        pickPicture(profile, R.id.mPhoto, "mProfilePictureBase64");
        pickPicture(profile, R.id.mImage, "mBannerBase64");
        view(profile, R.id.mAccept).performClick();
        waitFor(() -> "Ramón".equals(AppPreference.getUserProvider(profile).getFirstName()));

        JsonObject me = backend.row("users", "id", 10);
        assertEquals("+54 1143009999", me.get("phone_number").getAsString());
        assertEquals("Palermo", me.get("city").getAsString());
        assertEquals("[3]", me.get("category_ids").toString());
        // A changed path shows that a new avatar, and below a new banner, was uploaded in place of
        // the seed files.
        assertNotEquals("/files/seed-prov-10.png", me.get("picture").getAsString());
        assertNotEquals("/files/seed-banner-10.png", me.get("banner_picture").getAsString());
        // The mobile is stored as prefix, a space and the number, both in the backend and in the
        // local preferences.
        assertEquals("+54 1143009999", AppPreference.getUserProvider(profile).getMobile());
        assertEquals("3", AppPreference.getUserProvider(profile).getCategory().getId());
    }

    @Test
    public void changePasswordRefusesShortOrDifferent() {
        Activity profile = openProfile();
        view(profile, R.id.mChangePassword).performClick();
        Dialog dialog = dialogWith(R.id.mPasswordConfirm);
        // Three tries: too short, different in case only, then valid; only the last may close the
        // dialog and change the backend password.
        for (String[] pair : new String[][]{{"abc", "abc"}, {"Nueva123", "nueva123"}, {"Nueva123", "Nueva123"}}) {
            ((EditText) dialog.findViewById(R.id.mPassword)).setText(pair[0]);
            ((EditText) dialog.findViewById(R.id.mPasswordConfirm)).setText(pair[1]);
            dialog.findViewById(R.id.mConfirm).performClick();
            // True for both invalid pairs, which must keep the dialog open with the mismatch
            // toast.
            if (!pair[0].equals("Nueva123") || !pair[1].equals("Nueva123")) {
                assertEquals("Las contraseñas deben coincidir y tener mas de 4 caracteres", ShadowToast.getTextOfLatestToast());
                assertTrue(dialog.isShowing());
            }
        }
        waitFor(() -> "Nueva123".equals(backend.row("users", "id", 10).get("password").getAsString()));
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void workshopAddressPickedAndSaved() {
        Activity profile = openProfile();
        view(profile, R.id.mAddress).performClick();
        Activity pick = next(profile);
        assertTrue(pick instanceof SetLocationActivity);
        ((EditText) view(pick, R.id.etSearch)).setText("Corrientes 1234");
        RecyclerView results = view(pick, R.id.rvAddress);
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        CouponsTest.row(results, 0).performClick();
        view(pick, R.id.btConfirm).performClick();
        assertTrue(pick.isFinishing());
        // The picker's result is handed back to the profile by hand, with the picker's own intent
        // as the request.
        shadowOf(profile).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals(FixedGeocoder.LINE, ((TextView) view(profile, R.id.mAddress)).getText().toString());

        view(profile, R.id.mSave).performClick();
        view(profile, R.id.mAccept).performClick();
        waitFor(() -> FixedGeocoder.LINE.equals(backend.row("users", "id", 10).get("address").getAsString()));
        // The saved latitude is the one FixedGeocoder gives the address.
        assertEquals(-34.6037, backend.row("users", "id", 10).get("latitude").getAsDouble(), 1e-6);
    }

    /** Picks a picture from the gallery for the avatar or the banner, as the chooser would answer. */
    private static void pickPicture(Activity profile, int viewId, String presenterField) throws Exception {
        view(profile, viewId).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x40 PNG is enough to give the profile real image bytes to read and encode.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The URI ends with the view id, so the avatar and the banner picks each get their own
        // stream.
        Uri picked = Uri.parse("content://media/external/images/media/" + viewId);
        shadowOf(profile.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // mPresenter is looked up on the profile's runtime class, then the base64 field on the
        // presenter's runtime class.
        java.lang.reflect.Field presenterRef = profile.getClass().getDeclaredField("mPresenter");
        presenterRef.setAccessible(true);
        Object presenter = presenterRef.get(profile);
        java.lang.reflect.Field base64 = presenter.getClass().getDeclaredField(presenterField);
        base64.setAccessible(true);
        // The field may be filled only after receiveResult returns, so the test polls until it is
        // no longer empty.
        waitFor(() -> {
            try {
                return !"".equals(base64.get(presenter));
            } catch (IllegalAccessException e) {
                // Rethrown unchecked because the lambda passed to waitFor cannot throw checked
                // exceptions.
                throw new RuntimeException(e);
            }
        });
    }

    /** The device's geocoding service: knows one address. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Shared by the shadow's answer and by the test's assertions on the address field and the
         * backend.
         */
        static final String LINE = "Av. Corrientes 1234, C1043 CABA, Argentina";

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder on the device so the address search runs.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Case-insensitive substring match using the root locale; any other text gets an empty
            // list. max is ignored, since there is never more than one result.
            if (!LINE.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) return Collections.emptyList();
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, LINE);
            address.setLatitude(-34.6037);
            address.setLongitude(-58.3816);
            return Collections.singletonList(address);
        }
    }
}
