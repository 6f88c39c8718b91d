/*
 * Loads the provider's plans, payment history, nearby posts and available jobs from the backend
 * and pushes each result to the view, and drives plan purchases. Each call builds an RxJava chain
 * that runs the request on a new thread, delivers on the main thread and sends every failure to
 * one shared onError. A free plan needs one setPlan request. A paid plan first fetches a
 * MercadoPago preference, remembering the plan id in mPayloadId; after checkout it posts the
 * payment and the plan assignment together. getMercadoPagoPreferences must therefore run before
 * onCheckoutSuccess on the same presenter.
 */
package com.dalvinor.automecanica.ui.serviceProvider.payment;

import android.content.Context;
import android.location.Location;

import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Payment;
import com.dalvinor.automecanica.data.entity.PaymentHistory;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.MPCheckout;
import com.dalvinor.automecanica.data.remote.requests.MyRequestServiceRequest;
import com.dalvinor.automecanica.data.remote.requests.PlanRequest;
import com.dalvinor.automecanica.data.remote.requests.ServiceProviderIdRequest;
import com.dalvinor.automecanica.data.remote.response.AvailableJobsResponse;
import com.dalvinor.automecanica.data.remote.response.PlanResponse;
import com.dalvinor.automecanica.data.remote.response.PostResponse;
import com.mercadopago.model.Payer;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.adapter.rxjava2.HttpException;

public class PaymentPresenter implements PaymentContract.Presenter {

    private PaymentContract.View mView;
    private Context mContext;
    private List<Payment> mPlans;
    /**
     * Id of the plan being paid for, set by getMercadoPagoPreferences and read by
     * onCheckoutSuccess. It is lost if a new presenter is built between the two.
     */
    private String mPayloadId;

    public PaymentPresenter(PaymentContract.View view, Context context) {
        mView = view;
        mContext = context;
    }
    @Override
    public void getPaymentsHistory() {
        // The provider id comes from stored preferences and is sent as a string.
        int id = AppPreference.getUserProvider(mContext).getId();


        EquineServices.getServiceClientEquine()
                .getPaymentHistory(new ServiceProviderIdRequest("" + id))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(requests -> requests)
                .map(request -> newPayment(request))
                .toList()
                .subscribe(request -> onSuccess(request),
                        throwable -> onError(throwable)
                );
    }

    @Override
    public void getPayments() {
        // Dismissed on success by onSuccessPayments, or by onError.
        mView.showProgressDialog();
        EquineServices.getServiceClientEquine()
                .getPlan()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(requests -> requests)
                .map(request -> newPlan(request))
                .toList()
                .subscribe(planList -> onSuccessPayments(planList),
                        throwable -> onError(throwable)
                );
    }

    @Override
    public void setPlan(Payment payment) {
        mView.showProgressDialog();
        UserProvider userProvider = AppPreference.getUserProvider(mContext);
        EquineServices.getServiceClientEquine()
                .setPlan(new PlanRequest("" + userProvider.getId(), "" + payment.getId()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> onSuccess(jsonObject, payment),
                        throwable -> onError(throwable));
    }

    private void onSuccess(JSONObject jsonObject, Payment payment) {
        mView.hideProgressDialog();
        mView.onSetPlanSuccess(payment);
    }

    private void onSuccessPayments(List<Payment> planList) {
        mView.hideProgressDialog();
        mView.showPayments(planList);
        mPlans = planList;
    }

    private Payment newPlan(PlanResponse response) {
        return new Payment(response);
    }

    private Payment newPayment(PaymentHistory response) {
        return new Payment(response);
    }

    /**
     * Handles the history result and also hides the progress dialog, which may be the one
     * getPayments opened.
     */
    private void onSuccess(List<Payment> paymentList) {
        mView.hideProgressDialog();
        mView.showPaymentsHistory(paymentList);
    }

    @Override
    public void getCountPosts() {
        Location location = EquineApplication.getInstance().getCurrentLocation();
        // Without a known location no request is made and the post count on screen stays
        // unchanged.
        if (location == null) return;
        MyRequestServiceRequest myRequestServiceRequest = new MyRequestServiceRequest();
        myRequestServiceRequest.setLatitude("" + location.getLatitude());
        myRequestServiceRequest.setLongitude("" + location.getLongitude());
        // Search radius is always sent as the fixed string "100".
        myRequestServiceRequest.setRadius("100");
        myRequestServiceRequest.setService_provider_id("" + AppPreference.getUserProvider(mContext).getId());

        EquineServices.getServiceClientEquine().getPosts(myRequestServiceRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(requests -> requests)
                .map(request -> newRequest(request))
                .toList()
                .subscribe(
                        response -> onSuccessPost(response),
                        throwable -> onError(throwable)
                );
    }

    @Override
    public void getAvailableJobs() {
        int id = AppPreference.getUserProvider(mContext).getId();
        EquineServices.getServiceClientEquine()
                .getAvailableJobs(new ServiceProviderIdRequest("" + id))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> onSuccessAvailableJobs(response),
                        throwable -> onError(throwable)
                );
    }

    private void onSuccessAvailableJobs(AvailableJobsResponse availableJobsResponse) {
        // The jobs count is passed through as the text the server returned.
        mView.showAvailableJobs(availableJobsResponse.getJobs_count());
    }

    private void onSuccessPost(List<RequestService> postses) {
        // Only the number of posts is used; the converted list itself is discarded.
        mView.showCountPost(postses.size());
    }

    private RequestService newRequest(PostResponse response) {
        return new RequestService(response);
    }

    private void onError(Throwable e) {
        // Hides the dialog first, so every failure path dismisses it, even a null throwable.
        mView.hideProgressDialog();
        if (e == null) return;
        // A 404 is recognised by its exact message text and shown as the generic error. It is
        // tested before the HttpException branch, so it never reaches attendError.
        if ("HTTP 404 Not Found".equalsIgnoreCase(e.getMessage())) {
            mView.showErrorAlert(mContext.getString(R.string.error_generic));
        } else if (e instanceof HttpException) {
            // Other HTTP failures show the error message that attendError extracts from the
            // response.
            mView.showErrorAlert(EquineServices.attendError(((HttpException) e)).getError());
        } else if (e instanceof IOException) {
            // IOException, such as a dropped connection, maps to the no-internet message.
            mView.showErrorAlert(mContext.getString(R.string.error_internet));
        } else {
            mView.showErrorAlert(mContext.getString(R.string.error_generic));
        }
    }

    @Override
    public void getMercadoPagoPreferences(Map<String, Object> params) {
        // Stores the plan id before the request. A map without payload_id throws here, before
        // anything is sent.
        mPayloadId = params.get("payload_id").toString();
        EquineServices.getServiceClientEquine()
                .preferences(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        mView::startMercadoPagoCheckout,
                        throwable -> onError(throwable)
                );
    }


    @Override
    public void onCheckoutSuccess(com.mercadopago.model.Payment payment) {
        UserProvider userProvider = AppPreference.getUserProvider(mContext);
        // Pairs the SDK payment with the remembered plan id for the backend checkout record.
        MPCheckout mpCheckout = new MPCheckout(payment, mPayloadId);
        Payer payer = payment.getPayer();
        // Replaces the payer's id and email with the stored provider's values before sending.
        payer.setId(String.valueOf(userProvider.getId()));
        payer.setEmail(String.valueOf(userProvider.getEmail()));
        payment.setPayer(payer);

        final Completable checkout = EquineServices.getServiceClientEquine().checkout(mpCheckout);
        final Completable setPlan2 = EquineServices.getServiceClientEquine()
                .setPlan2(new PlanRequest("" + userProvider.getId(), mPayloadId));

        // mergeArray runs both requests at once and completes only after both complete. The first
        // error cancels the other and goes to onError.
        Completable.mergeArray(checkout, setPlan2)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> mView.onSetPlanSuccess(null),
                        throwable -> onError(throwable)
                );
    }

}
