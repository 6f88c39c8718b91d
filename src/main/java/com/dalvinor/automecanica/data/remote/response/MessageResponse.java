package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;

/**
 * Plain answer of the v2 write endpoints (turns/add, turns/edit, turns/delete, coupon_validate,
 * review/add); callers only need the success, the text is not read.
 */
public class MessageResponse {

    @SerializedName("detail")
    private String detail;
}
