/*
 * Billing stand-in for MercadoPago's MercadoPagoError (the MercadoPago SDK and service can't be
 * had in this project): why a checkout ended without a payment.
 */
package com.mercadopago.exceptions;

import com.google.gson.annotations.SerializedName;

public class MercadoPagoError {

    @SerializedName("message")
    private String message;

    public MercadoPagoError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
