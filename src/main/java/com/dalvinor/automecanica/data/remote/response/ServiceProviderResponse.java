/*
 * Gson model of one service provider as the server lists it. Fields are filled by key through
 * @SerializedName and read through getters. The favourite flag is the only value that code can
 * change after parsing.
 */
package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.entity.Category;

import java.util.List;

/**
 * Gson model of one provider from get_service_provider; turned into a ServiceProvider by the
 * presenters.
 */
public class ServiceProviderResponse {

    /**
     * Kept as text, so callers that need a number have to parse it.
     */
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
     * A list of categories, possibly empty or null; callers such as the profile screen show only
     * the first one.
     */
    @SerializedName("category")
    private List<Category> category;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    /**
     * The rating also arrives as text and needs parsing into a number before it can fill a star
     * bar.
     */
    @SerializedName("rating")
    private String rating;

    /**
     * Primitive, so a response without "is_favorite" gives false.
     */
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

    public List<Category> getCategory() {
        return category;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getRating() {
        return rating;
    }

    /**
     * Named with a get prefix, not is, so callers use getFavorite() for this boolean.
     */
    public boolean getFavorite() {
        return favorite;
    }

    /**
     * Lets code record a favourite change locally after the server accepts it, without parsing the
     * provider again.
     */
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
