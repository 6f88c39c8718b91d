/*
 * One picture URL under the "picture" key, filled by Gson. It crosses Android components as a
 * Parcel that holds that single string, so both sides of the Parcel code read and write only that
 * string.
 */
package com.dalvinor.automecanica.data.remote.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One picture of a post ("images" element: {picture}).
 */
public class Image implements Parcelable {

    @SerializedName("picture")
    private String picture;

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    /**
     * Reads back the one string that writeToParcel wrote. There is no public constructor, so
     * instances come only from Gson or a Parcel.
     */
    protected Image(Parcel in) {
        picture = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(picture);
    }

    public String getPicture() {
        return picture;
    }
}
