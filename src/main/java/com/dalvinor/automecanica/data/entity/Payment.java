package com.dalvinor.automecanica.data.entity;

import com.dalvinor.automecanica.data.remote.response.PlanResponse;

/**
 * One row of the provider's payment screen: either a plan on sale or a past payment.
 */
public class Payment {

    private Integer id;
    private String price;
    private String cant;
    private String description;
    private String date;

    public Payment(PlanResponse plan) {
        id = plan.getId();
        price = plan.getPrice();
        cant = plan.getJobsCount();
        description = plan.getDescription();
    }

    public Payment(PaymentHistory history) {
        id = history.getId();
        price = history.getPrice();
        description = history.getDescription();
        date = history.getDate();
    }

    public Integer getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Number of jobs the plan gives.
     */
    public String getCant() {
        return cant;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }
}
