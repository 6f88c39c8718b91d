/*
 * Exercises the start flow: the splash screen routing on a stored session, logging in through
 * StartActivity with an account-type choice dialog, refusing bad input, and logging out. logIn
 * fills the email and password fields, clicks log in and answers the dialog the click opens;
 * next(...) then yields the activity that was started. The assertions read AppPreference and check
 * that only the slot of the account type that logged in is set, and that neither slot is set after
 * a refused login or a logout.
 */
package com.dalvinor.automecanica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.start.StartActivity;
import com.dalvinor.automecanica.ui.client.main.MainActivity;
import com.dalvinor.automecanica.ui.serviceProvider.main.MainProviderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** The start: Splash routes by session, log in as each account type, errors, log out. */
public class StartTest extends AppTest {

    /**
     * optionId selects the row of the account-type dialog, either mOptionUser or mOptionProvider.
     * The dialog is taken as ShadowDialog's latest, so it must be the one the log-in click just
     * opened.
     */
    private Activity logIn(String email, String password, int optionId) {
        Activity start = startFromSplash();
        assertTrue(start instanceof StartActivity);
        ((EditText) view(start, R.id.mEmail)).setText(email);
        ((EditText) view(start, R.id.mPassword)).setText(password);
        view(start, R.id.mLogin).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        select.findViewById(optionId).performClick();
        return start;
    }

    @Test
    public void clientLogsInAndSeesMainScreenWithBadges() {
        Activity start = logIn(CLIENT_EMAIL, CLIENT_PASSWORD, R.id.mOptionUser);
        Activity main = next(start);
        assertTrue(main instanceof MainActivity);
        assertEquals(CLIENT_EMAIL, AppPreference.getUser(main).getEmail());
        assertNull(AppPreference.getUserProvider(main));
        // the seed holds unread marketing notifications for this client
        android.view.Menu menu = ((com.google.android.material.navigation.NavigationView) view(main, R.id.mNavigationView)).getMenu();
        // Menu item 4 is the Notificaciones entry, which gains an unread count in parentheses. The
        // regex requires a positive count with no leading zero, so "Notificaciones (3)" passes and
        // "Notificaciones (0)" does not.
        waitFor(() -> menu.getItem(4).getTitle().toString().matches("Notificaciones \\([1-9]\\d*\\)"));
    }

    @Test
    public void providerLogsInToProviderScreen() {
        Activity main = next(logIn(PROVIDER_EMAIL, PROVIDER_PASSWORD, R.id.mOptionProvider));
        assertTrue(main instanceof MainProviderActivity);
        assertEquals(PROVIDER_EMAIL, AppPreference.getUserProvider(main).getEmail());
        assertNull(AppPreference.getUser(main));
    }

    @Test
    public void emptyFieldAndWrongPasswordShowErrorsAndStoreNothing() {
        Activity start = startFromSplash();
        ((EditText) view(start, R.id.mEmail)).setText(CLIENT_EMAIL);
        // Only the email is filled, so the click must raise a SweetAlertDialog instead of the
        // account-type dialog.
        view(start, R.id.mLogin).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);

        // With a wrong password the error alert comes after the remote call answers, so it is
        // waited for rather than asserted at once.
        logIn(CLIENT_EMAIL, "wrong", R.id.mOptionUser);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() == SweetAlertDialog.ERROR_TYPE);
        // a client account asked for as a provider is refused too
        logIn(CLIENT_EMAIL, CLIENT_PASSWORD, R.id.mOptionProvider);
        waitFor(() -> ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() == SweetAlertDialog.ERROR_TYPE);
        // After three refused attempts, neither the client slot nor the provider slot was written.
        assertNull(AppPreference.getUser(start));
        assertNull(AppPreference.getUserProvider(start));
    }

    @Test
    public void logoutReturnsToStartAndDeletesSession() {
        storeSession(PROVIDER_EMAIL, PROVIDER_PASSWORD, EquineServices.UserType.PROVIDER);
        Activity main = startFromSplash();
        assertTrue(main instanceof MainProviderActivity);
        // Cerrar sesión must start StartActivity and clear the provider slot. A fresh splash
        // afterwards confirms that, with no session, routing goes to the start screen.
        openDrawerItem(main, "Cerrar sesión");
        Activity start = next(main);
        assertTrue(start instanceof StartActivity);
        assertNull(AppPreference.getUserProvider(start));
        assertTrue(startFromSplash() instanceof StartActivity);
    }
}
