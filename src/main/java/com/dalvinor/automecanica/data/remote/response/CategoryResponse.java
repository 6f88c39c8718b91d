package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one element of get_categories. The id is kept as text ("9" is the Event category).
 */
public class CategoryResponse {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    public CategoryResponse() {
    }

    /**
     * Used when a post is rebuilt from a Parcel.
     */
    public CategoryResponse(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
