/*
 * Defines the calls between the location screen and its presenter: the presenter searches
 * addresses, reads the device location and builds a marker icon, and reports back through
 * setLocations, showResult and setMarker.
 */
package com.dalvinor.automecanica.ui.serviceProvider.profile;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalvinor.automecanica.base.BaseContract;

import java.util.List;

public interface SetLocationContract {

    interface View extends BaseContract.View {

        void setLocations(LatLng currentLocation);

        void showResult(List<Address> list);

        void setMarker(MarkerOptions options);
    }

    interface Presenter extends BaseContract.Presenter<SetLocationContract.View> {

        void createMarker(String url);

        void getCurrentLocation();

        void searchAddress(String search);
    }
}
