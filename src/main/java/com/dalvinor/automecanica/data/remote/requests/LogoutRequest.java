package com.dalvinor.automecanica.data.remote.requests;

/**
 * Body of logout; the device token is dropped from the user's push targets.
 */
public class LogoutRequest {

    private String access_token;
    private String user_id;
    private String device_token;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }
}
