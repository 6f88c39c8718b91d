/*
 * Loads and deletes the signed-in user's coupons through EquineServices using RxJava. Each request
 * runs on the io scheduler and reports on the main thread to the attached view. It uses the access
 * token of the stored client user, or of the provider user when there is no client user. Every
 * subscription is collected in one CompositeDisposable. onCleared disposes it and drops the view
 * and context, so it must be the last call made on this presenter.
 */
package com.dalvinor.automecanica.ui.client.main.promotion.myCoupons;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Coupon;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.response.DeleteCouponUserResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.adapter.rxjava2.HttpException;

public class MyCouponsPresenter implements MyCouponsContract.Presenter {

    /**
     * Weak so that the presenter does not keep an activity alive; it is emptied in onCleared.
     */
    private WeakReference<Context> context;
    private MyCouponsContract.View view;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Loaded lazily on the first token request and then reused for every later call.
     */
    private UserClient userClient = null;

    MyCouponsPresenter(WeakReference<Context> context, MyCouponsContract.View view) {
        this.context = context;
        this.view = view;
    }

    public void setView(MyCouponsContract.View view) {
        this.view = view;
    }

    @Override
    public void onCleared() {
        // After disposal, the composite also disposes any subscription added to it later.
        if (!compositeDisposable.isDisposed()) compositeDisposable.dispose();
        setView(null);
        context.clear();
    }

    @Override
    public String getAccessTokenUser() {
        if (userClient == null) {
            // Prefers the stored client user and falls back to the provider user.
            userClient = AppPreference.getUser(context.get()) != null ? AppPreference.getUser(context.get()) : AppPreference.getUserProvider(context.get());
        }

        return userClient.getAccessToken();
    }

    @Override
    public void getCoupons() {
        view.showProgressDialog();
        // The token is read on the calling thread before the request is handed to the io
        // scheduler.
        compositeDisposable.add(EquineServices.getServiceClientV2().getCouponsUser(getAccessTokenUser())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccessGetCoupons,
                        this::onError));
    }

    @Override
    public void deleteCouponUser(int couponId, int position) {
        // The lambda keeps the row position so the view can remove the same row once the server
        // answers.
        compositeDisposable.add(EquineServices.getServiceClientV2().deleteCouponUser(getAccessTokenUser(), couponId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> this.onSuccessDeleteCoupon(response, position),
                        this::onError));
    }

    private void onSuccessDeleteCoupon(DeleteCouponUserResponse response, int position) {
        // The response body is not read; any successful response counts as a deletion.
        view.onSuccessDeleteCoupon(position);
    }

    private void onError(Throwable throwable) {
        // Hides the progress indicator before anything else, whatever the error turns out to be.
        view.hideProgressDialog();
        if (throwable == null) return;

        // The checks go in order: the exact message text first, then HTTP errors with the server's
        // own message from attendError, then I/O failures shown as a connection error, and a
        // generic error for anything else.
        if ("HTTP 404 Not Found".equalsIgnoreCase(throwable.getMessage()))
            view.showErrorAlert(context.get().getString(R.string.error_generic));
        else if (throwable instanceof HttpException)
            view.showErrorAlert(EquineServices.attendError((HttpException) throwable).getError());
        else if (throwable instanceof IOException)
            view.showErrorAlert(context.get().getString(R.string.error_internet));
        else view.showErrorAlert(context.get().getString(R.string.error_generic));
    }

    private void onSuccessGetCoupons(ArrayList<Coupon> listCoupons) {
        // Hides the progress indicator before handing the list to the view.
        view.hideProgressDialog();
        view.showCoupons(listCoupons);
    }
}
