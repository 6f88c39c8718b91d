package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;

public class PostCouponResponse {

    @SerializedName("success")
    private String successMessage;

    /**
     * Returns the text between the first and last CRLF, e.g. "A\r\nB\r\nC" gives "B". With one
     * CRLF or none there is no middle line, and the whole message is returned.
     */
    public String getSuccessMessage() {
        if (successMessage != null && successMessage.indexOf("\r\n") < successMessage.lastIndexOf("\r\n"))
            return successMessage.substring(successMessage.indexOf("\r\n") + 2, successMessage.lastIndexOf("\r\n"));
        return successMessage;
    }
}
