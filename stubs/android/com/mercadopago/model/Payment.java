/*
 * Billing stand-in for MercadoPago's Payment (the MercadoPago SDK and service can't be had in this
 * project): the payment the checkout reports, sent on to the backend inside MPCheckout.
 */
package com.mercadopago.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Payment {

    public static final String STATUS_APPROVED = "approved";

    @SerializedName("id")
    private Long id;

    @SerializedName("status")
    private String status;

    @SerializedName("status_detail")
    private String statusDetail;

    @SerializedName("transaction_amount")
    private BigDecimal transactionAmount;

    @SerializedName("currency_id")
    private String currencyId;

    @SerializedName("external_reference")
    private String externalReference;

    @SerializedName("payer")
    private Payer payer;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(BigDecimal transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public Payer getPayer() {
        return payer;
    }

    public void setPayer(Payer payer) {
        this.payer = payer;
    }
}
