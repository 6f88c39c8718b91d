package com.dalvinor.automecanica.data.remote.requests;

import java.util.List;

/**
 * Body of create_edit_post: a new post, or an edit when post_id is set. from/to are
 * "yyyy-MM-dd HH:mm:ss". Unset fields are left out.
 */
public class PostRequest {

    private String user_id;
    private String post_id;
    private String title;
    private String description;
    private String from;
    private String to;
    private String status;
    private String category_id;
    private Double latitude;
    private Double longitude;
    private Integer vehicle_id;
    /**
     * A single new picture, as base64 (edit).
     */
    private String picture;
    private Media media;

    /**
     * The photos of a new post, as base64 strings in pick order: {"images": [...]}.
     */
    public static class Media {
        private List<String> images;

        public Media(List<String> images) {
            this.images = images;
        }
    }

    public PostRequest setUser_id(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public PostRequest setPost_id(String post_id) {
        this.post_id = post_id;
        return this;
    }

    public PostRequest setTitle(String title) {
        this.title = title;
        return this;
    }

    public PostRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    public PostRequest setFrom(String from) {
        this.from = from;
        return this;
    }

    public PostRequest setTo(String to) {
        this.to = to;
        return this;
    }

    public PostRequest setStatus(String status) {
        this.status = status;
        return this;
    }

    public PostRequest setCategory_id(String category_id) {
        this.category_id = category_id;
        return this;
    }

    public PostRequest setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public PostRequest setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public void setVehicleId(Integer vehicleId) {
        this.vehicle_id = vehicleId;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setMedia(Media media) {
        this.media = media;
    }
}
