/*
 * Fetches the banner list, filters it with MapClientPresenter.filterAds and cycles the result
 * through the view on a Timer. The fetch subscription sits in mCompositeSubscriptions and the
 * Timer in mTimerBanner, and cancelTimer stops both.
 */
package com.dalvinor.automecanica.ui.client.main.list;

import android.content.Context;

import com.dalvinor.automecanica.data.entity.AdvertisingBanner;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.ui.client.main.map.MapClientPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Loads the advertising banners for this user's audience and rotates them every 10 s (the banner half
 * of MapClientPresenter, whose filterAds it shares).
 * showAdvertising is called from the Timer thread; the view moves to the UI thread itself.
 */
public class ListPresenter implements ListContract.Presenter {

    private CompositeDisposable mCompositeSubscriptions = new CompositeDisposable();
    private ListContract.View mView;
    private Context mContext;
    private Timer mTimerBanner;
    /**
     * Index of the next banner to show; it is not reset when a new list arrives, so the task wraps
     * it to 0 once it reaches the list size.
     */
    private int position = 0;

    public ListPresenter(ListContract.View mView, Context context) {
        this.mView = mView;
        this.mContext = context;
    }

    @Override
    public void getAdsBanner() {
        // A failed fetch is ignored: no banner is shown and no timer starts.
        Disposable disposable = EquineServices.getServiceClient().getAdvertisingBanner()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(x -> x)
                .map(response -> new AdvertisingBanner(response))
                .toList()
                .subscribe(this::onSuccessBanner, error -> { });
        mCompositeSubscriptions.add(disposable);
    }

    private void onSuccessBanner(List<AdvertisingBanner> allAds) {
        List<AdvertisingBanner> lstAds = MapClientPresenter.filterAds(mContext, allAds);
        // An empty or null filtered list returns before the cancel below, so any running rotation
        // goes on.
        if (lstAds == null || lstAds.isEmpty()) {
            return;
        }
        // A previous timer is cancelled first so two rotations never run at once.
        if (mTimerBanner != null) {
            mTimerBanner.cancel();
        }
        mTimerBanner = new Timer();
        mTimerBanner.schedule(new TimerTask() {
            @Override
            public void run() {
                // With 3 banners, runs show indexes 0, 1, 2, then position 3 wraps back to 0.
                if (position >= lstAds.size()) {
                    position = 0;
                }
                mView.showAdvertising(lstAds.get(position));
                position++;
            }
        }, 1, 10000);
    }

    public void cancelTimer() {
        if (mTimerBanner != null) {
            mTimerBanner.cancel();
            mTimerBanner = null;
        }
        mCompositeSubscriptions.clear();
    }
}
