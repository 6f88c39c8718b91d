/*
 * Sends an access token, a reset-all flag and an optional array of item strings.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class ResetBadgeRequest {

    @SerializedName("access_token")
    private String accessToken;

    /**
     * A primitive boolean defaults to false, so "reset_all" is always present, as false when never
     * set.
     */
    @SerializedName("reset_all")
    private boolean resetAll;

    /**
     * Unannotated, so its key is "items"; left null, it is omitted under Gson defaults.
     */
    private String[] items;


    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setResetAll(boolean resetAll) {
        this.resetAll = resetAll;
    }

    public void setItems(String[] items) {
        this.items = items;
    }
}
