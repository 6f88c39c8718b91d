/*
 * Plain stand-in for the Places SDK's Place (Google Places can't be reached from this project):
 * the resolved place with its address, coordinates and address parts.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final String mAddress;
    private final LatLng mLatLng;
    private final AddressComponents mAddressComponents;

    public Place(String address, LatLng latLng, AddressComponents addressComponents) {
        this.mAddress = address;
        this.mLatLng = latLng;
        this.mAddressComponents = addressComponents;
    }

    public String getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public AddressComponents getAddressComponents() {
        return mAddressComponents;
    }
}
