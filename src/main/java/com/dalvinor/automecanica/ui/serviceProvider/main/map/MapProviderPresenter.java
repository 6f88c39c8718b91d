/*
 * Loads service providers or saved service requests around a map location, builds a marker bitmap
 * for each, and reports results to the map view. Requests go through EquineServices on a new
 * thread, and results arrive on the main thread. Every load first clears mMapDisposable, so only
 * the latest load and the profile-picture downloads its markers started stay alive.
 * getCustomMarker returns an Observable that emits one bitmap: either the pin drawable's bitmap or
 * a profile picture drawn into the given pin layout. Device-token registration and view-added
 * subscriptions live in a separate composite, and onDestroy disposes both composites.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.gms.maps.model.LatLng;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.MyRequestServiceRequest;
import com.dalvinor.automecanica.data.remote.requests.PostContactRequest;
import com.dalvinor.automecanica.data.remote.requests.RegisterDeviceTokenRequest;
import com.dalvinor.automecanica.data.remote.requests.ServiceProviderRequest;
import com.dalvinor.automecanica.data.remote.response.PostResponse;
import com.dalvinor.automecanica.data.remote.response.ServiceProviderResponse;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import retrofit2.adapter.rxjava2.HttpException;

public class MapProviderPresenter implements MapProviderContract.Presenter {

    private MapProviderContract.View mView;
    private Context mContext;

    /**
     * Holds the device-token registration and any subscription passed to addSubscription; new map
     * loads do not cancel these.
     */
    private CompositeDisposable mCompositeSubscriptions;
    /**
     * Holds the current map load and the profile-picture downloads its markers start; clearing it
     * at the start of each load cancels all of them.
     */
    private CompositeDisposable mMapDisposable;

    /**
     * Provider ids whose contact post succeeded, so postProviderContact sends each id at most once
     * per presenter; failed posts are not added and can be retried.
     */
    private HashSet<String> mContactedCache = new HashSet<>();
    /**
     * Loaded once in the constructor and shared by every marker built from it.
     */
    private Drawable defaultDrawable;
    private Drawable eventDrawable;
    private Boolean isFirstTimeAdvertising = true;

    /**
     * Lets other code add subscriptions that the next map load or onDestroy will cancel.
     */
    public CompositeDisposable getMapDisposable() {
        return mMapDisposable;
    }

    public MapProviderPresenter(MapProviderContract.View view, Context context) {
        this.mView = view;
        this.mContext = context;
        mCompositeSubscriptions = new CompositeDisposable();
        mMapDisposable = new CompositeDisposable();
        defaultDrawable = mContext.getResources().getDrawable(R.drawable.ic_pin_provider);
        eventDrawable = mContext.getResources().getDrawable(R.drawable.ic_pin_clinic);
    }

    private ServiceProvider getServiceProviders(final ServiceProviderResponse response) {
        return new ServiceProvider(response);
    }

    // Catch server response.
    private void onSuccess(List<ServiceProvider> list) {
        mView.hideProgressDialog();
        // A null or empty result stops the pin loader and clears the cluster, so pins from an
        // earlier load do not stay on the map.
        if (list != null && !list.isEmpty()) {
            mView.showServiceProviders(list);
        } else {
            mView.stopPinLoading();
            mView.clearCluster();
        }
    }

    /**
     * HTTP errors are only logged with the server's error text, and the user sees the generic
     * message as for unknown errors; an IOException shows the internet message.
     */
    private void onError(Throwable error) {
        mView.hideProgressDialog();

        if (error != null) {

            if (error instanceof HttpException) {
                Log.d("ERROR", "Map Provider: " + EquineServices.attendError((HttpException) error).getError());
                mView.showErrorAlert(mContext.getString(R.string.error_generic));

            } else if (error instanceof IOException) {
                mView.showErrorAlert(mContext.getString(R.string.error_internet));

            } else {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }

        }
    }

    @Override
    public void addSubscription(Disposable subscription) {
        this.mCompositeSubscriptions.add(subscription);
    }

    @Override
    public Observable<Bitmap> getCustomMarker(View parentView, ServiceProvider serviceProvider) {
        // Providers always start from the default pin; getBitmapColorFromDrawable decides whether
        // a profile picture replaces it.
        int color = Color.parseColor("#C32254");

        return getBitmapColorFromDrawable(parentView, this.defaultDrawable, color, serviceProvider);
    }

    /**
     * A request whose category has a non-null name and id "9" uses the second pin drawable; all
     * others, including those with no category or a null name, use the default pin. The name is
     * only checked for null, never compared.
     */
    public Observable<Bitmap> getCustomMarker(View parentView, RequestService requestService) {
        int color = Color.parseColor("#C32254");
        final Drawable drawable;
        if (requestService.getCategory() != null && requestService.getCategory().getName() != null) {

            if(requestService.getCategory().getId().equalsIgnoreCase("9")){
                drawable = eventDrawable;
            }else{
                drawable = this.defaultDrawable;
            }


        }else{
            drawable = this.defaultDrawable;
        }

        return getBitmapColorFromDrawable(parentView, drawable, color, requestService);
    }

    @Override
    public void getServiceProviders(Category category, Location location, final float radius, final boolean isVisibleProgress) {

        // The progress dialog appears only when asked for, but the pin loader starts on every
        // call.
        if (isVisibleProgress) mView.showProgressDialog();

        mView.startPinLoading();

        ServiceProviderRequest serviceProviderRequest = new ServiceProviderRequest();
        // Unlike the list screen's presenter, no user id, keyword or access token is sent, and
        // location is read without a null check.
        serviceProviderRequest.setLatitude(location.getLatitude() +"")
                .setLongitude(location.getLongitude() +"")
                .setRadius(radius +"");

        if (!category.getId().equalsIgnoreCase("0")) serviceProviderRequest.setCategoryId(category.getId());

        // Clearing cancels the previous load and its marker downloads before the new request is
        // added, so a slow old response cannot replace newer pins; the composite stays usable
        // after clear, unlike after dispose.
        mMapDisposable.clear();

        mMapDisposable.add( EquineServices.getServiceClient().getServiceProviders(serviceProviderRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(entries -> entries)
                .map(this::getServiceProviders)
                .toList()
                .subscribe(this::onSuccess, this::onError));
    }

    @Override
    public void getSavedRequest(final Category category, final Location location, final float radius, final boolean isVisibleProgress) {

        // A null location, or one at exactly 0,0, is treated as not yet known and the call does
        // nothing.
        if(location == null || (location.getLatitude() == 0 && location.getLongitude() == 0)) {
            return;
        }

        if (isVisibleProgress) mView.showProgressDialog();

        mView.startPinLoading();

        final MyRequestServiceRequest myRequestServiceRequest = new MyRequestServiceRequest();

        myRequestServiceRequest.setLatitude(location.getLatitude() + "");
        myRequestServiceRequest.setLongitude(location.getLongitude() + "");
        myRequestServiceRequest.setRadius(radius + "");
        // The provider id comes from the stored provider user, so a provider must be saved in
        // AppPreference before this call.
        myRequestServiceRequest.setService_provider_id("" + AppPreference.getUserProvider(mContext).getId());

        if (!category.getId().equalsIgnoreCase("0"))
            myRequestServiceRequest.setCategory_id(category.getId());

        // Both load kinds share mMapDisposable, so starting either one cancels a load of the other
        // kind still in flight.
        mMapDisposable.clear();

        // No search filter is applied here; every post is mapped to a RequestService.
        mMapDisposable.add(EquineServices.getServiceClientEquine().getPosts(myRequestServiceRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(entries -> entries)
                .map(this::newRequest)
                .toList()
                .subscribe((requestList) -> onSuccessPost(category,requestList), this::onError));
    }

    @Override
    public void registerDeviceToken(String deviceToken) {
        // The provider id is read from the stored provider user; the registration goes into
        // mCompositeSubscriptions, so map reloads do not cancel it.
        RegisterDeviceTokenRequest registerDeviceTokenRequest =
                new RegisterDeviceTokenRequest(deviceToken,
                        AppPreference.getUserProvider(mContext).getId());
        mCompositeSubscriptions.add(EquineServices.getServiceClientEquine().registerDeviceToken(registerDeviceTokenRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(respons -> {

                }, error -> Log.d("Register Device Token", "Failed"),()->Log.d("Register Device Token", "Success token: "+deviceToken)));
    }

    /**
     * Unlike the list presenter, this compares the category name with "Event" ignoring case, not
     * its id. That category gets the whole list. Otherwise, requests whose category id is "9" are
     * dropped, requests with no category are kept, and a null or empty list clears the map. If
     * filtering removes everything, an empty list still reaches showSaveRequests.
     */
    private void onSuccessPost(Category category,List<RequestService> list) {

        mView.hideProgressDialog();
        if(category.getName().equalsIgnoreCase("Event")){
            mView.showSaveRequests(list);
        }else if(list!=null && !list.isEmpty()){
            List<RequestService> uptList = new ArrayList<>();
            for(RequestService rs:list){
                // Putting the literal first means a null category id is compared without calling a
                // method on it.
                if(rs.getCategory() == null || !"9".equalsIgnoreCase(rs.getCategory().getId())){
                    uptList.add(rs);
                }
            }

            mView.showSaveRequests(uptList);
        }else{
            mView.stopPinLoading();
            mView.clearCluster();
        }



    }

    private RequestService newRequest(final PostResponse response) {
        return new RequestService(response);
    }


    /**
     * Returns a cold Observable whose body runs on each subscription. A provider or request with a
     * picture URL and no id-"9" category gets its picture downloaded, drawn into the pin view and
     * emitted. Everything else gets the drawable's bitmap emitted. Exactly one bitmap is emitted
     * before completion.
     */
    @SuppressLint("CheckResult")
    private Observable<Bitmap> getBitmapColorFromDrawable(final View parentView, final Drawable vectorDrawable,  final int color, final Object item) {

        vectorDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        return Observable.create(bitmap -> {

            try {
                if (item instanceof ServiceProvider) {
                    ServiceProvider serviceProvider = (ServiceProvider) item;
                    boolean useVector = true;

                    // Only the provider's first category is checked: a non-null name together with
                    // id "9" turns off the picture and keeps the pin drawable.
                    if (serviceProvider.getCategory() != null && !serviceProvider.getCategory().isEmpty()) {
                        if(serviceProvider.getCategory().get(0).getName() != null && serviceProvider.getCategory().get(0).getId().equalsIgnoreCase("9")){
                            useVector = false;
                        }
                    }

                    // A null or empty picture, or the first-category rule above, falls back to the
                    // pin drawable's bitmap.
                    if (serviceProvider.getPicture() != null && !serviceProvider.getPicture().isEmpty() && useVector) {

                        Observable profileObservable = chargePhotoProfileMarker(serviceProvider.getPicture());

                        // The download goes into mMapDisposable, so a new map load or onDestroy
                        // cancels it before any bitmap is emitted.
                        mMapDisposable.add(profileObservable.subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(network -> {

                                    // The pin layout is measured at its wrap-content size with
                                    // unspecified specs and laid out at that size; without this, a
                                    // view that was never attached would have zero size for
                                    // createBitmap below.
                                    CircleImageView imageView = parentView.findViewById(R.id.mPin);
                                    imageView.setImageBitmap((Bitmap) network);
                                    parentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    parentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                    parentView.layout(0, 0, parentView.getMeasuredWidth(), parentView.getMeasuredHeight());
                                    parentView.buildDrawingCache();

                                    // Drawing the background first and then the view gives one
                                    // ARGB_8888 bitmap of the whole pin, which is emitted before
                                    // the Observable completes.
                                    Bitmap profileBitmap = Bitmap.createBitmap(parentView.getMeasuredWidth(), parentView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas profileCanvas = new Canvas(profileBitmap);
                                    Drawable parentDraw = parentView.getBackground();
                                    if (parentDraw != null) parentDraw.draw(profileCanvas);
                                    parentView.draw(profileCanvas);

                                    bitmap.onNext(profileBitmap);
                                    bitmap.onComplete();
                                }));

                    } else {
                        // The drawable is cast to BitmapDrawable, so pin resources must be
                        // bitmaps; any other drawable type throws here, and the catch below passes
                        // the error to onError.
                        Bitmap bm = ((BitmapDrawable) vectorDrawable).getBitmap();

                        bitmap.onNext(bm);
                        bitmap.onComplete();
                    }
                }

                if (item instanceof RequestService) {
                    RequestService requestService = (RequestService) item;

                    boolean useVector = true;

                    if (requestService.getCategory() != null && requestService.getCategory().getName() != null) {
                        if(requestService.getCategory().getId().equalsIgnoreCase("9")){
                            useVector = false;
                        }
                    }

                    // The request's picture comes from its client's URL; getUserClient is read
                    // without a null check, so a request must carry a client.
                    if (requestService.getUserClient().getUrl()!=null && !requestService.getUserClient().getUrl().isEmpty() && useVector) {
                        Observable profileObservable = chargePhotoProfileMarker(requestService.getUserClient().getUrl());

                        mMapDisposable.add(profileObservable
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(network -> {

                                            CircleImageView imageView = parentView.findViewById(R.id.mPin);
                                            imageView.setImageBitmap((Bitmap) network);
                                            parentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                            parentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                            parentView.layout(0, 0, parentView.getMeasuredWidth(), parentView.getMeasuredHeight());
                                            parentView.buildDrawingCache();

                                            Bitmap profileBitmap = Bitmap.createBitmap(parentView.getMeasuredWidth(), parentView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                            Canvas profileCanvas = new Canvas(profileBitmap);
                                            Drawable parentDraw = parentView.getBackground();
                                            if (parentDraw != null) parentDraw.draw(profileCanvas);
                                            parentView.draw(profileCanvas);

                                            bitmap.onNext(profileBitmap);
                                            bitmap.onComplete();
                                        }));

                    } else {
                        Bitmap bm = ((BitmapDrawable) vectorDrawable).getBitmap();

                        bitmap.onNext(bm);
                        bitmap.onComplete();
                    }

                }
            }catch(Exception error){
                bitmap.onError(error);
            }
        });

    }

    /**
     * fromFuture waits on the Glide future on a new thread, so the main thread does not block on
     * the download; override asks Glide for a 400 by 400 bitmap.
     */
    private Observable<Bitmap> chargePhotoProfileMarker(String url) {
        FutureTarget<Bitmap> futureTarget = Glide.with(mContext)
                .load(url)
                .asBitmap()
                .override(400, 400)
                .thumbnail(0.1f)
                .into(-1, -1);

        return Observable.fromFuture(futureTarget)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn((e) -> onReturnError());
    }

    private Bitmap onReturnError() {
        return ((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.ic_pin_provider)).getBitmap();
    }

    // Returns the nearest of ten random points around the given one; the radius argument is not used.
    public LatLng getRandomLocation(LatLng point, int radius) {

        List<LatLng> randomPoints = new ArrayList<>();
        List<Float> distances = new ArrayList<>();
        Location startPoint=new Location("");
        startPoint.setLatitude(point.latitude);
        startPoint.setLongitude(point.longitude);

        int base2  = 10;

        for(int i=0; i<base2;i++){
            Random random = new Random();
            // A fixed 1000 metres converted to degrees at about 111000 metres per degree, roughly
            // 0.009 degrees.
            double distance = 1000 / 111000f;
            double w = distance * Math.sqrt(random.nextDouble());
            double t = random.nextDouble() * 2 * Math.PI;
            double x = Math.cos(t) * w;
            double y = w * Math.sin(t);
            double newX = x + point.latitude;
            // Dividing by cos(latitude) widens the longitude offset so the disc stays round in
            // metres; for example, at latitude 45 the offset grows by about 1.41 times.
            LatLng newPoint = new LatLng(newX, y / Math.cos(Math.toRadians(point.latitude)) + point.longitude);
            randomPoints.add(newPoint);
            Location endPoint=new Location("");
            endPoint.setLatitude(newPoint.latitude);
            endPoint.setLongitude(newPoint.longitude);
            distances.add(endPoint.distanceTo(startPoint));
        }

        // Picks the point nearest the start; ties go to the earliest point generated.
        int index = distances.indexOf(Collections.min(distances));
        return randomPoints.get(index);
    }


    @Override
    public void postProviderContact(final String providerId) {
        // Skips providers already contacted successfully.
        if (mContactedCache.contains(providerId)) return;

        // Uses the stored client user if present, otherwise the stored provider user; that user's
        // id goes into the request with the provider id.
        final UserClient userClient = (AppPreference.getUser(mContext) != null ? AppPreference.getUser(mContext) : AppPreference.getUserProvider(mContext));

        PostContactRequest request = new PostContactRequest(String.valueOf(userClient.getId()), providerId);

        // This subscription is kept in neither composite, so onDestroy does not cancel it.
        EquineServices.getServiceClient().postContactRequest(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {

                    mContactedCache.add(providerId);
                }, error -> Log.d("Post Contact", "Failed"));
    }

    /**
     * Disposes rather than clears, so neither composite accepts new subscriptions afterwards;
     * anything added later is disposed at once.
     */
    @Override
    public void onDestroy() {
        mCompositeSubscriptions.dispose();
        mMapDisposable.dispose();
    }
}
