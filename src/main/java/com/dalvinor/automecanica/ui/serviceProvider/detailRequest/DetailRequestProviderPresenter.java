/*
 * Sends save or unsave calls for a request on behalf of the stored provider and reports the
 * outcome to the view. Each call first shows progress, runs the network request on a new thread
 * and handles the result on the main thread. There progress is hidden, and then either a success
 * callback or an error alert follows.
 */
package com.dalvinor.automecanica.ui.serviceProvider.detailRequest;

import android.content.Context;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.PostSaveRemoveRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.adapter.rxjava2.HttpException;

public class DetailRequestProviderPresenter implements DetailRequestProviderContract.Presenter {

    private Context mContext;
    private DetailRequestProviderContract.View mView;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public DetailRequestProviderPresenter(DetailRequestProviderContract.View mView, Context mContext) {
        this.mView = mView;
        this.mContext = mContext;
    }

    @Override
    public void getData(RequestService requestService) {
    }

    @Override
    public void savePost(RequestService requestService) {
        mView.showProgressDialog();
        // The provider comes from saved preferences; both ids are sent as text inside
        // PostSaveRemoveRequest.
        UserProvider provider = AppPreference.getUserProvider(mContext);
        mCompositeDisposable.add(EquineServices.getServiceClientEquine().savePost(new PostSaveRemoveRequest("" + requestService.getId(), "" + provider.getId()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        responseAuth -> onSuccess(responseAuth, requestService),
                        throwable -> onError(throwable)
                ));
    }

    @Override
    public void removePost(RequestService requestService) {
        mView.showProgressDialog();
        UserProvider provider = AppPreference.getUserProvider(mContext);
        // Mirrors savePost, differing only in the endpoint called.
        mCompositeDisposable.add(EquineServices.getServiceClientEquine().removePost(new PostSaveRemoveRequest("" + requestService.getId(), "" + provider.getId()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        responseAuth -> onSuccess(responseAuth, requestService),
                        throwable -> onError(throwable)
                ));
    }

    @Override
    public void onDestroy() {
        mCompositeDisposable.clear();
    }

    private void onSuccess(JSONObject response, RequestService post) {
        mView.hideProgressDialog();
        // The flag still holds its value from before the call, because the view flips it only in
        // its callbacks, so a saved post means this was the remove call.
        if (post.isSaved()) {
            mView.onSuccessRemove();
        } else {
            mView.onSuccessSave();
        }
    }

    private void onError(Throwable throwable) {
        mView.hideProgressDialog();
        // A null throwable only hides the progress dialog, with no alert.
        if (throwable != null) {
            // The 404 message is matched before the HttpException check, so a 404 shows the
            // generic error instead of the server's parsed message.
            if ("HTTP 404 Not Found".equalsIgnoreCase(throwable.getMessage())) {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            } else if (throwable instanceof HttpException)
                mView.showErrorAlert(EquineServices.attendError((HttpException) throwable).getError());
            else if (throwable instanceof IOException)
                mView.showErrorAlert(mContext.getString(R.string.error_internet));
            else
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
        }
    }
}
