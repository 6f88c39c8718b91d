/*
 * Parcelable {id, name} pair that Gson fills from a Vehicle's brand object. The parcel stores a
 * presence byte before the id so a null id survives the round trip, and reading must follow the
 * same order as writing.
 */
package com.dalvinor.automecanica.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The "brand" object {id, name} of a Vehicle.
 */
public class Brand implements Parcelable {

    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    public static final Creator<Brand> CREATOR = new Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel in) {
            return new Brand(in);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };

    protected Brand(Parcel in) {
        // A 0 flag means writeToParcel saw a null id; only a 1 is followed by an int.
        id = in.readByte() == 0 ? null : in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(id);
        }
        parcel.writeString(name);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
