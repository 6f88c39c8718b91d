/*
 * Carries one user id, as a string, under the key user_id.
 */
package com.dalvinor.automecanica.data.remote.requests;

public class UserIdRequest {

    private String user_id;

    public UserIdRequest(String user_id) {
        this.user_id = user_id;
    }
}
