/*
 * Sends a provider id as an int, with a nonce and an amount as strings, keyed by their field
 * names.
 */
package com.dalvinor.automecanica.data.remote.requests;

public class UserAndNonceRequest {

    private int service_provider_id;
    private String nonce;
    private String amount;

    public UserAndNonceRequest(int service_provider_id, String nonce, String amount) {
        this.service_provider_id = service_provider_id;
        this.nonce = nonce;
        this.amount = amount;
    }
}
