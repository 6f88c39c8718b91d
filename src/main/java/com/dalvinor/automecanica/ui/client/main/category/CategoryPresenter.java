/*
 * Loads service providers or posted requests for a category near a place through RxJava, running
 * each request on a new thread and delivering results to the view on the main thread. Each
 * response item is mapped to an entity, the items are collected into one list, and the list goes
 * to onSuccess or onSuccessPost, while any failure goes to the shared onError, which hides the
 * progress bars and picks a message. Provider searches share one Disposable that each new search
 * replaces, while saved-request loads collect in a CompositeDisposable; destroyActivity disposes
 * both.
 */
package com.dalvinor.automecanica.ui.client.main.category;

import android.content.Context;
import android.location.Location;

import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.MyRequestServiceRequest;
import com.dalvinor.automecanica.data.remote.requests.ServiceProviderRequest;
import com.dalvinor.automecanica.data.remote.response.PostResponse;
import com.dalvinor.automecanica.data.remote.response.ServiceProviderResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.adapter.rxjava2.HttpException;

public class CategoryPresenter implements CategoryContract.Presenter {

    /**
     * After destroyActivity disposes it, anything added is disposed at once, so the presenter is
     * not reused; the fragment creates a new one per view.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Holds only the latest provider search.
     */
    private Disposable disposable;
    private CategoryContract.View mView;
    private Context mContext;

    /**
     * Taken from the stored client user, or from the provider account when no client user is
     * stored.
     */
    private int userId;

    public CategoryPresenter(CategoryContract.View mView, Context context) {
        this.mView = mView;
        this.mContext = context;
        userId = (AppPreference.getUser(mContext) != null ? AppPreference.getUser(mContext) : AppPreference.getUserProvider(mContext)).getId();
    }

    @Override
    public void getServiceProviders(Category category, Location mLocationMap, int radius,Integer page,String searchWord) {

        // Page 1 uses the top bar and later pages the bottom one, e.g. page 2 passes bottom =
        // true.
        mView.showProgressBar(true,page != 1);

        // A missing place becomes a Location whose latitude and longitude are 0, so the request is
        // still sent with those coordinates.
        if (mLocationMap == null) {
            mLocationMap = new Location("");
        }

        ServiceProviderRequest serviceProviderRequest = new ServiceProviderRequest();
        // Numbers are sent as strings by concatenation, e.g. radius 50 becomes "50".
        serviceProviderRequest.setLatitude(mLocationMap.getLatitude() + "")
                .setLongitude(mLocationMap.getLongitude() + "")
                .setRadius(radius + "");
        serviceProviderRequest.setUserId(userId);
        serviceProviderRequest.setKeyword(searchWord);
        serviceProviderRequest.setAccessToken(AppPreference.getUser(mContext) != null ? AppPreference.getUser(mContext).getAccessToken() : AppPreference.getUserProvider(mContext).getAccessToken());

        // Category id "0" means no category filter, so the category field is left unset.
        if (!category.getId().equalsIgnoreCase("0")) {
            serviceProviderRequest.setCategoryId(category.getId());
        }
        // Cancels the previous search so a slower earlier response cannot overwrite newer results.
        if (disposable != null) {
            disposable.dispose();
        }
        // flatMapIterable emits each item of the response list, map turns it into a
        // ServiceProvider and toList gathers them again; an empty response gives an empty list,
        // which the view shows as its empty message.
        disposable = EquineServices.getServiceClient()
                .getServiceProviders(serviceProviderRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(list -> list)
                    .map(this::getServiceProviders)
                .toList()
                .subscribe(serviceProviderList -> {
                    // page == 1 is passed on as the view's clearList flag.
                    onSuccess(serviceProviderList,page == 1);
                }, throwable -> {
                    onError(throwable);
                });
    }

    private ServiceProvider getServiceProviders(ServiceProviderResponse response){
        return new ServiceProvider(response);
    }


    private void onSuccess(List<ServiceProvider> serviceProviders, boolean firtsPage) {

        // showProgressBar(false, false) hides both the top and bottom bars.
        mView.showProgressBar(false,false);
        mView.showServiceProviders(serviceProviders, firtsPage);
    }


    private void onError(Throwable throwable) {
        mView.showProgressBar(false, false);
        // A null throwable only hides the bar, with no alert.
        if (throwable != null) {
            if (throwable instanceof HttpException) {
                // HTTP errors show the message attendError reads from the server's response, I/O
                // failures a connection message, and anything else a generic one.
                mView.showErrorAlert(EquineServices.attendError((HttpException) throwable).getError());
            } else if (throwable instanceof IOException) {
                mView.showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }


    @Override
    public void getSavedRequest(Category category, Location mLocationMap, int radius) {
        // With no place, or one at latitude and longitude 0, nothing is requested and no progress
        // is shown.
        if (mLocationMap == null || (mLocationMap.getLatitude() == 0 && mLocationMap.getLongitude() == 0)) {
            return;
        }
        mView.showProgressBar(true,false);
        MyRequestServiceRequest serviceProviderRequest = new MyRequestServiceRequest();
        serviceProviderRequest.setLatitude(mLocationMap.getLatitude() + "");
        serviceProviderRequest.setLongitude(mLocationMap.getLongitude() + "");
        serviceProviderRequest.setRadius(radius + "");

        if (!category.getId().equalsIgnoreCase("0")) {
            serviceProviderRequest.setCategory_id(category.getId());
        }

        // Unlike provider searches, earlier saved-request loads are not cancelled, so several may
        // be in flight and each reports to the view.
        compositeDisposable.add(
                EquineServices.getServiceClientEquine()
                        .getPosts(serviceProviderRequest)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapIterable(list -> list)
                            .map(this::newRequest)
                        .toList()
                        .subscribe(requestServices -> {
                            onSuccessPost(category,requestServices);
                        }, throwable -> {
                            onError(throwable);
                        })
        );
    }

    private RequestService newRequest(PostResponse postRequest){
        return new RequestService(postRequest);
    }

    @Override
    public void destroyActivity() {
        // Disposing also stops any provider search still running through the single disposable
        // below.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private void onSuccessPost(Category category,List<RequestService> requestServices) {
        mView.showProgressBar(false,false);
        // Category "9" shows all results; for other categories every item whose own category id is
        // "9" is removed first, so each item must have a category.
        if (category.getId().equalsIgnoreCase("9")) {
            mView.showSaveRequests(requestServices);
        } else {
            if(requestServices!= null) {
                List<RequestService> requestServiceList = new ArrayList<>();
                for (RequestService item : requestServices) {
                    if (!item.getCategory().getId().equalsIgnoreCase("9")) {
                        requestServiceList.add(item);
                    }
                }
                mView.showSaveRequests(requestServiceList);
            }
        }
    }
}
