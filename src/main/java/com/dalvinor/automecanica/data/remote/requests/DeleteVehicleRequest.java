/*
 * Carries one vehicle id, sent as "vehicle_id" even though the Java field is named id.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class DeleteVehicleRequest {

    @SerializedName("vehicle_id")
    private Integer id;

    public DeleteVehicleRequest(Integer id) {
        this.id = id;
    }

}
