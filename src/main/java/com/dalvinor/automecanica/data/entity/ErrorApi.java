/*
 * Carries the backend's error message and code as two strings, filled by Gson through the
 * SerializedName keys or by the constructor, and exposes them through the EquineServices.ApiError
 * interface.
 */
package com.dalvinor.automecanica.data.entity;

import com.google.gson.annotations.SerializedName;
import com.dalvinor.automecanica.data.remote.EquineServices;

/**
 * Error body of the backend, {"error": "...", "code": "..."}, as read by EquineServices.attendError.
 */
public class ErrorApi implements EquineServices.ApiError {

    @SerializedName("error")
    private String error;

    @SerializedName("code")
    private String code;

    public ErrorApi(String error, String code) {
        this.error = error;
        this.code = code;
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public String getCode() {
        return code;
    }
}
