package com.dalvinor.automecanica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.dalvinor.automecanica.general.rate.RateActivity;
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

    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The device geocoder: names the street of any point. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, String.format(Locale.US, "Calle %.2f, %.2f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    /** Starts from Splash as the seeded client, in the centre of Buenos Aires, with GPS on/off and these permissions. */
    static Activity home(boolean gps, String... permissions) {
        storeSession(CLIENT_EMAIL, CLIENT_PASSWORD, EquineServices.UserType.USER);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.6037);
        fix.setLongitude(-58.3816);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return startFromSplash();
    }

    static RecyclerView list(Activity activity, int id) {
        return view(activity, id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** Taps the row at this position of the list once it is shown. */
    static void tap(Activity activity, int listId, int position) {
        RecyclerView list = list(activity, listId);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void homeShowsUserLocationCategoriesWorkshopsAndDiscounts() {
        Activity main = home(true, LOCATION);
        waitFor(() -> text(main, R.id.mLocation).equals("Calle -34.60, -58.38"));
        assertEquals("Hola, Juan Pérez", text(main, R.id.mHiUser));
        RecyclerView categories = list(main, R.id.mCategories);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 6);
        view(main, R.id.btnSeeMore).performClick();
        assertEquals(7, categories.getAdapter().getItemCount());
        assertEquals("Ver menos", text(main, R.id.btnSeeMore));
        // the workshops of "Talleres" (3 in the seed), nearest first
        RecyclerView workshops = list(main, R.id.rvNearbyJobs);
        waitFor(() -> workshops.getAdapter().getItemCount() == 3 && workshops.findViewHolderForAdapterPosition(0) != null);
        // 3 own coupons in force + 2 CuponStar coupons of the motoring category
        RecyclerView coupons = list(main, R.id.mCoupons);
        waitFor(() -> coupons.getAdapter().getItemCount() == 5);
        assertTrue(visibleTexts(main).contains("10% en service completo"));
        tap(main, R.id.rvNearbyJobs, 0);
        Activity profile = next(main);
        assertEquals("Taller Mecánico San Telmo", text(profile, R.id.mName));
    }
}
