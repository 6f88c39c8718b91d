/*
 * Gson model of one notification as received in JSON: an id, title and body, creation and update
 * timestamps kept as raw strings, a read flag, a type string, a related entity id and a URL. It
 * has only getters, so instances are filled by deserialization, and any key absent from the JSON
 * leaves its field null.
 */
package com.dalvinor.automecanica.data.entity;

import com.google.gson.annotations.SerializedName;

public class Notification {


    @SerializedName("notification_id")
    private Integer notificationId;

    @SerializedName("title")
    private String title;

    @SerializedName("body")
    private String body;

    @SerializedName("created_datetime")
    private String createdDatetime;

    @SerializedName("updated_datetime")
    private String updatedDatetime;

    @SerializedName("is_read")
    private Boolean isRead;

    @SerializedName("type")
    private String type;

    @SerializedName("entity_id")
    private String entityId;

    @SerializedName("url")
    private String url;


    public Integer getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    /**
     * Returns the boxed flag, which is null when "is_read" was missing from the JSON, so callers
     * unboxing it must handle null.
     */
    public Boolean getRead() {
        return isRead;
    }

    public String getType() {
        return type;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getUrl() {
        return url;
    }

}
