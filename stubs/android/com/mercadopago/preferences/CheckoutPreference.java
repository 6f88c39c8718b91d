/*
 * Billing stand-in for MercadoPago's CheckoutPreference (the MercadoPago SDK and service can't be
 * had in this project): what is being bought, as the backend's "preferences" endpoint returns it
 * (read by Gson); the checkout stand-in only names it by its id.
 */
package com.mercadopago.preferences;

import com.google.gson.annotations.SerializedName;

public class CheckoutPreference {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
