/*
 * Sends one post id string; the JSON key is the field name post_id.
 */
package com.dalvinor.automecanica.data.remote.requests;

public class DeleteRequest {

    private String post_id;

    public DeleteRequest(String post_id) {
        this.post_id = post_id;
    }
}
