/*
 * Gson model of the user object that the server returns after signing up or logging in. Gson fills
 * the private fields from the JSON keys named in each @SerializedName, and the class offers only
 * getters, so callers read the values but never change them. A key that is missing from the JSON
 * leaves its field at the Java default: null for the boxed and object fields, and false for the
 * one primitive boolean.
 */
package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.Vehicle;

/**
 * The user returned by register, login and register_with_fb. user_type is
 * EquineServices.UserType (1 client, 2 provider); the provider fields (category, zipcode,
 * description, banner_picture) are empty for a client.
 */
public class RegisterResponse {

    /**
     * Boxed Integer, so the id reads back as null, not 0, when the response has no "id" key.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("access_token")
    private String accessToken;

    /**
     * Gson fills this from the JSON like the other fields, but no getter here returns it.
     */
    @SerializedName("user_type")
    private Integer userType;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("picture")
    private String picture;

    @SerializedName("dni_image")
    private String dniImage;

    @SerializedName("registro_image")
    private String registroImage;

    /**
     * Nested JSON object that Gson parses into a Vehicle; null when the key is absent or JSON
     * null.
     */
    @SerializedName("current_vehicle")
    private Vehicle currentVehicle;

    /**
     * Primitive boolean, so a missing key reads as false and never as null.
     */
    @SerializedName("is_facebook_user")
    private boolean facebookUser;

    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("country")
    private String country;

    /**
     * Latitude and longitude are boxed Double, so a missing position gives null and calling code
     * has to check before unboxing.
     */
    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    /**
     * A single Category object for this user, unlike the list that the provider model holds.
     */
    @SerializedName("category")
    private Category category;

    @SerializedName("zipcode")
    private String zipcode;

    @SerializedName("description")
    private String description;

    @SerializedName("banner_picture")
    private String bannerPicture;

    public Integer getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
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

    public String getDniImage() {
        return dniImage;
    }

    public String getRegistroImage() {
        return registroImage;
    }

    public Vehicle getCurrentVehicle() {
        return currentVehicle;
    }

    public boolean isFacebookUser() {
        return facebookUser;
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

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Category getCategory() {
        return category;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getDescription() {
        return description;
    }

    public String getBannerPicture() {
        return bannerPicture;
    }
}
