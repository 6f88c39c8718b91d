/*
 * Gson fills two lists from one response: service providers under "services_providers" and coupons
 * under "coupons".
 */
package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.entity.Coupon;
import com.dalvinor.automecanica.data.entity.ServiceProvider;

import java.util.List;

public class CouponCatalogsResponse {


    /**
     * Neither list has an initializer, so each stays null when its key is absent from the JSON.
     */
    @SerializedName("services_providers")
    private List<ServiceProvider> serviceProvider;

    @SerializedName("coupons")
    private List<Coupon> coupons;

    public List<ServiceProvider> getServiceProvider() {
        return serviceProvider;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

}
