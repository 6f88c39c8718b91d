/*
 * Holds the JSON key "token", which getClient_token returns.
 */
package com.dalvinor.automecanica.data.remote.response;

public class TokenBraintreeResponse {

    String token;

    public String getClient_token() {
        return token;
    }
}
