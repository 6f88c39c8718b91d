/*
 * Carries only an access token, serialized under the key "access_token".
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class CouponsUserRequest {
    @SerializedName("access_token")
    private String accessToken;

    public CouponsUserRequest(String accessToken) {
        this.accessToken = accessToken;
    }

}
