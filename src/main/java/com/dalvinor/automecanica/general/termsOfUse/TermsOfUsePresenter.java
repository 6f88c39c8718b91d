/*
 * Fetches the terms of use text through EquineServices on a new thread and delivers the result on
 * the main thread. The progress dialog opens before the request and closes in whichever callback
 * runs. On success the setting's description goes to the view; on failure one message is picked by
 * the type of error. onDestroy stops a request still running.
 */
package com.dalvinor.automecanica.general.termsOfUse;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.SettingDescription;
import com.dalvinor.automecanica.data.remote.EquineServices;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * Loads the terms of use text and hands it to the view, closing the progress dialog on both
 * success and failure.
 */
public class TermsOfUsePresenter implements TermsOfUseContract.Presenter {

    private TermsOfUseContract.View mView;
    /**
     * Used only to read error strings.
     */
    private Context mContext;
    private Disposable mDisposable;

    public TermsOfUsePresenter(TermsOfUseContract.View view, Context context) {
        this.mView = view;
        this.mContext = context;
    }

    @Override
    public void getTermsOfUse() {
        // Shown before subscribing; both onSuccess and onError close it, so it never stays open
        // after a result.
        mView.showProgressDialog();
        mDisposable = EquineServices.getServiceClient()
                .getTermsOfUse()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccess, this::onError);
    }

    public void onDestroy() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    private void onSuccess(SettingDescription data) {
        mView.hideProgressDialog();
        // Only the description field of the returned setting is shown.
        mView.showData(data.getDescription());
    }

    private void onError(Throwable e) {
        mView.hideProgressDialog();
        // An HTTP error status shows the server's error text from attendError. An IOException,
        // such as no network, shows the internet message, and anything else shows the generic
        // error.
        if (e instanceof HttpException) {
            mView.showErrorAlert(EquineServices.attendError((HttpException) e).getError());
        } else if (e instanceof IOException) {
            mView.showErrorAlert(mContext.getString(R.string.error_internet));
        } else {
            mView.showErrorAlert(mContext.getString(R.string.error_generic));
        }
    }
}
