package com.dalvinor.automecanica.data.remote.requests;

/**
 * Body of save_post / remove_post: a provider keeps (or drops) a post.
 */
public class PostSaveRemoveRequest {

    private String post_id;
    private String service_provider_id;

    public PostSaveRemoveRequest(String post_id, String service_provider_id) {
        this.post_id = post_id;
        this.service_provider_id = service_provider_id;
    }
}
