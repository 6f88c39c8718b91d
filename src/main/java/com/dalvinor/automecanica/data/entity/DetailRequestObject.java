/*
 * Holds the profile of a tow company or insurer as Gson fills it from JSON, and passes it between
 * screens as a Parcelable. writeToParcel and the Parcel constructor must list the fields in one
 * order: a presence byte and an int for id, twelve strings, then the float rating. rating is the
 * one value with a setter, so a screen can change it after parsing.
 */
package com.dalvinor.automecanica.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common model of a tow company (Crane) and an insurer (Insurance). The fields carry no
 * annotations, so their names are the JSON keys. Crane and Insurance have no CREATOR of their
 * own, so unparcelling either gives a DetailRequestObject.
 */
public class DetailRequestObject implements Parcelable {

    private Integer id;
    private String name;
    private String description;
    private String phone;
    private String cell_phone;
    private String nextel_id;
    private String timeframe;
    private String web;
    private String email;
    private String average_review;
    private String featured;
    private String logo;
    private String ubication;
    /**
     * A primitive, so it reads as 0 when the JSON has no rating and can never be null in the
     * parcel.
     */
    private float rating;

    public static final Creator<DetailRequestObject> CREATOR = new Creator<DetailRequestObject>() {
        @Override
        public DetailRequestObject createFromParcel(Parcel in) {
            return new DetailRequestObject(in);
        }

        @Override
        public DetailRequestObject[] newArray(int size) {
            return new DetailRequestObject[size];
        }
    };

    /**
     * Gives Gson a no-arg constructor; fields start null and rating starts at 0.
     */
    public DetailRequestObject() {
    }

    protected DetailRequestObject(Parcel in) {
        // Reads the presence byte first: 0 means the id was null, so no int follows.
        id = in.readByte() == 0 ? null : in.readInt();
        name = in.readString();
        description = in.readString();
        phone = in.readString();
        cell_phone = in.readString();
        nextel_id = in.readString();
        timeframe = in.readString();
        web = in.readString();
        email = in.readString();
        average_review = in.readString();
        featured = in.readString();
        logo = in.readString();
        ubication = in.readString();
        // rating is last on both sides; a new field must go at the same position in writeToParcel.
        rating = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes a 0 flag with no int for a null id, or a 1 and then the value, because a plain
        // int cannot carry null.
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(id);
        }
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(phone);
        parcel.writeString(cell_phone);
        parcel.writeString(nextel_id);
        parcel.writeString(timeframe);
        parcel.writeString(web);
        parcel.writeString(email);
        parcel.writeString(average_review);
        parcel.writeString(featured);
        parcel.writeString(logo);
        parcel.writeString(ubication);
        parcel.writeFloat(rating);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public String getCell_phone() {
        return cell_phone;
    }

    public String getNextel_id() {
        return nextel_id;
    }

    public String getTimeframe() {
        return timeframe;
    }

    public String getWeb() {
        return web;
    }

    public String getEmail() {
        return email;
    }

    public String getAverage_review() {
        return average_review;
    }

    public String getFeatured() {
        return featured;
    }

    public String getLogo() {
        return logo;
    }

    public String getUbication() {
        return ubication;
    }

    public float getRating() {
        return rating;
    }

    /**
     * The only mutator. The change stays on this object and reaches another screen only if the
     * object is parcelled again afterwards.
     */
    public void setRating(float rating) {
        this.rating = rating;
    }
}
