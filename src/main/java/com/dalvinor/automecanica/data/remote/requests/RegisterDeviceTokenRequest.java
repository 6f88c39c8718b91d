/*
 * Binds a device token string to a user id, sent as "device_token" and "user_id". Both fields
 * carry @Expose, so they stay even with a Gson instance that drops unexposed fields.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterDeviceTokenRequest {

    @Expose
    @SerializedName("device_token")
    private String deviceToken;

    @Expose
    @SerializedName("user_id")
    private Integer userId;

    public RegisterDeviceTokenRequest(String deviceToken, Integer userId) {
        this.deviceToken = deviceToken;
        this.userId = userId;
    }
}
