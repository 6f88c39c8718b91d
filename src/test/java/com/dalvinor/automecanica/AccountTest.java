/*
 * Drives the account screens end to end through the shared AppTest helpers and checks each outcome
 * both on screen and in the stub backend's tables. register fills and submits the start screen's
 * form, and errorShown waits for an error alert and dismisses it. openProfile stores the seeded
 * client's session and opens the profile from the drawer. Refusals are checked to leave the stored
 * rows and the session unchanged.
 */
package com.dalvinor.automecanica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.client.main.help.HelpActivity;
import com.dalvinor.automecanica.ui.client.profile.ProfileActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import cn.pedant.SweetAlert.SweetAlertDialog;

/** Register, forgot password, terms and privacy, help, client profile. */
public class AccountTest extends AppTest {

    /**
     * Both type overloads cast to EditText, so an id naming another kind of view throws
     * ClassCastException; view also asserts that the id exists on the activity.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /**
     * This overload looks the id up on the dialog, where findViewById gives null for a missing id
     * and setText then throws NullPointerException.
     */
    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Waits for an error alert and returns its text. */
    private static String errorShown() {
        // Both the dialog class and the alert type are checked, so a progress or success
        // SweetAlertDialog shown meanwhile does not end the wait; waitFor fails after 30 s.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() == SweetAlertDialog.ERROR_TYPE);
        String text = ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    private static Activity register(String email, String password) {
        // Each call launches a fresh start screen, so repeated calls in one test never reuse an
        // earlier form.
        Activity start = startFromSplash();
        // mRegister is clicked twice: once before typing to reach the form fields, and once after
        // typing to submit.
        view(start, R.id.mRegister).performClick();
        type(start, R.id.mName, "Ana");
        type(start, R.id.mSurname, "Ruiz");
        type(start, R.id.mEmail, email);
        type(start, R.id.mPassword, password);
        type(start, R.id.mPhone, "+54 1155550009");
        view(start, R.id.mRegister).performClick();
        return start;
    }

    @Test
    public void registerClientOpensMainScreen() {
        Activity main = next(register("ana@automecanica.test", "ana12345"));
        assertTrue(main instanceof MainActivity);
        JsonObject row = backend.row("users", "email", "ana@automecanica.test");
        assertEquals("Ana", row.get("first_name").getAsString());
        // Type 1 is the client account type, as in the accounts listed in
        // helpRowsOpenTermsPrivacySiteAndStore.
        assertEquals(1, row.get("type").getAsInt());
        UserClient stored = AppPreference.getUser(main);
        assertEquals(row.get("id").getAsInt(), (int) stored.getId());
        assertNull(stored.getPassword());     // the password is not kept with the session
    }

    @Test
    public void registerRefusesBadInput() {
        // Counted before the attempts, so the final check proves that none of the four refused
        // registrations added a row.
        int users = backend.table("users").size();
        // Cases in order: an empty password, an email without @, a three-character password, then
        // an email the seed already has. Each alert is read before the next attempt.
        Activity start = register("ana@automecanica.test", "");
        assertEquals(start.getString(R.string.error_empty_fields), errorShown());
        register("ana-sin-arroba", "ana12345");
        assertEquals(start.getString(R.string.error_invalid_email), errorShown());
        register("ana@automecanica.test", "abc");
        assertEquals(start.getString(R.string.error_password_length), errorShown());
        // This is the only case checked against literal text rather than a string resource.
        register(CLIENT_EMAIL, "ana12345");
        assertEquals("El e-mail ya está registrado", errorShown());
        assertEquals(users, backend.table("users").size());
        assertNull(AppPreference.getUser(start));
    }

    @Test
    public void forgotPasswordSendsInstructions() {
        Activity start = startFromSplash();
        view(start, R.id.mForgotPassword).performClick();
        // Taken right after the click, so it is the forgot-password dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.mEmail, CLIENT_EMAIL);
        dialog.findViewById(R.id.mSend).performClick();
        // The dialog closing marks the end of the request; the toast and the password_resets row
        // are checked only after that.
        waitFor(() -> !dialog.isShowing());
        assertEquals("Recibirás un mail con instrucciones", ShadowToast.getTextOfLatestToast());
        // The seed has no password_resets rows (the next test asserts size 0), so row 0 belongs to
        // this request.
        assertEquals(CLIENT_EMAIL, backend.table("password_resets").get(0).getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void forgotPasswordRefusesEmptyAndUnknownEmail() {
        Activity start = startFromSplash();
        view(start, R.id.mForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The empty field is refused with a toast, while the unknown address typed next gets an
        // error alert instead.
        dialog.findViewById(R.id.mSend).performClick();
        assertEquals("Debes ingresar tu email", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.mEmail, "nadie@automecanica.test");
        dialog.findViewById(R.id.mSend).performClick();
        assertEquals("Usuario inexistente", errorShown());
        assertEquals(0, backend.table("password_resets").size());
    }

    @Test
    public void termsAndPrivacyFromStartScreen() {
        Activity start = startFromSplash();
        view(start, R.id.mTermsOfUse).performClick();
        Activity help = next(start);
        assertTrue(help instanceof HelpActivity);
        waitFor(() -> visibleTexts(help).stream().anyMatch(t -> t.startsWith("Términos y condiciones de uso")));
        assertTrue(visibleTexts(help).contains(start.getString(R.string.menu_title_terms_use)));
        // The start activity is reused here: the privacy link is clicked on it, and next builds
        // the intent it started last.
        view(start, R.id.mPrivacyPolicy).performClick();
        Activity privacy = next(start);
        waitFor(() -> visibleTexts(privacy).stream().anyMatch(t -> t.startsWith("Política de privacidad de")));
    }

    @Test
    public void helpRowsOpenTermsPrivacySiteAndStore() {
        // Each row holds email, password and user type as text, with 1 for client and 2 for
        // provider, so both drawers are covered.
        String[][] accounts = {{CLIENT_EMAIL, CLIENT_PASSWORD, "1"}, {PROVIDER_EMAIL, PROVIDER_PASSWORD, "2"}};
        for (String[] account : accounts) {
            storeSession(account[0], account[1], Integer.parseInt(account[2]));
            Activity main = startFromSplash();
            openDrawerItem(main, "Ayuda");
            view(main, R.id.mTextTerms).performClick();
            // The terms intent is only inspected, not launched; its extra is keyed by the
            // menu_title_terms_use string.
            Intent terms = shadowOf(main).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), terms.getComponent().getClassName());
            assertNotNull(terms.getStringExtra(main.getString(R.string.menu_title_terms_use)));
            view(main, R.id.mTextPolicy).performClick();
            Activity privacy = next(main);
            waitFor(() -> visibleTexts(privacy).stream().anyMatch(t -> t.startsWith("Política de privacidad de")));
            view(main, R.id.mTextVisitOurSite).performClick();
            Intent site = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals(main.getString(R.string.url_site), site.getDataString());
            view(main, R.id.mTextRateUs).performClick();
            // The rate-us link opens the store page by package name through a market: URI.
            assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
            AppPreference.deleteUserData(main);
        }
    }

    private ProfileActivity openProfile() {
        // Logs the seeded client in through the API and stores that session, so startFromSplash
        // lands on the main screen with its drawer.
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        Activity main = startFromSplash();
        openDrawerItem(main, "Mi perfil");
        return (ProfileActivity) next(main);
    }

    private static void accept(ProfileActivity profile) {
        view(profile, R.id.mAccept).performClick();
    }

    @Test
    public void editProfileNamesPhoneAndPhoto() {
        ProfileActivity profile = openProfile();
        // The seeded phone is shown split into prefix and number.
        assertEquals("+54", ((EditText) view(profile, R.id.mPrefix)).getText().toString());
        assertEquals("1155550001", ((EditText) view(profile, R.id.mMobile)).getText().toString());
        view(profile, R.id.btnEdit).performClick();
        type(profile, R.id.mName, "Juan Carlos");
        type(profile, R.id.mMobile, "1166660000");
        // a photo picked from the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        view(profile, R.id.mPhoto).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The picked image is answered with a URL into the stub's files, taken from PHOTO_URL.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(backend.baseUrl() + PHOTO_URL)));
        accept(profile);
        waitFor(() -> "Juan Carlos".equals(AppPreference.getUser(profile).getFirstName()));
        JsonObject row = backend.row("users", "id", 1);
        assertEquals("Juan Carlos", row.get("first_name").getAsString());
        assertEquals("+54 1166660000", row.get("phone_number").getAsString());
        assertTrue(row.get("picture").getAsString().contains("/files/"));
        // An edit without a new password leaves the stored one as it was.
        assertEquals(CLIENT_PASSWORD, row.get("password").getAsString());
        UserClient stored = AppPreference.getUser(profile);
        assertEquals("+54 1166660000", stored.getMobile());
        // Without a password change the session keeps no password, unlike
        // changePasswordFromProfile, where it holds the new one.
        assertNull(stored.getPassword());
        assertEquals(row.get("picture").getAsString(), stored.getUrl());
        // saved again, the prefix is not added twice
        view(profile, R.id.btnEdit).performClick();
        type(profile, R.id.mName, "Juan");
        accept(profile);
        waitFor(() -> "Juan".equals(AppPreference.getUser(profile).getFirstName()));
        // The number sent on this save is unchanged from the first save, so it still carries one
        // prefix.
        assertEquals("+54 1166660000", backend.row("users", "id", 1).get("phone_number").getAsString());
    }

    @Test
    public void changePasswordFromProfile() {
        ProfileActivity profile = openProfile();
        // The form's password fields are one way to change it; the mChangePassword dialog below is
        // the other.
        view(profile, R.id.btnEdit).performClick();                     // first in the form
        type(profile, R.id.mPassword, "forma123");
        type(profile, R.id.mConfirmPassword, "forma123");
        accept(profile);
        waitFor(() -> "forma123".equals(AppPreference.getUser(profile).getPassword()));
        view(profile, R.id.mChangePassword).performClick();
        Dialog dialog = dialogWith(R.id.mPasswordConfirm);
        type(dialog, R.id.mPassword, "nueva123");
        type(dialog, R.id.mPasswordConfirm, "nueva123");
        dialog.findViewById(R.id.mConfirm).performClick();
        waitFor(() -> "nueva123".equals(AppPreference.getUser(profile).getPassword()));
        assertEquals("nueva123", backend.row("users", "id", 1).get("password").getAsString());
        view(profile, R.id.btnEdit).performClick();                     // then names only: the password stays
        // Only the confirm field is emptied, and the check below shows that the password is not
        // sent.
        type(profile, R.id.mConfirmPassword, "");
        type(profile, R.id.mName, "Juan Carlos");
        accept(profile);
        waitFor(() -> "Juan Carlos".equals(AppPreference.getUser(profile).getFirstName()));
        assertEquals("nueva123", backend.row("users", "id", 1).get("password").getAsString());
    }

    @Test
    public void profileRefusesWrongInput() {
        ProfileActivity profile = openProfile();
        view(profile, R.id.btnEdit).performClick();
        type(profile, R.id.mPassword, "abc");
        // Cases in turn: a short password, a mismatch that differs only in letter case, an empty
        // name, and an empty phone. Each case repairs the previous fault first.
        type(profile, R.id.mConfirmPassword, "abc");
        accept(profile);
        assertEquals(profile.getString(R.string.error_password_length), errorShown());
        type(profile, R.id.mPassword, "Clave123");
        type(profile, R.id.mConfirmPassword, "clave123");
        accept(profile);
        assertEquals(profile.getString(R.string.password_not_match), errorShown());
        // Clearing the confirm field moves past the password checks to the name check.
        type(profile, R.id.mConfirmPassword, "");
        type(profile, R.id.mName, "");
        accept(profile);
        assertEquals("Debes escribir tu nombre", errorShown());
        type(profile, R.id.mName, "Juan");
        type(profile, R.id.mPrefix, "");
        type(profile, R.id.mMobile, "");
        accept(profile);
        assertEquals("Debes escribir tu número de teléfono", errorShown());
        // None of the refused saves changed the password in the backend.
        assertEquals(CLIENT_PASSWORD, backend.row("users", "id", 1).get("password").getAsString());
    }

    /** The picked photo: an image the stub serves (Glide's local-file fetcher needs java.io opened to Robolectric). */
    static final String PHOTO_URL = "files/seed-user-2.png";
}
