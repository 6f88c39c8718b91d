package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;

public class PostCouponResponse {

    @SerializedName("success")
    private String successMessage;

    /**
     * Returns the text between the first and last CRLF, e.g. "A\r\nB\r\nC" gives "B". With only
     * one CRLF the end index falls before the start and substring throws.
     */
    public String getSuccessMessage() {
        if (successMessage != null && successMessage.contains("\r\n"))
            return successMessage.substring(successMessage.indexOf("\r\n") + 2, successMessage.lastIndexOf("\r\n"));
        return successMessage;
    }
}
