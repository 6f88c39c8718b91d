/*
 * Billing stand-in for MercadoPago's Payer (the MercadoPago SDK and service can't be had in this
 * project): who pays, as PaymentPresenter fills it before sending the checkout to the backend.
 */
package com.mercadopago.model;

import com.google.gson.annotations.SerializedName;

public class Payer {

    @SerializedName("id")
    private String id;

    @SerializedName("email")
    private String email;

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
