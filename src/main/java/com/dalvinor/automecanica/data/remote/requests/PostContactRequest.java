/*
 * Sends a user id and a provider id as strings. The provider id goes out under the key
 * "user_clinic_id", not under its field name.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class PostContactRequest {

    @SerializedName("user_id")
    String userId;

    @SerializedName("user_clinic_id")
    String providerId;

    public PostContactRequest(String userId, String providerId) {
        this.userId = userId;
        this.providerId = providerId;
    }
}
