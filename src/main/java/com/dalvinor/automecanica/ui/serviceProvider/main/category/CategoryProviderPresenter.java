/*
 * Loads service providers and saved service requests near a location for a category screen, and
 * passes the results to the view. Each load builds a request from the location, radius and
 * category, then sends it through EquineServices. Each response entry is mapped to an entity on a
 * new thread, and the finished list is delivered on the main thread to onSuccess, onSuccessPost or
 * onError, which all hide the progress bar first. Provider loads are held in one disposable, so a
 * new load cancels the previous one. Saved-request loads build up in a composite, and onDestroy
 * drops the view and context and disposes both.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.category;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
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
import com.dalvinor.automecanica.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import retrofit2.adapter.rxjava2.HttpException;

public class CategoryProviderPresenter implements CategoryProviderContract.Presenter {

    private CategoryProviderContract.View mView;
    private Context mContext;
    /**
     * Holds only the latest provider search, so a new getServiceProviders call can cancel one
     * still in flight.
     */
    private Disposable disposable;
    /**
     * Collects saved-request subscriptions; later calls do not cancel them, only onDestroy does.
     */
    private CompositeDisposable mCompositeDisposable;

    public CategoryProviderPresenter(CategoryProviderContract.View view, Context context) {
        this.mView = view;
        this.mContext = context;
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void getServiceProviders(Category category, Location location, int radius, int type, String search) {

        // The second argument is true for every type except 1; what it changes is up to the view.
        mView.showProgressBar(true, type != 1);

        // With no location, a blank android Location is used, so the request carries its default
        // coordinates of 0.0 and 0.0 instead of failing.
        if (location == null) location = new Location("");

        ServiceProviderRequest serviceProviderRequest = new ServiceProviderRequest();
        // Coordinates and radius are sent as strings built by concatenation; for example, radius
        // 5000 becomes "5000" and latitude 10.5 becomes "10.5".
        serviceProviderRequest.setLatitude(location.getLatitude()+"")
                .setLongitude(location.getLongitude()+"")
                .setRadius(radius+"");

        serviceProviderRequest.setKeyword(search);

        // The user id is set only while a context is held; onDestroy sets it to null.
        if (mContext != null) {
            serviceProviderRequest.setUserId(Util.getUserId(mContext));

        }

        // Category id "0" leaves the category unset, so no category filter is sent; any other id
        // is sent as is.
        if (!category.getId().equalsIgnoreCase("0"))
            serviceProviderRequest.setCategoryId(category.getId());

        // The access token comes from the stored client user if one exists, otherwise from the
        // stored provider user.
        if (AppPreference.getUser(mContext) != null) {
            serviceProviderRequest.setAccessToken(AppPreference.getUser(mContext).getAccessToken());
        } else {
            serviceProviderRequest.setAccessToken(AppPreference.getUserProvider(mContext).getAccessToken());
        }


        // Cancels a provider search that is still running, so its late result cannot overwrite the
        // newer one.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();

        // Each entry becomes a ServiceProvider and toList gathers them, so onSuccess runs once per
        // call; an empty response gives an empty list.
        disposable = EquineServices.getServiceClient().getServiceProviders(serviceProviderRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(entries -> entries)
                .map(this::getServiceProviders)
                .toList()
                .subscribe(this::onSuccess, this::onError);


    }

    /**
     * Unlike getServiceProviders, this sends no user id, keyword or access token and does not
     * replace a missing location; search is read with isEmpty, so it must not be null.
     */
    public void getSavedRequest(Category category, Location location, int radius, String search) {

        mView.showProgressBar(true, false);

        final MyRequestServiceRequest myRequestServiceRequest = new MyRequestServiceRequest();

        myRequestServiceRequest.setLatitude(location.getLatitude()+"");
        myRequestServiceRequest.setLongitude(location.getLongitude()+"");
        myRequestServiceRequest.setRadius(radius+"");

        if (!category.getId().equalsIgnoreCase("0"))
            myRequestServiceRequest.setCategory_id(category.getId());

        // Filtering runs on the client after the full list arrives: an empty search keeps every
        // post, otherwise only posts whose description contains the search text, ignoring case;
        // for example, "Brake" matches "front brake pads".
        Disposable disposable = EquineServices.getServiceClientEquine().getPosts(myRequestServiceRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(entries -> entries)
                .filter(new AppendOnlyLinkedArrayList.NonThrowingPredicate<PostResponse>() {
                    @Override
                    public boolean test(PostResponse response) {
                        return (search.isEmpty() || response.getDescription().toLowerCase().contains(search.toLowerCase()));
                    }
                })
                .map(this::newRequest)
                .toList()
                .subscribe((requestList) -> onSuccessPost(category,requestList), this::onError);
        // Kept in the composite so onDestroy can cancel it; earlier saved-request calls are not
        // cancelled here.
        mCompositeDisposable.add(disposable);

    }

    /**
     * For category id "9" the list is shown as is; for any other category, requests whose category
     * id is "9" are removed first. A null list shows nothing, but the progress bar is still
     * hidden.
     */
    private void onSuccessPost(Category category,List<RequestService> list) {
        mView.showProgressBar(false, false);

        if(category.getId().equalsIgnoreCase("9")){
            mView.showSaveRequests(list);
        }else if(list!=null){
            List<RequestService> uptList = new ArrayList<>();
            for(RequestService rs:list){
                if(!rs.getCategory().getId().equalsIgnoreCase("9")){
                    uptList.add(rs);
                }
            }
            mView.showSaveRequests(uptList);
        }

    }
    private RequestService newRequest(final PostResponse response) {
        return new RequestService(response);
    }

    private ServiceProvider getServiceProviders(final ServiceProviderResponse response) {
        return new ServiceProvider(response);
    }

    // Catch server response.
    private void onSuccess(List<ServiceProvider> list) {
        mView.showProgressBar(false, false);

        // A null list leaves the view unchanged apart from the hidden progress bar.
        if (list != null) {
            mView.showServiceProviders(list);
        }
    }

    /**
     * HTTP errors show the server's own error text from EquineServices.attendError; an
     * IOException, such as a lost connection, shows the internet message; anything else shows the
     * generic message. A null error only hides the progress bar.
     */
    private void onError(Throwable error) {
        mView.showProgressBar(false, false);

        if (error != null) {

            if (error instanceof HttpException) {

                mView.showErrorAlert(EquineServices.attendError((HttpException) error).getError());

            } else if (error instanceof IOException) {

                mView.showErrorAlert(mContext.getString(R.string.error_internet));

            } else {

                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }

    // Returns the farthest of ten random points around the given one.
    public LatLng getRandomLocation(LatLng point, int radius) {

        List<LatLng> randomPoints = new ArrayList<>();
        List<Float> distances = new ArrayList<>();
        Location startPoint=new Location("");
        startPoint.setLatitude(point.latitude);
        startPoint.setLongitude(point.longitude);

        int base2  = 10;
        for(int i=0; i<base2;i++){
            Random random = new Random();
            // Converts the radius in metres to degrees at about 111000 metres per degree; for
            // example, radius 500 gives about 0.0045 degrees.
            double distance = radius / 111000f;
            // The square root of a uniform value spreads points evenly over the disc's area
            // instead of bunching them near the centre.
            double w = distance * Math.sqrt(random.nextDouble());
            double t = random.nextDouble() * 2 * Math.PI;
            double x = Math.cos(t) * w;
            double y = w * Math.sin(t);
            double newX = x + point.latitude;
            // The longitude offset is divided by the cosine of the latitude because a degree of
            // longitude shrinks away from the equator; at latitude 60 the offset doubles.
            LatLng newPoint = new LatLng(newX, y / Math.cos(Math.toRadians(point.latitude)) + point.longitude);
            randomPoints.add(newPoint);
            Location endPoint=new Location("");
            endPoint.setLatitude(newPoint.latitude);
            endPoint.setLongitude(newPoint.longitude);
            distances.add(endPoint.distanceTo(startPoint));
        }

        // randomPoints and distances share indexes because they are filled together; indexOf
        // returns the first of any equal maximum distances.
        int index = distances.indexOf(Collections.max(distances));
        return randomPoints.get(index);

    }

    /**
     * The view and context are dropped first, then both subscriptions are disposed, so pending
     * results never reach onSuccess, onSuccessPost or onError.
     */
    @Override
    public void onDestroy() {

        if (mContext != null) {
            mContext = null;
        }

        if (mView != null) {
            mView = null;
        }

        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }

        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }

}
