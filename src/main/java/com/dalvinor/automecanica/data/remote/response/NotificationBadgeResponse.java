/*
 * Holds integer counters per category, each read from the JSON key of the same name except
 * messageReceived. Only turns can also be changed after parsing.
 */
package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;

public class NotificationBadgeResponse {

    private int services;
    private int turns;
    /**
     * A key missing from the JSON leaves its counter at zero.
     */
    @SerializedName("message_received")
    private int messageReceived;
    private int marketing;
    private int cupon;
    private int works;

    public int getServices() {
        return services;
    }

    public int getTurns() {
        return turns;
    }

    public int getMessageReceived() {
        return messageReceived;
    }

    public int getMarketing() {
        return marketing;
    }

    public int getCupon() {
        return cupon;
    }

    public int getWorks() {
        return works;
    }

    public void setTurns(int turns) {
        this.turns = turns;
    }
}
