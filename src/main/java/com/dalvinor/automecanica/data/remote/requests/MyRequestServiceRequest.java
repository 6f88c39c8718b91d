package com.dalvinor.automecanica.data.remote.requests;

/**
 * Body of get_post: posts within radius of a point (optionally of one category, a page at a
 * time), or, with user_id, one client's own posts. service_provider_id tells the server who asks,
 * so it can mark saved/discovered posts. Unset fields are left out.
 */
public class MyRequestServiceRequest {

    private String latitude;
    private String longitude;
    private String radius;
    private Integer page;
    private String service_provider_id;
    private String category_id;
    private String user_id;

    public MyRequestServiceRequest() {
    }

    public MyRequestServiceRequest(String userId) {
        this.user_id = userId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setService_provider_id(String service_provider_id) {
        this.service_provider_id = service_provider_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}
