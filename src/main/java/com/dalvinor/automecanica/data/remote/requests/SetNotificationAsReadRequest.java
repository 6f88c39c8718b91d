/*
 * Sends an int array of ids under "notification_ids"; an empty array goes out as [].
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class SetNotificationAsReadRequest {

    @SerializedName("notification_ids")
    private int[] arrayId;

    public SetNotificationAsReadRequest(int[] arrayId) {
        this.arrayId = arrayId;
    }
}
