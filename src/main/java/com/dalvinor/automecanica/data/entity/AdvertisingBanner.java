package com.dalvinor.automecanica.data.entity;

import com.dalvinor.automecanica.data.remote.response.AdvertisingResponse;

/**
 * A rotating banner ad on the map/list screens. type is one of EquineServices.AdType; banner is the image URL, link the page it opens.
 */
public class AdvertisingBanner {

    private String type;
    private String banner;
    private String link;

    public AdvertisingBanner(AdvertisingResponse response) {
        type = response.getType();
        banner = response.getBanner();
        link = response.getLink();
    }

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
