/*
 * Builds the JSON body for adding a coupon: an access token at top level plus a nested "coupon"
 * object with the coupon's details. The public constructor fills that nested object through its
 * seven-argument constructor. Name, description, category, brand, picture URL, code and expiry are
 * set there, while the inner "coupon" string stays null.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class AddCouponRequest {
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("coupon")
    private CouponTurn coupon;

    /**
     * Serialized as the value of the outer "coupon" key. Its own "coupon" key (couponString) is a
     * separate field inside it.
     */
    private class CouponTurn{
        @SerializedName("name")
        private String name;

        @SerializedName("description")
        private String description;

        @SerializedName("category")
        private String category;

        @SerializedName("brand")
        private String brand;

        @SerializedName("picture_url")
        private String pictureUrl;

        @SerializedName("code")
        private String code;

        @SerializedName("expire")
        private String expire;


        @SerializedName("coupon")
        private String couponString;

        /**
         * Sets only brand, picture URL and the coupon string; every other field stays null.
         */
        CouponTurn(String brand, String pictureUrl, String couponString) {
            this.brand = brand;
            this.pictureUrl = pictureUrl;
            this.couponString = couponString;
        }


        public CouponTurn(String name, String description, String category, String brand, String pictureUrl, String code, String expire) {
            this.name = name;
            this.description = description;
            this.category = category;
            this.brand = brand;
            this.pictureUrl = pictureUrl;
            this.code = code;
            this.expire = expire;
        }
    }

    /**
     * Takes code before pictureUrl but passes them to CouponTurn as pictureUrl then code, matching
     * that constructor's order. Swapping either list would silently mix the two strings.
     */
    public AddCouponRequest(String accessToken, String name, String description, String category, String brand, String code, String pictureUrl, String expire){
        this.accessToken = accessToken;
        this.coupon = new CouponTurn(name,description,category,brand,pictureUrl,code, expire);
    }
}
