/*
 * Contract between the service provider payment screen and its presenter: the presenter loads
 * plans, history, nearby post counts and available jobs, or buys a plan, and answers through the
 * View callbacks.
 */
package com.dalvinor.automecanica.ui.serviceProvider.payment;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.mercadopago.model.Payment;
import com.mercadopago.preferences.CheckoutPreference;

import java.util.List;
import java.util.Map;

public interface PaymentContract {
    interface Presenter {

        void getPaymentsHistory();

        void getPayments();

        void setPlan(com.dalvinor.automecanica.data.entity.Payment payment);

        void getMercadoPagoPreferences(Map<String, Object> params);

        /**
         * Takes the MercadoPago SDK payment type, not the app's Payment entity used elsewhere.
         */
        void onCheckoutSuccess(Payment payment);

        void getAvailableJobs();

        void getCountPosts();
    }

    interface View extends LoaderView {
        void showPaymentsHistory(List<com.dalvinor.automecanica.data.entity.Payment> planList);

        void showPayments(List<com.dalvinor.automecanica.data.entity.Payment> planList);

        void startMercadoPagoCheckout(CheckoutPreference preference);

        /**
         * Receives the chosen plan after a free plan is set, and null after a paid checkout.
         */
        void onSetPlanSuccess(com.dalvinor.automecanica.data.entity.Payment payment);

        void showAvailableJobs(String jobsCount);

        void showCountPost(int size);
    }
}
