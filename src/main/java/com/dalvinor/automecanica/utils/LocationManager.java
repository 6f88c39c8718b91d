package com.dalvinor.automecanica.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gets the device location for the home screen. The callers speak the Google location API
 * (GoogleApiClient.ConnectionCallbacks, LocationCallback/LocationResult); the fixes come from the
 * framework android.location.LocationManager, which needs no Google Play services.
 * enableLocation "connects" and calls onConnected on the main thread; requestMyLocation hands the
 * last known fix at once if there is one, else the first new fix from any enabled provider.
 */
public class LocationManager {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks;
    private android.location.LocationManager mSystemManager;
    private LocationListener mListener;

    /** Connects to the location service; callbacks.onConnected runs on the main thread. */
    public void enableLocation(FragmentActivity activity, GoogleApiClient.ConnectionCallbacks callbacks) {
        if (activity == null) {
            return;
        }
        mConnectionCallbacks = callbacks;
        mSystemManager = (android.location.LocationManager) activity.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        connectWithGoogle();
    }

    /** (Re)connects: reports the connection again when the service is there. */
    public void connectWithGoogle() {
        final GoogleApiClient.ConnectionCallbacks callbacks = mConnectionCallbacks;
        if (callbacks == null || mSystemManager == null) {
            return;
        }
        mMainHandler.post(() -> callbacks.onConnected(null));
    }

    /** Delivers the device location once to the callback, on the main thread. */
    public void requestMyLocation(FragmentActivity activity, final LocationCallback callback) {
        if (activity == null || mSystemManager == null || !hasPermission(activity)) {
            return;
        }
        stopUpdates();
        Location last = lastKnownLocation();
        if (last != null) {
            mMainHandler.post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(last))));
            return;
        }
        mListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                stopUpdates();
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : providers()) {
            try {
                mSystemManager.requestLocationUpdates(provider, 0, 0, mListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException ignored) {
                // A provider that can't be used is skipped; the others may still answer.
            }
        }
        final LocationListener listener = mListener;
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    if (mListener == listener) {
                        stopUpdates();
                    }
                }
            }
        });
    }

    private void stopUpdates() {
        if (mListener != null && mSystemManager != null) {
            mSystemManager.removeUpdates(mListener);
        }
        mListener = null;
    }

    /** The most recent last-known fix among the enabled providers, or null. */
    private Location lastKnownLocation() {
        Location best = null;
        for (String provider : providers()) {
            try {
                Location location = mSystemManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // Not allowed or unknown provider: nothing to read there.
            }
        }
        return best;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>(mSystemManager.getProviders(true));
        providers.remove(android.location.LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
