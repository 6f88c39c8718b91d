/*
 * Loads the insurance list from the remote service and reports back to InsuranceContract.View.
 * getMyInsurance shows a progress dialog, runs the request off the main thread and routes the
 * result to onSuccess or onError. Each of those hides the progress dialog before showing the list
 * or an error alert.
 */
package com.dalvinor.automecanica.ui.client.insurance;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Insurance;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.GetInsuranceRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

import retrofit2.HttpException;

public class InsurancePresenter implements InsuranceContract.Presenter {


    private Context mContext;
    private InsuranceContract.View mView;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public InsurancePresenter(InsuranceContract.View mView, Context mContext) {
        this.mView = mView;
        this.mContext = mContext;
    }

    @Override
    public void getMyInsurance() {
        mView.showProgressDialog();
        GetInsuranceRequest getInsuranceRequest = new GetInsuranceRequest();
        // flatMapIterable followed by toList flattens every emitted list into one combined List
        // delivered once, so a single response of three items reaches onSuccess as a three-element
        // list.
        mCompositeDisposable.add(EquineServices.getServiceClientEquine().getInsurance(getInsuranceRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(insurances -> insurances)
                .toList()
                .subscribe(insurances -> onSuccess(insurances), error -> onError(error)));
    }

    @Override
    public void onDestroy() {
        mCompositeDisposable.clear();
    }

    private void onSuccess(List<Insurance> insurance) {
        mView.hideProgressDialog();
        mView.showMyInsurance(insurance);
    }

    private void onError(Throwable throwable) {
        mView.hideProgressDialog();
        if (throwable != null) {
            // A throwable whose message is exactly "HTTP 404 Not Found", ignoring case, is checked
            // first and gets the generic message instead of the server's parsed error.
            if ("HTTP 404 Not Found".equalsIgnoreCase(throwable.getMessage())) {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            } else if (throwable instanceof HttpException) {
                mView.showErrorAlert(EquineServices.attendError((retrofit2.adapter.rxjava2.HttpException) throwable).getError());
            } else if (throwable instanceof IOException) {
                //Network Problem
                mView.showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }
}
