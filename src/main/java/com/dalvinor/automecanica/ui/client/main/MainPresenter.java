/*
 * Drives the client main screen: it loads and caches categories, shows one randomly chosen
 * advertisement for a location, logs the user out and polls notification badge counts. Each remote
 * call runs on a new thread and reports back on the main thread through MainContract.View. The
 * badge poll keeps two Disposables, which getNotificationBadge, pauseTimer and onDestroy dispose.
 * onDestroy also drops the view and context so that late badge responses are skipped.
 */
package com.dalvinor.automecanica.ui.client.main;

import android.content.Context;
import android.location.Location;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.AdvertisingPopOver;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.AdvertisingRequest;
import com.dalvinor.automecanica.data.remote.requests.LogoutRequest;
import com.dalvinor.automecanica.data.remote.requests.ResetBadgeRequest;
import com.dalvinor.automecanica.data.remote.response.AdvertisingResponse;
import com.dalvinor.automecanica.data.remote.response.CategoryResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.adapter.rxjava2.HttpException;

public class MainPresenter implements MainContract.Presenter {


    private Context mContext;
    private MainContract.View mView;
    private Disposable mTimerGetBadges;
    private Disposable mGetBadges;
    private final CompositeDisposable mRequests = new CompositeDisposable();
    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

    public MainPresenter(MainContract.View mView, Context mContext) {
        this.mView = mView;
        this.mContext = mContext;
    }

    @Override
    public void getCategory() {

        // The cache is used only when it holds more than one entry, and a list stored by onSuccess
        // always has at least two because of the inserted entry.
        if ((categories != null) && (categories.size() > 1)) {
            mView.showCategory(categories);
        } else {
            mView.showProgressDialog();
            mRequests.add(EquineServices.getServiceClient().getCategories(1)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapIterable(categoryResponse -> categoryResponse)
                    .map(categoryResponse -> getCategory(categoryResponse))
                    .toList()
                    .subscribe(category -> onSuccess(category), throwable -> onError(throwable)));
        }
    }

    @Override
    public void getAdvertising(Location currentLocation) {

        // Latitude and longitude are sent in their decimal text form.
        mRequests.add(EquineServices.getServiceClient().getAdvertisingPopOver(new AdvertisingRequest()
                .setLatitude(currentLocation.getLatitude() + "")
                .setLongitude(currentLocation.getLongitude() + ""))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(advertisingResponses -> advertisingResponses)
                .map(advertisingResponse -> getAdvertising(advertisingResponse))
                .toList()
                .subscribe(advertisingPopOvers -> onSuccessAdvertising(advertisingPopOvers), throwable -> onErrorAdvertising(throwable)));
    }


    /**
     * Advertising failures are ignored, so neither a popup nor an alert appears.
     */
    private void onErrorAdvertising(Throwable throwable) {
    }

    private void onSuccessAdvertising(List<AdvertisingPopOver> advertisingPopOvers) {
        List<AdvertisingPopOver> ads = filterAds(advertisingPopOvers);
        if ((ads == null) || (ads.isEmpty())) {
            return;
        }
        // A uniform random pick: with two remaining ads, nextInt(2) returns 0 or 1, and that ad is
        // shown.
        Random random = new Random();
        int randomAd = random.nextInt(ads.size());
        AdvertisingPopOver ad = ads.get(randomAd);
        mView.showAdvertising(ad);
    }

    private List<AdvertisingPopOver> filterAds(List<AdvertisingPopOver> ads) {
        List<AdvertisingPopOver> filterAds = new ArrayList<>();
        if (ads != null) {
            for (AdvertisingPopOver ad : ads) {
                // Ads whose type is "provider", in any letter case, are dropped; for example,
                // three ads with one of type "Provider" leave two.
                if (!ad.getType().equalsIgnoreCase("provider")) {
                    filterAds.add(ad);
                }
            }
        }
        return filterAds;
    }

    private AdvertisingPopOver getAdvertising(AdvertisingResponse response) {
        return new AdvertisingPopOver(response);
    }

    private void onSuccess(List<Category> category) {
        if (category == null) {
            category = new ArrayList<>();
        }
        category.add(Math.min(1, category.size()), new Category().setName("Todos").setId("0"));
        mView.hideProgressDialog();
        mView.showCategory(category);
        // The list is stored only after it is shown, so the next getCategory call serves it
        // without a request.
        this.categories = category;
    }

    private void onError(Throwable throwable) {
        mView.hideProgressDialog();
        if (throwable != null) {
            if (throwable instanceof HttpException) {
                mView.showErrorAlert(EquineServices.attendError((HttpException) throwable).getError());
            } else if (throwable instanceof IOException) {
                //Network Problem
                mView.showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }

    private Category getCategory(CategoryResponse response) {
        return new Category(response);
    }

    @Override
    public void logout() {

        mView.showProgressDialog();
        final LogoutRequest logout = new LogoutRequest();
        UserClient user = AppPreference.getUser(mContext);
        logout.setAccess_token(user.getAccessToken());
        logout.setUser_id(user.getId() + "");
        // This stored token is overwritten by the Firebase instance token below before the request
        // is sent.
        logout.setDevice_token(AppPreference.getDeviceToken(mContext));
        // The logout request is sent only from this success listener, once the current instance
        // token is known.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            logout.setDevice_token(instanceIdResult.getToken());
            mRequests.add(EquineServices.getServiceClientEquine().logout(logout)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(jsonObject -> onSuccess(jsonObject),
                            throwable -> onErrorLogout(throwable),
                            () -> onFinishedLogout()));
        });


    }

    /**
     * Stored user data is deleted only in the completion callback, not when the request errors.
     */
    private void onFinishedLogout() {
        AppPreference.deleteUserData(mContext);
    }

    private void onSuccess(JSONObject jsonObject) {
        mView.hideProgressDialog();
        mView.onSuccessLogout();
    }

    /**
     * An error still reports a successful logout to the view, so the screen moves on either way.
     */
    private void onErrorLogout(Throwable throwable) {
        mView.hideProgressDialog();
        mView.onSuccessLogout();
    }

    @Override
    public void getNotificationBadge() {

        // Used with TimeUnit.SECONDS below, so the poll period is 10 seconds.
        final long TIME_MILISECONST_GETNOTIFICATION = 10;

        // Any existing timer and request are disposed first so repeated calls do not stack
        // parallel polls.
        if (mTimerGetBadges != null)
            mTimerGetBadges.dispose();

        if (mGetBadges != null)
            mGetBadges.dispose();

        // The token is read once here, and every poll reuses it until getNotificationBadge runs
        // again.
        String token = AppPreference.getUser(mContext).getAccessToken();

        if (token==null || token.isEmpty())
            return;

        // Poll the badge counters periodically
        mTimerGetBadges =
                Observable.interval(0, TIME_MILISECONST_GETNOTIFICATION, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> {
                            // Ticks come from interval(0, ...), so the first request starts at
                            // once and the next ones every 10 seconds; each tick stores its new
                            // request in mGetBadges.
                            mGetBadges =
                                    EquineServices.getServiceClientV2().getNotificationBadges(token)
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(notificationBadgeResponse -> {
                                                // mView is null after onDestroy, so a response that
                                                // arrives later is dropped.
                                                if (mView == null)
                                                    return;

                                                mView.showBadges(notificationBadgeResponse);

                                            }, throwable -> {

                                            });
                        });
    }

    @Override
    public void resetNotification(String type) {


        // Each guard returns silently: with no context after onDestroy, no stored user or no
        // access token, no request is sent.
        if (mContext == null) return;


        UserClient userClient = AppPreference.getUser(mContext);

        if (userClient == null) return;

        String token = userClient.getAccessToken();

        if (token==null || token.isEmpty())
            return;

        ResetBadgeRequest resetBadgeRequest = new ResetBadgeRequest();
        resetBadgeRequest.setAccessToken(token);
        // Only the given type is reset, sent as a one-element items array with resetAll false.
        resetBadgeRequest.setResetAll(false);
        resetBadgeRequest.setItems(new String[]{type});
        mRequests.add(EquineServices.getServiceClientV2().resetNotificationBadges(resetBadgeRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notificationBadgeResponse -> {
                    // The reset response refreshes the badges on the view, and reset errors are
                    // ignored.
                    mView.showBadges(notificationBadgeResponse);
                }, throwable -> {

                }));
    }

    @Override
    public void onDestroy() {
        // Dropping the view and context makes the badge callback and resetNotification return
        // early once the screen is gone.
        mView = null;
        mContext = null;

        mRequests.dispose();

        if (mTimerGetBadges != null)
            mTimerGetBadges.dispose();

        if (mGetBadges != null)
            mGetBadges.dispose();
    }

    @Override
    public void pauseTimer() {

        // Stops polling without releasing the view; getNotificationBadge must be called again to
        // restart it.
        if (mTimerGetBadges != null)
            mTimerGetBadges.dispose();

        if (mGetBadges != null)
            mGetBadges.dispose();
    }
}
