/*
 * Builds the client-side provider model either directly from JSON through the SerializedName keys
 * or by copying a ServiceProviderResponse, which fills defaults for a missing category list and
 * coordinates. It moves between screens as a Parcelable, and writeToParcel and the Parcel
 * constructor list all fifteen fields in the same order. Categories are parcelled through
 * Category.CREATOR, so each keeps its id, name and icon. rating and favorite are the only fields
 * with setters, so a screen can change them without rebuilding the object.
 */
package com.dalvinor.automecanica.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.remote.response.ServiceProviderResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A garage / service provider as the client screens show it; passed between screens as a
 * Parcelable. Favourites (Favorite) carry the same fields.
 */
public class ServiceProvider implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("picture")
    private String picture;

    @SerializedName("description")
    private String description;

    /**
     * Entries compare by id through Category.equals, so contains(new Category(id)) finds a
     * category in this list.
     */
    @SerializedName("category")
    private List<Category> category;

    /**
     * Primitive doubles: 0 when the JSON omits them and when the response copy finds null.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("rating")
    private String rating;

    @SerializedName("is_favorite")
    private boolean favorite;

    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("country")
    private String country;

    /**
     * Lets a screen log a contact with a provider once (post_contact_request).
     */
    public interface ProviderContact {
        void postProviderContact(String id);
    }

    public static final Creator<ServiceProvider> CREATOR = new Creator<ServiceProvider>() {
        @Override
        public ServiceProvider createFromParcel(Parcel in) {
            return new ServiceProvider(in);
        }

        @Override
        public ServiceProvider[] newArray(int size) {
            return new ServiceProvider[size];
        }
    };

    /**
     * No-arg constructor gives Gson an instance to fill; fields start null, false or 0.
     */
    public ServiceProvider() {
    }

    /**
     * Also takes a Favorite, which has the same fields. A missing coordinate becomes 0.
     */
    public ServiceProvider(ServiceProviderResponse response) {
        id = response.getId();
        name = response.getName();
        email = response.getEmail();
        phoneNumber = response.getPhoneNumber();
        picture = response.getPicture();
        description = response.getDescription();
        // A missing category list becomes an empty list, so an object built here never has a null
        // category.
        category = response.getCategory() != null ? response.getCategory() : new ArrayList<>();
        // Example: a response with latitude null and longitude -34.6 gives (0, -34.6); afterwards
        // a real 0 and a missing value look the same.
        latitude = response.getLatitude() != null ? response.getLatitude() : 0;
        longitude = response.getLongitude() != null ? response.getLongitude() : 0;
        rating = response.getRating();
        favorite = response.getFavorite();
        address = response.getAddress();
        city = response.getCity();
        state = response.getState();
        country = response.getCountry();
    }

    protected ServiceProvider(Parcel in) {
        id = in.readString();
        name = in.readString();
        email = in.readString();
        phoneNumber = in.readString();
        picture = in.readString();
        description = in.readString();
        // createTypedArrayList rebuilds each Category with Category.CREATOR from the slot where
        // writeTypedList put the list.
        category = in.createTypedArrayList(Category.CREATOR);
        latitude = in.readDouble();
        longitude = in.readDouble();
        rating = in.readString();
        // The boolean travels as one byte, and any non-zero value reads back as true.
        favorite = in.readByte() != 0;
        address = in.readString();
        city = in.readString();
        state = in.readString();
        country = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here must match the Parcel constructor exactly; inserting a field in one
        // place only shifts every later read.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(email);
        parcel.writeString(phoneNumber);
        parcel.writeString(picture);
        parcel.writeString(description);
        // writeTypedList writes the count, then each Category through its own writeToParcel.
        parcel.writeTypedList(category);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(rating);
        // Written as 1 or 0 to pair with the readByte() != 0 test in the Parcel constructor.
        parcel.writeByte((byte) (favorite ? 1 : 0));
        parcel.writeString(address);
        parcel.writeString(city);
        parcel.writeString(state);
        parcel.writeString(country);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPicture() {
        return picture;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the list itself, so changes a caller makes are seen by this object.
     */
    public List<Category> getCategory() {
        return category;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }
}
