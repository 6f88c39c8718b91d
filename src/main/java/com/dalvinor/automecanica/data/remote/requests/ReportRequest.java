package com.dalvinor.automecanica.data.remote.requests;

/**
 * Body of send_report: a complaint about a provider.
 */
public class ReportRequest {

    private String service_provider_id;
    private String message;

    public ReportRequest(String service_provider_id, String message) {
        this.service_provider_id = service_provider_id;
        this.message = message;
    }
}
