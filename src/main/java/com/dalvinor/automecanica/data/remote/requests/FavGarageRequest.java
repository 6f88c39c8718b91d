/*
 * Pairs a user id with a service provider id under "user_id" and "service_provider_id". Both carry
 * @Expose, so they stay in the output even when Gson serializes only exposed fields.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FavGarageRequest {

    @Expose
    @SerializedName("user_id")
    private Integer userId;

    @Expose
    @SerializedName("service_provider_id")
    private Integer serviceProviderId;

    public FavGarageRequest(Integer userId, Integer serviceProviderId) {
        this.userId = userId;
        this.serviceProviderId = serviceProviderId;
    }
}
