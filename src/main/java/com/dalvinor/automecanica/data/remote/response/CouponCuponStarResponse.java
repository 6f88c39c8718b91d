/*
 * Maps one page of a paged coupon list, where next and count are parsed but only results has a
 * getter.
 */
package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.entity.CouponCuponStar;

import java.util.ArrayList;

public class CouponCuponStarResponse {

    @SerializedName("next")
    private String next;

    @SerializedName("count")
    private Integer count;

    /**
     * Starting as an empty list means a response without "results" gives an empty list, not null.
     */
    @SerializedName("results")
    private ArrayList<CouponCuponStar> listCoupons = new ArrayList<>();


    public ArrayList<CouponCuponStar> getListCoupons() {
        return listCoupons;
    }
}
