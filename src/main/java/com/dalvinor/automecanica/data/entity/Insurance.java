/*
 * Parcelable entity that reads itself from a Parcel solely through DetailRequestObject's
 * constructor.
 */
package com.dalvinor.automecanica.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Insurance extends DetailRequestObject implements Parcelable {

    protected Insurance(Parcel in) {
        super(in);
    }
}
