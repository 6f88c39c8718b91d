/*
 * Gson-bound review record with a nested author object. Each value comes from the key in its
 * SerializedName and is returned unchanged, so user is null when the JSON has no user object.
 */
package com.dalvinor.automecanica.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A review of a provider (v2 reviews). date is "yyyy-MM-dd".
 */
public class Review {

    @SerializedName("date")
    private String date;

    /**
     * A primitive float, so a missing rating reads as 0 rather than null.
     */
    @SerializedName("rating")
    private float rating;

    @SerializedName("review")
    private String review;

    @SerializedName("user")
    private ReviewUser user;

    public String getDate() {
        return date;
    }

    public float getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public ReviewUser getUser() {
        return user;
    }

    /**
     * The author: {user_id, first_name, profile_picture}.
     */
    public static class ReviewUser {
        /**
         * The author id comes from the user_id key, not from id.
         */
        @SerializedName("user_id")
        private Integer userId;

        @SerializedName("first_name")
        private String firstName;

        @SerializedName("profile_picture")
        private String profilePicture;

        public Integer getUserId() {
            return userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getProfilePicture() {
            return profilePicture;
        }
    }
}
