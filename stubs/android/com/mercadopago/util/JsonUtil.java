/*
 * Billing stand-in for MercadoPago's JsonUtil (the MercadoPago SDK can't be had in this project):
 * the Gson the checkout uses to put its results in Intent extras and the app uses to read them.
 */
package com.mercadopago.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static final JsonUtil sInstance = new JsonUtil();

    private final Gson mGson = new Gson();

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        return sInstance;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return mGson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }
}
