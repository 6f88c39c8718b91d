/*
 * Parcelable entity whose parcel constructor defers wholly to DetailRequestObject.
 */
package com.dalvinor.automecanica.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Crane extends DetailRequestObject implements Parcelable {

    protected Crane(Parcel in) {
        super(in);
    }
}
