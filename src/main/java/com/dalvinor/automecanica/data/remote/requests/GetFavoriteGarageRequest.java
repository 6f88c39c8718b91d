/*
 * Carries a single user id under "user_id". @Expose keeps it in the output when Gson serializes
 * only exposed fields.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetFavoriteGarageRequest {

    @Expose
    @SerializedName("user_id")
    private Integer userId;

    public GetFavoriteGarageRequest(Integer userId) {
        this.userId = userId;
    }


}
