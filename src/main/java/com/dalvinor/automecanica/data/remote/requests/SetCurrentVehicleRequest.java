/*
 * Sends a user id and a vehicle id as primitive ints, so both are always present in the JSON and
 * default to 0 if never given.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class SetCurrentVehicleRequest {

    @SerializedName("user_id")
    private int userId;

    @SerializedName("vehicle_id")
    private int vehicleId;

    public SetCurrentVehicleRequest(int userId, int vehicleId) {
        this.userId = userId;
        this.vehicleId = vehicleId;
    }
}
