/*
 * Fetches the chat provider's profile and hands the first match to the view, so the toolbar can
 * link to it. The request starts in the constructor, before startView supplies the view. Results
 * are observed on the main thread, so they arrive only after the caller's current main-thread
 * work, by which time ChatActivity has called startView. onDestroy clears the view and disposes
 * the request.
 */
package com.dalvinor.automecanica.ui.chat;

import android.content.Context;

import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.ServiceProviderRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ChatPresenter implements ChatContract.Presenter {

    private Context mContext;
    private ChatContract.View mView;
    private Disposable mDisposable;

    private int mProviderId;
    private int userId;

    public ChatPresenter(Context context, Integer providerId) {
        mContext = context;
        mProviderId = providerId;
        // Uses the regular user's id when one is stored, and otherwise the provider account's id.
        userId = (AppPreference.getUser(mContext) != null) ? AppPreference.getUser(mContext).getId() : AppPreference.getUserProvider(mContext).getId();

        getProviderProfile();
    }

    private void getProviderProfile() {
        ServiceProviderRequest request = new ServiceProviderRequest();
        request.setUserId(userId);
        request.setService_provider_id(mProviderId);
        // The network request is made only for a regular user; with a provider account the toolbar
        // gets no profile link.
        if (AppPreference.getUser(mContext) != null) {
            request.setAccessToken(AppPreference.getUser(mContext).getAccessToken());
            mDisposable = EquineServices.getServiceClient().getServiceProviders(request)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapIterable(list-> list)
                    .map(ServiceProvider::new)
                    .toList()
                    .subscribe(list-> {
                        if(!list.isEmpty()){
                            mView.loadProviderProfile(list.get(0));
                        }
                    }, throwable -> {
                        // Profile link is optional; a failed request leaves the toolbar inactive
                    });
        }else{
            AppPreference.getUserProvider(mContext).getAccessToken();
        }
    }

    @Override
    public void startView(ChatContract.View mView) {
        this.mView = mView;
    }

    @Override
    public void onDestroy() {
        // Dropping the view and disposing the request together means a late response cannot reach
        // a destroyed activity.
        if (mView != null) {
            mView = null;
        }

        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
