/*
 * Loads service providers around a location from the remote service, turns each response into a
 * ServiceProvider, drops those whose categories contain a Category with id "9", and hands the list
 * to the view. Every request is built the same way: coordinates, user id, access token and an
 * optional category. A first-page load and a next-page load share the page counter, while the
 * keyword search keeps a single request of its own and cancels the previous one. Results and
 * errors reach the view on the main thread, and onDestroy cancels whatever is still pending.
 */
package com.dalvinor.automecanica.ui.client.main.home.categoryList;

import android.content.Context;
import android.location.Location;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.ServiceProviderRequest;
import com.dalvinor.automecanica.data.remote.response.ServiceProviderResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava2.HttpException;

/**
 * Presenter ServiceProvider Api
 * */
public class CategoryListPresenter implements CategoryListContract.Presenter {

    /**
     * Set to null by onDestroy, so any view call made after that point would fail.
     */
    private CategoryListContract.View mView;
    private Context mContext;
    /**
     * Read once at construction. It comes from the client user when one is stored, otherwise from
     * the provider profile.
     */
    private int userId;

    /**
     * Holds the paged requests so that onDestroy can cancel them together. The keyword search is
     * kept apart in disposable.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Next page to request. The first-page load resets it to 1, and each successful paged response
     * advances it, so a failed request leaves it unchanged and a retry asks for the same page.
     */
    private int page = 1;
    /**
     * Only the latest keyword search is kept here, so starting a new search cancels the one before
     * it.
     */
    private Disposable disposable;

    public CategoryListPresenter(CategoryListContract.View view, Context context) {
        mView = view;
        mContext = context;
        mCompositeDisposable = new CompositeDisposable();
        userId = AppPreference.getUser(context) != null ? AppPreference.getUser(context).getId() : AppPreference.getUserProvider(context).getId();
    }

    /**
     * Dispose the Disposables from RxJava2 and release the view and context
     */
    @Override
    public void onDestroy() {
        if (mView != null) {
            mView = null;
        }
        if (mContext != null) {
            mContext = null;
        }
        // Disposing cancels the requests still in flight, so their callbacks never run against the
        // view that has just been released.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Starts a paged listing over from page 1 and replaces whatever the view is showing.
     */
    @Override
    public void getServiceProviders(Category category, Location mLocationMap, Double radius) {
        // Because the counter was just reset, the ternary below always yields false, so the view
        // shows the first-load indicator.
        this.page = 1;
        mView.showProgressBar(true, (page == 1) ? false : true);
        // A Location with no fix has latitude and longitude 0.0, so a null location sends
        // coordinates 0,0.
        mLocationMap = mLocationMap == null ?  new Location("") : mLocationMap;
        ServiceProviderRequest request = new ServiceProviderRequest();
        // Coordinates are sent as strings; for example, 40.5 becomes "40.5".
        request.setLatitude(mLocationMap.getLatitude() + "").setLongitude(mLocationMap.getLongitude() + "").setRadius(radius+"");
        request.setPage(page);
        request.setUserId(userId);
        request.setAccessToken(AppPreference.getUser(mContext)!= null?AppPreference.getUser(mContext).getAccessToken():AppPreference.getUserProvider(mContext).getAccessToken());

        if(category!=null){
            // A category id of "0" leaves categoryId unset, so every category is returned.
            if(!category.getId().equalsIgnoreCase("0")){
               request.setCategoryId(category.getId());
            }
        }

        // flatMapIterable splits the response list into items, map converts each one, and toList
        // gathers them back into a single list. The network call runs on a new thread, while
        // conversion and the callbacks run on the main thread.
        Disposable Disposable = EquineServices.getServiceClient()
                .getServiceProviders(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(list -> list)
                .map(response -> getServiceProviders(response))
                .toList()
                .subscribe(serviceProviders -> {
                    onSuccess(serviceProviders, page == 1);
                    // Runs after the list is shown, so a following getNextPageServiceProviders
                    // call asks for page 2.
                    page++;
                }, throwable -> onError(throwable));
        mCompositeDisposable.add(Disposable);

    }

    /**
     * Keyword search. The page argument shadows the field and only decides whether results replace
     * the list. The request carries the radius and keyword but no page. page must be non-null,
     * because comparing it with 1 unboxes it.
     */
    @Override
    public void getServiceProviders(Category category, Location mLocationMap, Double radius, Integer page, String keyword) {
        mView.showProgressBar(true, (page == 1) ? false : true);
        mLocationMap = mLocationMap == null ?  new Location("") : mLocationMap;
        ServiceProviderRequest request = new ServiceProviderRequest();
        request.setLatitude(mLocationMap.getLatitude() + "").setLongitude(mLocationMap.getLongitude() + "").setRadius(radius+"");
        request.setUserId(userId);
        request.setKeyword(keyword);
        request.setAccessToken(AppPreference.getUser(mContext)!= null?AppPreference.getUser(mContext).getAccessToken():AppPreference.getUserProvider(mContext).getAccessToken());

        if(category!=null){
            if(!category.getId().equalsIgnoreCase("0")){
                request.setCategoryId(category.getId());
            }
        }

        // Cancelling the previous search means that, with fast typing, only the response for the
        // newest text reaches the view.
        if(disposable != null) {
            disposable.dispose();
        }
        disposable = EquineServices.getServiceClient()
                .getServiceProviders(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(list -> list)
                .map(response -> getServiceProviders(response))
                .toList()
                .subscribe(serviceProviders -> {
                    onSuccess(serviceProviders, page == 1);
                }, throwable -> onError(throwable));
    }

    /**
     * Wraps a single raw response in the ServiceProvider entity.
     */
    private ServiceProvider getServiceProviders(ServiceProviderResponse response) {
        return new ServiceProvider(response);
    }

    /**
     * b is passed straight to the view as its replace-versus-append flag.
     */
    private void onSuccess(List<ServiceProvider> list, boolean b) {
        mView.showProgressBar(false, false);
        if (list != null) {
            List<ServiceProvider> mResult = new ArrayList<>();
            Category category = new Category();
            category.setId("9");
            for (ServiceProvider val: list) {
                // This filter keeps providers with an empty category list but drops those with a
                // null one. Whether a provider matches id "9" is decided by Category equality.
                if(val.getCategory() != null && !val.getCategory().contains(category)) {
                    mResult.add(val);
                }
            }
            mView.showServiceProviders(mResult, b);
        }
    }

    /**
     * Requests the page held in the page field and appends the results through showNextNearlyJobs.
     */
    @Override
    public void getNextPageServiceProviders(Category category, Location mLocationMap, Double radius) {
        mView.showProgressBar(true, true);
        mLocationMap = mLocationMap == null ?  new Location("") : mLocationMap;

        ServiceProviderRequest request = new ServiceProviderRequest();
        request.setLatitude(mLocationMap.getLatitude() + "").setLongitude(mLocationMap.getLongitude() + "").setRadius(radius+"");
        request.setPage(page);
        request.setUserId(userId);
        request.setAccessToken(AppPreference.getUser(mContext)!= null?AppPreference.getUser(mContext).getAccessToken():AppPreference.getUserProvider(mContext).getAccessToken());

        if(category!=null){
            if(!category.getId().equalsIgnoreCase("0")){
                request.setCategoryId(category.getId());
            }
        }

        Disposable Disposable = EquineServices.getServiceClient()
                .getServiceProviders(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(list -> list)
                .map(response -> getServiceProviders(response))
                .toList()
                .subscribe(nearlyJobs1 -> {
                    // The counter only advances on success; for example, after page 1 loads, this
                    // request asks for page 2 and moves the counter to 3.
                    page++;
                    this.mView.showProgressBar(false, true);
                    if (nearlyJobs1 != null) {
                        List<ServiceProvider> mResult = new ArrayList<>();
                        Category category2 = new Category();
                        category2.setId("9");
                        for (ServiceProvider val: nearlyJobs1) {
                            // Unlike onSuccess, this filter also drops providers with an empty
                            // category list.
                            if(val.getCategory() != null && !val.getCategory().isEmpty() && !val.getCategory().contains(category2)) {
                                mResult.add(val);
                            }
                        }
                        this.mView.showNextNearlyJobs(mResult);
                    }
                }, throwable -> onError(throwable));
        mCompositeDisposable.add(Disposable);

    }

    /**
     * Turns any failure into an alert.
     */
    private void onError(Throwable throwable) {
        // Both calls run because the failing request might have been a first load or a load-more,
        // and each one hides its own indicator.
        this.mView.showProgressBar(false, false);
        this.mView.showProgressBar(false, true);
        if (throwable != null) {
            if (throwable instanceof HttpException) {

                // For HTTP errors, the message comes from the error body parsed by
                // EquineServices.attendError. I/O failures show the connectivity message, and
                // anything else shows the generic one.
                this.mView.showErrorAlert(((EquineServices.attendError((HttpException) throwable)).getError()));
            } else if (throwable instanceof IOException) {
                this.mView.showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                this.mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }

}
