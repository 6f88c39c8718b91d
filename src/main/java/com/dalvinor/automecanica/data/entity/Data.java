/*
 * Gson-mapped pair of a notification id and a URL, readable only through getters; a key missing
 * from the JSON leaves its field null.
 */
package com.dalvinor.automecanica.data.entity;

import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("notification_id")
    private Integer notificationId;

    @SerializedName("url")
    private String url;

    public Integer getNotificationId() {
        return notificationId;
    }

    public String getUrl() {
        return url;
    }
}
