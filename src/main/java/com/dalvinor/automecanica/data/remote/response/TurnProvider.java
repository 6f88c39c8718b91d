/*
 * Maps a turn record: user, a nested service provider object, status, vehicle, date, hour, note
 * and id.
 */
package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.entity.ServiceProvider;

/**
 * It declares no accessors, so the private fields that Gson fills can be reached only by
 * reflection.
 */
public class TurnProvider {


    @SerializedName("user")
    private String user;

    @SerializedName("service_provider")
    private ServiceProvider serviceProvider;

    @SerializedName("status")
    private String status;

    @SerializedName("vehicle")
    private String vehicle;

    @SerializedName("date")
    private String date;
    @SerializedName("hour")
    private String hour;

    @SerializedName("note")
    private String note;

    @SerializedName("id")
    private Integer id;

}
