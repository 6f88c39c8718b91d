/*
 * Pairs a provider id with a rating, both sent as text and fixed at construction.
 */
package com.dalvinor.automecanica.data.remote.requests;

/**
 * Body of send_rating.
 */
public class RateRequest {

    private String service_provider_id;
    private String rating;

    public RateRequest(String service_provider_id, String rating) {
        this.service_provider_id = service_provider_id;
        this.rating = rating;
    }
}
