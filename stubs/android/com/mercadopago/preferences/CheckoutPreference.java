/*
 * Billing stand-in for MercadoPago's CheckoutPreference (the MercadoPago SDK and service can't be
 * had in this project): what is being bought, as the backend's "preferences" endpoint returns it
 * (read by Gson): {"id": ..., "external_reference": ..., "items": [{"id", "title", "quantity",
 * "unit_price", "currency_id"}]}.
 */
package com.mercadopago.preferences;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CheckoutPreference {

    @SerializedName("id")
    private String id;

    @SerializedName("external_reference")
    private String externalReference;

    @SerializedName("items")
    private List<Item> items = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public List<Item> getItems() {
        return items;
    }

    /** Sum of unit price times quantity over the items. */
    public BigDecimal getTotalAmount() {
        BigDecimal total = BigDecimal.ZERO;
        if (items != null) {
            for (Item item : items) {
                if (item.unitPrice != null) {
                    total = total.add(item.unitPrice.multiply(BigDecimal.valueOf(item.quantity == null ? 1 : item.quantity)));
                }
            }
        }
        return total;
    }

    /** The currency of the first item, or null. */
    public String getCurrencyId() {
        return items == null || items.isEmpty() ? null : items.get(0).currencyId;
    }

    public static class Item {
        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("quantity")
        public Integer quantity;

        @SerializedName("unit_price")
        public BigDecimal unitPrice;

        @SerializedName("currency_id")
        public String currencyId;
    }
}
