/*
 * Holds the body for posting a review: access token, service provider id, review text and rating,
 * each under its annotated JSON key. The constructor sets all four at once, and the setters and
 * getters change or read each one afterwards.
 */
package com.dalvinor.automecanica.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class AddReviewRequest {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getServiceProviderId() {
        return serviceProviderId;
    }

    public void setServiceProviderId(Integer serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    /**
     * Rating is a boxed Float, so it may be null; Gson then omits "rating" under its default
     * settings.
     */
    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    @SerializedName("service_provider_id")
    private Integer serviceProviderId;

    @SerializedName("review")
    private String review;

    @SerializedName("rating")
    private Float rating;

    /**
     * The parameter is named access_token but fills accessToken, which goes out as "access_token".
     */
    public AddReviewRequest(String access_token, Integer serviceProviderId, String review, Float rating) {
        this.accessToken = access_token;
        this.serviceProviderId = serviceProviderId;
        this.review = review;
        this.rating = rating;
    }
}
