package com.dalvinor.automecanica.data.remote.response;

import com.google.gson.annotations.SerializedName;

/**
 * A job plan a provider can buy (get_plan): how many jobs, at what price ("0" = free).
 */
public class PlanResponse {

    @SerializedName("id")
    private Integer id;

    @SerializedName("jobs_count")
    private String jobsCount;

    @SerializedName("price")
    private String price;

    @SerializedName("description")
    private String description;

    public Integer getId() {
        return id;
    }

    public String getJobsCount() {
        return jobsCount;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
