/*
 * Fetches pages of nearby job posts for the stored provider and hands them to the view.
 * getNearlyJobs resets the page counter to 1, while getNextPageNearlyJobs requests whatever the
 * counter holds. Both build the same request with the provider id and coordinates and show loading
 * during the call. On success they reverse the received list, advance the counter and pass the
 * list on; on failure they pass null. Because the counter moves only on success, a failed page is
 * requested again next time.
 */
package com.dalvinor.automecanica.ui.serviceProvider.nearlyjobs;

import android.content.Context;
import android.location.Location;

import com.dalvinor.automecanica.EquineApplication;
import com.dalvinor.automecanica.data.entity.UserProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.MyRequestServiceRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

public class NearlyJobsPresenter implements NearlyJobsContract.Presenter {
    private Context context;
    private NearlyJobsContract.View view;
    private CompositeDisposable compositeDisposable;
    /**
     * Number of the next page to request. It starts at 1 after getNearlyJobs and rises by one per
     * successful response, so after the first load it is 2 and the next-page call asks for page 2.
     */
    private int page;

    NearlyJobsPresenter(Context context, NearlyJobsContract.View view) {
        this.context = context;
        this.view = view;
        // startView does nothing here; the view is already stored above, so it can be used right
        // away.
        startView(view);
        this.compositeDisposable = new CompositeDisposable();

    }

    @Override
    public void startView(NearlyJobsContract.View mView) {

    }

    @Override
    public void onDestroy() {
        // Cancels all pending requests so their callbacks no longer reach the view.
        compositeDisposable.dispose();
    }

    public void getNearlyJobs() {
        page = 1;
        UserProvider userProvider = AppPreference.getUserProvider(context);
        MyRequestServiceRequest request = new MyRequestServiceRequest();
        // Without a stored provider the request carries only the page number, with no provider id
        // or coordinates.
        if (userProvider != null) {
            request.setService_provider_id("" + userProvider.getId());
            String latitude = null;
            String longitude = null;
            // Latitude and longitude are chosen independently, so one may come from the stored
            // provider and the other from the device. Where neither source has a value, that
            // coordinate is sent as null.
            Location location = EquineApplication.getInstance().getCurrentLocation();
            // Provider's stored coordinates take precedence over the device location
            latitude = userProvider.getLatitude() != null ? userProvider.getLatitude().toString() : location != null ? "" + location.getLatitude() : null;
            longitude = userProvider.getLongitude() != null ? userProvider.getLongitude().toString() : location != null ? "" + location.getLongitude() : null;
            request.setLatitude(latitude);
            request.setLongitude(longitude);
        }
        request.setPage(page);
        // Showing loading before the call makes the activity's progress bar visible, which blocks
        // further page requests until a callback hides it.
        view.showLoading(true);
        Disposable disposableRequest = EquineServices.getServiceClientEquine().getPosts(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postResponses -> {
                    // Collections.reverse mutates the received list in place, so each page reaches
                    // the view in the opposite of the server's order. Pages are reversed one at a
                    // time and appended in request order.
                    Collections.reverse(postResponses);
                    page++;
                    view.showLoading(false);
                    view.showNearlyJobs(postResponses);
                }, throwable -> {
                    view.showLoading(false);
                    view.showNearlyJobs(null);
                });
        compositeDisposable.add(disposableRequest);
    }

    public void getNextPageNearlyJobs() {
        UserProvider userProvider = AppPreference.getUserProvider(context);
        MyRequestServiceRequest request = new MyRequestServiceRequest();
        if (userProvider != null) {
            request.setService_provider_id("" + userProvider.getId());
            String latitude = null;
            String longitude = null;
            Location location = EquineApplication.getInstance().getCurrentLocation();
            // Provider's stored coordinates take precedence over the device location
            latitude = userProvider.getLatitude() != null ? userProvider.getLatitude().toString() : location != null ? "" + location.getLatitude() : null;
            longitude = userProvider.getLongitude() != null ? userProvider.getLongitude().toString() : location != null ? "" + location.getLongitude() : null;
            request.setLatitude(latitude);
            request.setLongitude(longitude);
        }
        // No reset here: the page requested is the counter left by the last successful response.
        request.setPage(page);
        view.showLoading(true);
        Disposable disposableRequest = EquineServices.getServiceClientEquine().getPosts(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(postResponses -> {
                    Collections.reverse(postResponses);
                    page++;
                    view.showLoading(false);
                    view.showNextNearlyJobs(postResponses);
                }, throwable -> {
                    view.showLoading(false);
                    // Null on failure makes the activity set noMorePages, so scrolling stops
                    // requesting pages until a full reload.
                    view.showNextNearlyJobs(null);
                });
        compositeDisposable.add(disposableRequest);
    }
}
