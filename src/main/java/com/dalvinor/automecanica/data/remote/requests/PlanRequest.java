package com.dalvinor.automecanica.data.remote.requests;

/**
 * Body of set_plan: the plan (or MercadoPago payload id) a provider takes.
 */
public class PlanRequest {

    private String service_provider_id;
    private String plan_id;

    public PlanRequest(String service_provider_id, String plan_id) {
        this.service_provider_id = service_provider_id;
        this.plan_id = plan_id;
    }
}
