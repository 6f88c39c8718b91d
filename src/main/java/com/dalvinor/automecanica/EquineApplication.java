/*
 * Keeps one process-wide instance, published in onCreate, and the last Location any screen stored;
 * both start null, and the location changes only through setCurrentLocation.
 */
package com.dalvinor.automecanica;

import android.app.Application;
import android.location.Location;

/**
 * The app's Application: keeps the last known device location, shared by every screen.
 */
public class EquineApplication extends Application {

    private static EquineApplication sInstance;
    private Location mCurrentLocation;

    public static EquineApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, so getInstance returns this object from then on and null
        // before.
        sInstance = this;
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        mCurrentLocation = currentLocation;
    }
}
