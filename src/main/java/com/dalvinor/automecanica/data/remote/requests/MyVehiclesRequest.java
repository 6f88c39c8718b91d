/*
 * Carries one user id under "user_id"; it is a boxed Integer, so it may be null.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class MyVehiclesRequest {

    @SerializedName("user_id")
    private Integer userId;

    public MyVehiclesRequest(Integer userId) {
        this.userId = userId;
    }
}
