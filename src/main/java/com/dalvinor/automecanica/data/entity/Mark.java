package com.dalvinor.automecanica.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A car or motorcycle make ("marca") from get_car_makes / get_motorcycle_makes.
 */
public class Mark {

    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
