/*
 * Loads data for the provider main screen with RxJava, subscribing on new threads and handing
 * results to the view on the main thread. Categories are fetched once and then cached in two
 * lists, the full one and one for posted jobs, and later calls replay the cache after a short
 * delay. Notification badges are polled on a 15-second timer held in two disposables, which
 * getNotificationBadge, pauseTimer and onDestroy all cancel. onDestroy clears the view and
 * context, and every callback that touches the view checks it for null, so late responses are
 * dropped.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.AdvertisingPopOver;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.AdvertisingRequest;
import com.dalvinor.automecanica.data.remote.requests.LogoutRequest;
import com.dalvinor.automecanica.data.remote.requests.ResetBadgeRequest;
import com.dalvinor.automecanica.data.remote.response.AdvertisingResponse;
import com.dalvinor.automecanica.data.remote.response.CategoryResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.adapter.rxjava2.HttpException;

public class MainProviderPresenter implements MainProviderContract.Presenter {
    private MainProviderContract.View mView;
    private Context mContext;
    /**
     * Ticks of the badge polling timer; disposing it stops further polls.
     */
    private Disposable mTimerGetBadges;
    /**
     * The badge request started by the most recent tick.
     */
    private Disposable mGetBadges;
    private List<Category> categories;
    /**
     * The same cache without categories whose id is "9"; shown when the view's filter is not
     * PROVIDER.
     */
    private List<Category> categoriesPostedJob;

    /**
     * The context supplies string resources and stored preferences; both it and the view are
     * cleared in onDestroy.
     */
    public MainProviderPresenter(MainProviderContract.View view,
                                 Context context) {
        this.mView = view;
        this.mContext = context;
    }

    @Override
    public void getCategory() {
        // With a cached list no request is made: the list is posted to the view after 500 ms on
        // this thread's Handler, and the progress dialog is hidden at that point.
        if (categories != null && !categories.isEmpty()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mView == null) return;
                    if (mView.getFilterProvider() == EquineServices.FilterProvider.PROVIDER)
                        mView.showCategory(categories);
                    else
                        mView.showCategory(categoriesPostedJob);

                    mView.hideProgressDialog();
                }
            }, 500);
        } else {
            // Otherwise categories are fetched with argument 1, each response is mapped to a
            // Category, and the results are collected into one list for onSuccess; any failure
            // goes to onError.
            mView.showProgressDialog();
            EquineServices.getServiceClient()
                    .getCategories(1)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapIterable(list -> list)
                    .map(response -> getCategory(response))
                    .toList()
                    .subscribe(this::onSuccess
                            , this::onError);
        }
    }

    @Override
    public void getAdvertising(Location location) {
        // Sends the coordinates as strings built from the doubles, turns each response into an
        // AdvertisingPopOver and passes the collected list to onSuccessAdvertising.
        EquineServices.getServiceClient()
                .getAdvertisingPopOver(new AdvertisingRequest()
                        .setLatitude("" + location.getLatitude())
                        .setLongitude("" + location.getLongitude()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(list -> list)
                .map(response -> getAdvertising(response))
                .toList()
                .subscribe(this::onSuccessAdvertising, this::onErrorAdvertising);
    }

    /**
     * Failures are ignored, so no advertising is shown.
     */
    private void onErrorAdvertising(Throwable throwable) {
    }

    private void onSuccessAdvertising(List<AdvertisingPopOver> adsList) {
        // Picks one ad at random from those left after filtering; for example, with three ads
        // nextInt(3) gives index 0, 1 or 2. With none left nothing is shown.
        List<AdvertisingPopOver> ads = filterAds(adsList);
        if (ads != null && !ads.isEmpty()) {
            int index = new Random().nextInt(ads.size());
            AdvertisingPopOver ad = ads.get(index);
            if (mView == null) return;
            mView.showAdvertising(ad);
        }
    }

    /**
     * Keeps ads whose type is not "owner" in any letter case; a null list gives an empty one, so
     * the caller never receives null.
     */
    private List<AdvertisingPopOver> filterAds(List<AdvertisingPopOver> adsList) {
        List<AdvertisingPopOver> ads = new ArrayList<>();
        if (adsList != null)
            for (AdvertisingPopOver ad : adsList) {
                if (!ad.getType().equalsIgnoreCase("owner"))
                    ads.add(ad);
            }

        return ads;
    }

    private AdvertisingPopOver getAdvertising(AdvertisingResponse advertisingResponse) {
        return new AdvertisingPopOver(advertisingResponse);
    }

    private void onSuccess(List<Category> response) {
        if (response == null)
            response = new ArrayList<>();

        response.add(Math.min(1, response.size()), new Category()
                .setName("Todos")
                .setId("0"));

        this.categories = response;
        categoriesPostedJob = new ArrayList<>();
        for (Category category : response) {
            if (!category.getId().equalsIgnoreCase("9"))
                categoriesPostedJob.add(category);
        }

        // The caches are filled before this check, so a response arriving after onDestroy still
        // updates them.
        if (mView == null) return;
        mView.hideProgressDialog();
        if (mView.getFilterProvider() == EquineServices.FilterProvider.PROVIDER)
            mView.showCategory(response);
        else
            mView.showCategory(categoriesPostedJob);
    }

    private void onError(Throwable error) {
        if (mView == null) return;
        mView.hideProgressDialog();
        // A null error only hides the dialog. An HttpException shows the server's error text from
        // attendError, an IOException shows the no-internet message, and anything else shows the
        // generic one.
        if (error != null)
            if (error instanceof HttpException)
                mView.showErrorAlert(EquineServices.attendError((HttpException) error).getError());
            else if (error instanceof IOException)
                mView.showErrorAlert(mContext.getString(R.string.error_internet));
            else
                mView.showErrorAlert(mContext.getString(R.string.error_generic));

    }

    /**
     * Mapping step of the category stream; overloads the public getCategory().
     */
    private Category getCategory(CategoryResponse categoryResponse) {
        return new Category(categoryResponse);
    }

    @Override
    public void logout() {
        mView.showProgressDialog();

        // Builds the request from the stored provider's token and id plus the device token.
        LogoutRequest logoutRequest = new LogoutRequest();
        UserProvider userProvider = AppPreference.getUserProvider(mContext);
        logoutRequest.setAccess_token(userProvider.getAccessToken());
        logoutRequest.setUser_id("" + userProvider.getId());
        logoutRequest.setDevice_token(AppPreference
                .getDeviceToken(mContext));

        // Uses the getServiceClientEquine client, unlike the other calls; the JSONObject result
        // selects the onSuccess(JSONObject) overload.
        EquineServices.getServiceClientEquine()
                .logout(logoutRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSuccess
                        , this::onErrorLogout);
    }

    private void onSuccess(JSONObject logoutResponse) {
        if (mView == null) return;
        mView.hideProgressDialog();
        mView.onSuccessLogout();
    }

    /**
     * A failed logout ends like a successful one: the view still gets onSuccessLogout, so it goes
     * on with its logout handling either way.
     */
    private void onErrorLogout(Throwable throwable) {
        if (mView == null) return;
        mView.hideProgressDialog();
        mView.onSuccessLogout();
    }

    @Override
    public void getNotificationBadge() {
        // Cancels any running timer and pending request first, so repeated calls keep a single
        // polling loop.
        if (mTimerGetBadges != null)
            mTimerGetBadges.dispose();

        if (mGetBadges != null)
            mGetBadges.dispose();

        String accessToken = AppPreference.getUserProvider(mContext)
                .getAccessToken();
        // Without a token no polling starts, and the earlier loop stays cancelled.
        if (accessToken == null || accessToken.isEmpty())
            return;


        // The first tick fires at once and then every 15 seconds, at 0 s, 15 s, 30 s and so on;
        // each tick starts a new badge request and stores its disposable in mGetBadges.
        mTimerGetBadges = Observable.interval(0, 15, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    mGetBadges = EquineServices.getServiceClientV2()
                            .getNotificationBadges(accessToken)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(response -> {
                                        if (mView == null) return;
                                        mView.showBadges(response);
                                    }
                                    , throwable -> {
                                    }); // do nothing
                });
    }

    @Override
    public void resetNotification(String section) {
        // Returns quietly when the presenter is destroyed, no user is stored or the token is
        // empty.
        if (mContext == null)
            return;

        UserClient userProvider = AppPreference.getUserProvider(mContext);
        if (userProvider == null)
            return;

        String accessToken = userProvider.getAccessToken();
        if (accessToken == null || accessToken.isEmpty())
            return;

        // Asks the server to clear only the given section, not every badge; the counts it returns
        // are shown as the new badges.
        ResetBadgeRequest resetBadgeRequest = new ResetBadgeRequest();
        resetBadgeRequest.setAccessToken(accessToken);
        resetBadgeRequest.setResetAll(false);
        resetBadgeRequest.setItems(new String[]{section});
        EquineServices.getServiceClientV2()
                .resetNotificationBadges(resetBadgeRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            if (mView == null) return;
                            mView.showBadges(response);
                        }
                        , throwable -> {
                        }); // do nothing
    }

    @Override
    public void onDestroy() {
        // The view and context are cleared before the badge streams are cancelled, so any callback
        // already queued finds no view.
        mView = null;
        mContext = null;

        if (mTimerGetBadges != null)
            mTimerGetBadges.dispose();

        if (mGetBadges != null)
            mGetBadges.dispose();
    }

    @Override
    public void pauseTimer() {
        // Stops polling but keeps the view; calling getNotificationBadge again restarts it.
        if (mTimerGetBadges != null)
            mTimerGetBadges.dispose();

        if (mGetBadges != null)
            mGetBadges.dispose();
    }
}
