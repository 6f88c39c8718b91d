/*
 * Carries one provider id string, sent under the key service_provider_id.
 */
package com.dalvinor.automecanica.data.remote.requests;

public class ServiceProviderIdRequest {

    private String service_provider_id;

    public ServiceProviderIdRequest(String provider_id) {
        this.service_provider_id = provider_id;
    }
}
