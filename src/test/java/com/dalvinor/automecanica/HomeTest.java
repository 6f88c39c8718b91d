/*
 * Tests the client home screen and the screens it opens, with location faked at both ends. home
 * stores the client session, grants only the permissions passed in, switches GPS on or off and
 * sets a last known fix before starting from the splash screen. The Geocoder shadow, installed
 * through @Config, turns any point into a street line built from its coordinates, so the location
 * label can be compared exactly. Tests then follow categories, search, favourites, the device
 * token, the pop-over ad and the permission and GPS prompts, checking views and backend tables.
 */
package com.dalvinor.automecanica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.dialog.RequestLocationPermissionDialog;
import com.dalvinor.automecanica.start.StartActivity;
import com.dalvinor.automecanica.ui.client.main.home.categoryList.CategoryListActivity;
import com.dalvinor.automecanica.ui.client.main.home.serviceProviderSearch.ServiceProviderSearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The client home and what it opens: categories, providers of a category, search, favourites, device token, ad. */
@Config(shadows = HomeTest.GeocoderShadow.class)
public class HomeTest extends AppTest {

    /**
     * Both fine and coarse location, granted together and also passed as the permission result
     * arrays.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The device geocoder: names the street of any point. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            // Two decimals with Locale.US, so the fix at -34.6037, -58.3816 yields "Calle -34.60,
            // -58.38" on any default locale.
            address.setAddressLine(0, String.format(Locale.US, "Calle %.2f, %.2f", latitude, longitude));
            // Always one address, whatever max is asked for.
            return Collections.singletonList(address);
        }
    }

    /** Starts from Splash as the seeded client, in the centre of Buenos Aires, with GPS on/off and these permissions. */
    static Activity home(boolean gps, String... permissions) {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        // With no permissions passed, nothing is granted, which the permission-dialog test relies
        // on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.6037);
        fix.setLongitude(-58.3816);
        // The fix carries the current time, as a recent reading would.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return startFromSplash();
    }

    @Test
    public void homeShowsUserLocationCategoriesWorkshopsAndDiscounts() {
        Activity main = home(true, LOCATION);
        // The expected label is the shadow geocoder's line for the fix set in home.
        waitFor(() -> text(main, R.id.mLocation).equals("Calle -34.60, -58.38"));
        assertEquals("Hola, Juan Pérez", text(main, R.id.mHiUser));
        RecyclerView categories = view(main, R.id.mCategories);
        // The home shows 6 categories at first; "see more" expands to 7 and relabels the button.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 6);
        view(main, R.id.btnSeeMore).performClick();
        assertEquals(7, categories.getAdapter().getItemCount());
        assertEquals("Ver menos", text(main, R.id.btnSeeMore));
        // the workshops of "Talleres" (3 in the seed)
        RecyclerView workshops = view(main, R.id.rvNearbyJobs);
        waitFor(() -> workshops.getAdapter() != null && workshops.getAdapter().getItemCount() == 3 && workshops.findViewHolderForAdapterPosition(0) != null);
        // 3 own coupons in force + 2 CuponStar coupons of the motoring category
        RecyclerView coupons = view(main, R.id.mCoupons);
        waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getItemCount() == 5);
        assertTrue(visibleTexts(main).contains("10% en service completo"));
    }

    /** Registers more workshops (category 1) through the backend's own API, without a location. */
    static void registerWorkshops(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Posts straight to the backend's register endpoint over HTTP rather than through the
            // app's clients; type 2 with category_id 1 makes each account a workshop with no
            // coordinates.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.baseUrl() + "api/v1/register").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(("{\"email\":\"extra" + i + "@automecanica.test\",\"password\":\"x\",\"name\":\"Taller extra " + i
                    + "\",\"type\":2,\"category_id\":1}").getBytes("UTF-8"));
            // Reading the response code sends the request, and 200 confirms each registration.
            assertEquals(200, c.getResponseCode());
        }
    }

    @Test
    public void categoryListsItsProvidersNearestFirstAndLoadsTheNextPage() throws Exception {
        // 3 seeded workshops plus 8 new ones make 11: the first page shows 10 and scrolling to the
        // last row fetches the 11th.
        registerWorkshops(8);
        Activity main = home(true, LOCATION);
        // Ordering by distance needs a position, so the test waits until the application holds a
        // current location.
        waitFor(() -> EquineApplication.getInstance().getCurrentLocation() != null);
        tap(main, R.id.mCategories, 0);
        Activity category = next(main);
        assertTrue(category instanceof CategoryListActivity);
        assertEquals("Talleres", text(category, R.id.mTitle));
        waitFor(() -> text(category, R.id.mCountServiceProviders).equals("(10)"));
        RecyclerView providers = view(category, R.id.mList);
        // The seeded workshop has coordinates and the registered ones have none, so it comes
        // first.
        assertTrue(((TextView) providers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mName)).getText().toString()
                .startsWith("Taller Mecánico San Telmo"));
        providers.scrollToPosition(9);
        waitFor(() -> text(category, R.id.mCountServiceProviders).equals("(11)"));
    }

    @Test
    public void searchListsMatchingProvidersAndClearingShowsAllNearOnes() {
        Activity main = home(true, LOCATION);
        waitFor(() -> EquineApplication.getInstance().getCurrentLocation() != null);
        view(main, R.id.mSearch).performClick();
        Activity search = next(main);
        assertTrue(search instanceof ServiceProviderSearchActivity);
        RecyclerView providers = view(search, R.id.mList);
        // Before any text is typed, the search lists more than one provider.
        waitFor(() -> providers.getAdapter() != null && providers.getAdapter().getItemCount() > 1);
        ((EditText) view(search, R.id.mSearch)).setText("palermo");
        waitFor(() -> providers.getAdapter().getItemCount() == 1 && shows(search, "Gomería Palermo"));
        tap(search, R.id.mList, 0);                     // a favourite ticked on a result leaves the search open
        Activity profile = next(search);
        view(profile, R.id.mCheckFavorite).performClick();
        waitFor(() -> backend.table("favorites").size() == 1);
        // Backing out of the profile must return to the search, not close it.
        profile.onBackPressed();
        VehiclesTest.returnResult(profile, search);
        assertFalse(search.isFinishing());
        view(search, R.id.mImageClear).performClick();
        // every provider within the radius but the events one (category 9)
        waitFor(() -> providers.getAdapter().getItemCount() == 6);
    }

    @Test
    public void favouriteAddedOnAProfileAppearsInFavourites() {
        Activity main = home(true, LOCATION);
        openDrawerItem(main, "Talleres favoritos");
        waitFor(() -> visibleTexts(main).contains("Todavía no tenés talleres favoritos"));
        openDrawerItem(main, "Inicio");
        tap(main, R.id.rvNearbyJobs, 0);
        Activity profile = next(main);
        view(profile, R.id.mCheckFavorite).performClick();
        waitFor(() -> backend.row("favorites", "user_id", 1) != null);
        // The favourite links user 1 to provider 10, the first nearby workshop.
        assertEquals(10, backend.row("favorites", "user_id", 1).get("service_provider_id").getAsInt());
        openDrawerItem(main, "Talleres favoritos");
        waitFor(() -> shows(main, "Taller Mecánico San Telmo"));
        // The profile is still open, so tapping its check again removes the favourite.
        view(profile, R.id.mCheckFavorite).performClick();
        waitFor(() -> backend.table("favorites").size() == 0);
    }

    @Test
    public void deviceTokenIsRegisteredOnHomeAndSentOnLogout() {
        Activity main = home(true, LOCATION);
        // The token appears on user 1 only after the home registers it, so the check is polled.
        waitFor(() -> backend.row("users", "id", 1).has("device_token"));
        assertEquals(AppPreference.getDeviceToken(main), backend.row("users", "id", 1).get("device_token").getAsString());
        openDrawerItem(main, "Cerrar sesión");
        assertTrue(next(main) instanceof StartActivity);
        // The token is gone from user 1 by the time logout has started the start screen.
        assertFalse(backend.row("users", "id", 1).has("device_token"));
    }

    @Test
    public void popOverAdForClientsShowsAtTheLocation() {
        Activity main = home(true, LOCATION);
        // The ad arrives as a dialog once loaded; tapping its image opens its link with
        // ACTION_VIEW.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mImage) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.mImage).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/pop-clientes", link.getDataString());
    }

    @Test
    public void withoutPermissionTheAppAsksAndWithGpsOffItOffersTheSettings() {
        // Called without permissions, so the app has to show its own location permission dialog.
        FragmentActivity main = (FragmentActivity) home(true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RequestLocationPermissionDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRequest).performClick();
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Grants first, then reports the result by hand; 0 is PackageManager.PERMISSION_GRANTED
        // for both entries.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, LOCATION, new int[]{0, 0});
        waitFor(() -> text(main, R.id.mLocation).equals("Calle -34.60, -58.38"));

        // Clears the first activity's started intents so only intents from the second run are
        // examined.
        shadowOf(main).clearNextStartedActivities();
        Activity noGps = home(false, LOCATION);
        waitFor(() -> visibleTexts(noGps).contains(noGps.getString(R.string.error_gps_disabled)));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the lambda store the intent it finds for the assertion below.
        Intent[] settings = new Intent[1];
        waitFor(() -> (settings[0] = shadowOf(noGps).getNextStartedActivity()) != null);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings[0].getAction());
    }

    @Test
    public void homeLoadsAgainWhenItsViewIsRecreated() {
        FragmentActivity main = (FragmentActivity) home(true, LOCATION);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.mFragmentContainer);
        // Detaching and attaching with commitNow destroys and recreates the fragment's view
        // synchronously; the categories must load again into the new view.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        RecyclerView categories = view(main, R.id.mCategories);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 6);
    }
}
