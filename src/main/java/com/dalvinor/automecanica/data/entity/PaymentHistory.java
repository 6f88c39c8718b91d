/*
 * Read-only record that Gson fills from a get_payment entry through the SerializedName keys. price
 * and date stay as the server's text and are copied as-is into a Payment row.
 */
package com.dalvinor.automecanica.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One payment made by a provider (get_payment). date is "yyyy-MM-dd HH:mm:ss".
 */
public class PaymentHistory {

    @SerializedName("id")
    private Integer id;

    @SerializedName("price")
    private String price;

    @SerializedName("description")
    private String description;

    @SerializedName("date")
    private String date;

    public Integer getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }
}
