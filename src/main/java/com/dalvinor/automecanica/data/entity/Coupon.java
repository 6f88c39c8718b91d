/*
 * Gson-bound, read-only coupon record: each field is filled from the JSON key in its
 * SerializedName, and the getters return the values unchanged, or null where the key was absent.
 */
package com.dalvinor.automecanica.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A coupon of the app's own backend (v2): from coupon_catalogs, coupons, coupons/add and
 * coupon_redeem.
 */
public class Coupon {

    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    @SerializedName("brand")
    private String brand;

    @SerializedName("description")
    private String description;

    @SerializedName("short_description")
    private String shortDescription;

    /**
     * The JSON key is picture_url. Renaming the field leaves parsing as it is, but changing the
     * annotation does not.
     */
    @SerializedName("picture_url")
    private String picture;

    @SerializedName("code")
    private String code;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getPicture() {
        return picture;
    }

    public String getCode() {
        return code;
    }
}
