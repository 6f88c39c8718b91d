package com.dalvinor.automecanica.data.remote.requests;

/**
 * Body of get_service_provider: providers within radius of a point, optionally filtered by
 * keyword, category or one provider id, a page at a time. user_id lets the server mark favourites.
 * Unset fields are left out.
 */
public class ServiceProviderRequest {

    private String latitude;
    private String longitude;
    private String radius;
    private String keyword;
    private Integer user_id;
    private String access_token;
    private String category_id;
    private Integer page;
    private Integer service_provider_id;

    public ServiceProviderRequest setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public ServiceProviderRequest setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public ServiceProviderRequest setRadius(String radius) {
        this.radius = radius;
        return this;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setUserId(Integer userId) {
        this.user_id = userId;
    }

    public void setAccessToken(String accessToken) {
        this.access_token = accessToken;
    }

    public void setCategoryId(String categoryId) {
        this.category_id = categoryId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setService_provider_id(Integer service_provider_id) {
        this.service_provider_id = service_provider_id;
    }
}
