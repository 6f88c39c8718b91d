/*
 * Billing stand-in for MercadoPago's Payment (the MercadoPago SDK and service can't be had in this
 * project): the payment a checkout reports (read by Gson), sent on to the backend inside MPCheckout.
 */
package com.mercadopago.model;

import com.google.gson.annotations.SerializedName;

public class Payment {

    @SerializedName("id")
    private Long id;

    @SerializedName("status")
    private String status;

    @SerializedName("payer")
    private Payer payer;

    public Payer getPayer() {
        return payer;
    }

    public void setPayer(Payer payer) {
        this.payer = payer;
    }
}
