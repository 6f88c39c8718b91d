/*
 * Couples a Payment object from com.mercadopago.model, serialized under the key "payment", with a
 * payload id string sent as "payload_id".
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;
import com.mercadopago.model.Payment;

public class MPCheckout {

    Payment payment;

    @SerializedName("payload_id")
    String payloadId;

    public MPCheckout(Payment payment, String payloadId) {
        this.payment = payment;
        this.payloadId = payloadId;
    }

}
