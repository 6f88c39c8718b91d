/*
 * Plain stand-in for the Places SDK's AutocompletePrediction (Google Places can't be reached from
 * this project): one suggested address, with the place id PlacesClient.fetchPlace resolves.
 */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public class AutocompletePrediction {

    private final String mPlaceId;
    private final String mFullText;
    private final String mQuery;

    public AutocompletePrediction(String placeId, String fullText, String query) {
        this.mPlaceId = placeId;
        this.mFullText = fullText;
        this.mQuery = query;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    /** The whole suggestion; a non-null style marks where the typed query matches it. */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(mFullText);
        if (matchStyle != null && mQuery != null && !mQuery.isEmpty()) {
            int start = mFullText.toLowerCase(Locale.getDefault()).indexOf(mQuery.toLowerCase(Locale.getDefault()));
            if (start >= 0) {
                text.setSpan(CharacterStyle.wrap(matchStyle), start, start + mQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }

    @Override
    public String toString() {
        return mFullText;
    }
}
