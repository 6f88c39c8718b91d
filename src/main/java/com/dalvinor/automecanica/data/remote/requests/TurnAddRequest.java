/*
 * Wraps an access token and a whole Turn entity under "turn", and Gson serializes the Turn by its
 * own fields. Both values are filled through setters after default construction, so either stays
 * null until set.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.entity.Turn;

public class TurnAddRequest {
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("turn")
    private Turn turn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Turn getTurn() {
        return turn;
    }

    public void setTurn(Turn turn) {
        this.turn = turn;
    }
}
