/*
 * Fetches the privacy policy text from the remote service and passes either its description or a
 * readable error message to the view. getPrivacyPolicy shows a progress dialog and subscribes, and
 * whichever callback runs hides that dialog before reporting. Subscriptions are kept so onDestroy
 * can cancel pending ones.
 */
package com.dalvinor.automecanica.general.privacyPolicy;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.SettingDescription;
import com.dalvinor.automecanica.data.remote.EquineServices;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import retrofit2.adapter.rxjava2.HttpException;

public class PrivacyPolicyPresenter implements PrivacyPolicyContract.Presenter {

    private PrivacyPolicyContract.View mView;
    private Context mContext;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public PrivacyPolicyPresenter(PrivacyPolicyContract.View mView, Context context) {
        this.mView = mView;
        this.mContext = context;
    }

    @Override
    public void getPrivacyPolicy() {

        mView.showProgressDialog();

        // Work runs on a new thread, and results come back on the Android main thread, where the
        // view calls are made.
        mCompositeDisposable.add(EquineServices.getServiceClient()
                .getPrivacyPolicy()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccess,this::onError));

    }

    @Override
    public void onDestroy() {
        // clear disposes every added subscription but leaves the set usable, so getPrivacyPolicy
        // still works afterwards.
        mCompositeDisposable.clear();
    }

    private void onSuccess(SettingDescription data) {

        mView.hideProgressDialog();

        mView.showData(data.getDescription());

    }

    private void onError(Throwable e) {

        mView.hideProgressDialog();

        if (e != null) {

            // HTTP status errors use the server's message, an IOException means a network failure,
            // and anything else gets the generic text.
            if (e instanceof HttpException) {
                mView.showErrorAlert(EquineServices.attendError((HttpException) e).getError());
            } else {
                if (e instanceof IOException) {
                    mView.showErrorAlert(mContext.getString(R.string.error_internet));
                } else {
                    mView.showErrorAlert(mContext.getString(R.string.error_generic));
                }
            }

        }

    }

}
