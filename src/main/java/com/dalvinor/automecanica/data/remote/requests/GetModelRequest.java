/*
 * Carries one brand id under "brand_id"; a null id is omitted under Gson's default null handling.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class GetModelRequest {

    @SerializedName("brand_id")
    private Integer brandId;

    public GetModelRequest(Integer brandId) {
        this.brandId = brandId;
    }


}
