/*
 * Plain stand-in for the Places SDK's entry point (Google Places can't be reached from this
 * project): createClient(context) gives a Geocoder-backed PlacesClient. No API key is needed.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private Places() {
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient(context);
    }
}
