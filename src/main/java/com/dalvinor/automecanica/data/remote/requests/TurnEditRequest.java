/*
 * Describes a change to an existing turn. Both constructors require the turn id, access token and
 * new status, while hour, date and cancel reason are optional. Optional fields left unset stay
 * null and, under Gson's default settings, are left out of the JSON. A status-only edit therefore
 * sends just the three required keys when they are non-null.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class TurnEditRequest {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("turn_id")
    private Integer turnId;

    @SerializedName("status")
    private String status;

    @SerializedName("hour")
    private String hour;

    @SerializedName("cancel_reason")
    private String cancelReason;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getTurnId() {
        return turnId;
    }

    public void setTurnId(Integer turnId) {
        this.turnId = turnId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Declared after its accessors but serialized under "date" like any other field.
     */
    @SerializedName("date")
    private String date;

    /**
     * There is no getter for cancelReason, so it can be written but not read back.
     */
    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public TurnEditRequest(Integer turnId, String accessToken, String status) {
        this.turnId = turnId;
        this.accessToken = accessToken;
        this.status = status;
    }

    /**
     * Same as the three-argument form plus hour; date and cancel reason still need their setters.
     */
    public TurnEditRequest(Integer turnId, String accessToken, String status, String hour) {
        this.turnId = turnId;
        this.accessToken = accessToken;
        this.status = status;
        this.hour = hour;

    }
}
