package com.dalvinor.automecanica.data.entity;

import com.dalvinor.automecanica.data.remote.response.AdvertisingResponse;

/**
 * A pop-over ad shown when the main screen opens. type is one of EquineServices.AdType; banner is the image URL, link the page it opens.
 */
public class AdvertisingPopOver {

    private String type;
    private String banner;
    private String link;

    public AdvertisingPopOver(AdvertisingResponse response) {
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
