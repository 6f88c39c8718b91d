package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;

/**
 * An ad from get_advertising_banner / get_advertising_popover. type is one of
 * EquineServices.AdType ("both", "provider", "owner").
 */
public class AdvertisingResponse {

    @SerializedName("id")
    private Integer id;

    @SerializedName("type")
    private String type;

    @SerializedName("banner")
    private String banner;

    @SerializedName("link")
    private String link;

    public String getType() {
        return type;
    }

    public String getBanner() {
        return banner;
    }

    public String getLink() {
        return link;
    }
}
