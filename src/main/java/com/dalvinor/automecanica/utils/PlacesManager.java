/*
 * Wraps a Places client for address lookup, and init must run first because both lookups do
 * nothing while the client is null. getPredictionsAddress asks for suggestions and forwards only
 * the answer to the latest query, turning a failure into an empty list. getPlace fetches one place
 * by id.
 */
package com.dalvinor.automecanica.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Address search for LocationDialog: suggestions for the typed text, then the chosen place with
 * its address, coordinates and address parts. Results reach the callback on the main thread.
 */
public class PlacesManager {

    private static final String TAG = "PlacesManager";

    private PlacesClient mPlacesClient;
    private PlacesManagerCallback mCallback;
    /** Only the answer to the latest query is shown; older ones arriving late are dropped. */
    private String mLastQuery;

    public void init(Context context, PlacesManagerCallback callback) {
        this.mPlacesClient = Places.createClient(context);
        this.mCallback = callback;
    }

    public void getPredictionsAddress(final String query) {
        if (mPlacesClient == null) {
            return;
        }
        // Recorded before the request goes out, so an answer to an earlier query that arrives
        // later fails the equals check below and is dropped.
        mLastQuery = query;
        mPlacesClient.findAutocompletePredictions(query)
                .addOnSuccessListener(predictions -> {
                    if (query.equals(mLastQuery) && mCallback != null) {
                        mCallback.onPredictionResult(predictions);
                    }
                })
                .addOnFailureListener(e -> {
                    Log.w(TAG, "predictions failed for " + query, e);
                    // A failed current query still reaches the callback, as an empty list.
                    if (query.equals(mLastQuery) && mCallback != null) {
                        mCallback.onPredictionResult(new ArrayList<>());
                    }
                });
    }

    public void getPlace(String placeId) {
        if (mPlacesClient == null) {
            return;
        }
        // There is no stale-answer check here, so each fetched place reaches the callback. A
        // failure is only logged, and the callback never hears of it.
        mPlacesClient.fetchPlace(placeId)
                .addOnSuccessListener(place -> {
                    if (mCallback != null) {
                        mCallback.onPlaceResult(place);
                    }
                })
                .addOnFailureListener(e -> Log.w(TAG, "place lookup failed for " + placeId, e));
    }

    public interface PlacesManagerCallback {
        void onPlaceResult(Place place);

        void onPredictionResult(List<AutocompletePrediction> result);
    }
}
