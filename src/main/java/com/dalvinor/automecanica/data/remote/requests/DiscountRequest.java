/*
 * Sends a service provider id and a post id as strings, keyed by their unannotated field names.
 */
package com.dalvinor.automecanica.data.remote.requests;

public class DiscountRequest {

    private String service_provider_id;
    private String post_id;

    public DiscountRequest(String service_provider_id, String post_id) {
        this.service_provider_id = service_provider_id;
        this.post_id = post_id;
    }
}
