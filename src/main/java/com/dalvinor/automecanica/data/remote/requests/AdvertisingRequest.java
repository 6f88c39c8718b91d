/*
 * A fluent body holding the user's coordinates as text. Each setter returns this, so both values
 * can be set in one chained expression.
 */
package com.dalvinor.automecanica.data.remote.requests;

/**
 * Body of get_advertising_popover: where the user is.
 */
public class AdvertisingRequest {

    private String latitude;
    private String longitude;

    public AdvertisingRequest setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public AdvertisingRequest setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }
}
