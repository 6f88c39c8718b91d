/*
 * Presenter for a client map screen. It fetches either nearby service providers or saved requests
 * around a location and radius, maps each response into an entity, and passes the list to the view
 * for clustering. It also builds marker bitmaps, loads advertising banners and rotates them on a
 * timer, and sends vehicle, device-token and contact calls. The two map queries share
 * mMapDisposable, so only the most recent one delivers results; every other call goes into
 * mCompositeSubscriptions, which clearSubscription disposes. The banner timer is separate and is
 * stopped only by cancelTimer.
 */
package com.dalvinor.automecanica.ui.client.main.map;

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
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.AdvertisingBanner;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.EquineServices;
import com.dalvinor.automecanica.data.remote.requests.MyRequestServiceRequest;
import com.dalvinor.automecanica.data.remote.requests.MyVehiclesRequest;
import com.dalvinor.automecanica.data.remote.requests.PostContactRequest;
import com.dalvinor.automecanica.data.remote.requests.RegisterDeviceTokenRequest;
import com.dalvinor.automecanica.data.remote.requests.ServiceProviderRequest;
import com.dalvinor.automecanica.data.remote.requests.SetCurrentVehicleRequest;
import com.dalvinor.automecanica.data.remote.response.AdvertisingResponse;
import com.dalvinor.automecanica.data.remote.response.PostResponse;
import com.dalvinor.automecanica.data.remote.response.RegisterDeviceTokenRespons;
import com.dalvinor.automecanica.data.remote.response.ServiceProviderResponse;
import com.dalvinor.automecanica.utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.adapter.rxjava2.HttpException;

public class MapClientPresenter implements MapClientContract.Presenter {

    /**
     * Holds every subscription except the map query. Once clearSubscription disposes it, RxJava
     * disposes any disposable added later at once, so the presenter cannot be reused after that.
     */
    private CompositeDisposable mCompositeSubscriptions;
    /**
     * Kept outside the composite so that each new map query can cancel the previous one, whichever
     * of the two query methods started it.
     */
    private Disposable mMapDisposable;
    private MapClientContract.View mView;
    private Context mContext;
    private Timer mTimerBanner;
    /**
     * Index of the next banner to show. It survives banner reloads and is wrapped back to 0 inside
     * the timer task.
     */
    private int position = 0;
    private UserClient user;
    /**
     * Provider ids whose contact post has completed. The set lives only as long as this presenter
     * and is not persisted.
     */
    private HashSet<String> mContactedCache = new HashSet<>();

    private Drawable defaultDrawable;
    private Drawable eventDrawable;
    private Boolean isFirstTimeAdvertising = true;


    /**
     * The user is read from preferences once, here. Methods that build requests from user.getId()
     * depend on this value being non-null.
     */
    public MapClientPresenter(MapClientContract.View mView, Context context) {
        this.mView = mView;
        this.mContext = context;
        mCompositeSubscriptions = new CompositeDisposable();
        user = AppPreference.getUser(mContext);

        // Both pin drawables are loaded once and reused for every marker, so the color filter set
        // in getBitmapColorFromDrawable lands on these shared instances.
        defaultDrawable = mContext.getResources().getDrawable(R.drawable.ic_pin_provider);
        eventDrawable = mContext.getResources().getDrawable(R.drawable.ic_pin_clinic);
    }

    /**
     * Lets the view register its own disposables so they are released together with the
     * presenter's in clearSubscription.
     */
    @Override
    public void addSubscription(Disposable subscription) {
        mCompositeSubscriptions.add(subscription);
    }


    private ServiceProvider getServiceProviders(ServiceProviderResponse serviceProviderResponse) {
        return new ServiceProvider(serviceProviderResponse);
    }

    /**
     * Clears the cluster before anything else, so a null or empty result leaves the map with no
     * provider pins rather than showing the previous ones.
     */
    private void onSuccess(List<ServiceProvider> lstProviders) {
        mView.hideProgressDialog();
        mView.clearCluster();
        if (lstProviders != null) {
            if (!lstProviders.isEmpty()) {
                mView.showServiceProviders(lstProviders);
            }
        }
    }

    /**
     * Hides the progress dialog first so it never stays open after a failure, then picks a message
     * by error type.
     */
    private void onError(Throwable error) {
        mView.hideProgressDialog();
        Log.d("Error Vehicle", String.valueOf(error.getMessage()));
        if (error != null) {
            // For HTTP errors the server's error body is parsed and logged only; the user sees the
            // generic message.
            if (error instanceof HttpException) {

                Log.d("ERROR", "Map: " + EquineServices.attendError((HttpException) error).getError());
                mView.showErrorAlert(mContext.getString(R.string.error_generic));

            } else if (error instanceof IOException) {
                mView.showErrorAlert(mContext.getString(R.string.error_internet));
            } else {
                mView.showErrorAlert(mContext.getString(R.string.error_generic));
            }
        }
    }

    /**
     * Chooses the pin drawable from the first category only: when that category's id equals "9"
     * (compared ignoring case) the event pin is used, otherwise the default pin. A missing or
     * empty category list keeps the default.
     */
    @Override
    public Observable<Bitmap> getCustomMarker(View markerProviderView, ServiceProvider serviceProvider) {

        Drawable markerDraw = defaultDrawable;

        if (serviceProvider.getCategory() != null && !serviceProvider.getCategory().isEmpty()) {
            if (serviceProvider.getCategory().get(0).getName() != null) {
                if (serviceProvider.getCategory().get(0).getId().equalsIgnoreCase("9")) {
                    markerDraw = eventDrawable;
                }
            }
        }

        // Both overloads pass the same fixed tint; the drawable choice is the only difference
        // between marker types.
        return getBitmapColorFromDrawable(markerProviderView, markerDraw, Color.parseColor("#C32254"), serviceProvider);
    }


    /**
     * Same choice as the provider overload, but a request has a single category instead of a list.
     */
    public Observable<Bitmap> getCustomMarker(View markerRequests, RequestService requestService) {
        Drawable markerDraw = defaultDrawable;

        if (requestService.getCategory() != null && requestService.getCategory().getName() != null) {
            if (requestService.getCategory().getId().equalsIgnoreCase("9")) {
                markerDraw = eventDrawable;
            }
        }

        return getBitmapColorFromDrawable(markerRequests, markerDraw, Color.parseColor("#C32254"), requestService);
    }


    /*Consulta de los proveedores de servicio más cercanos*/
    @Override
    public void getServiceProviders(Category category, Location location, float radius, boolean showProgressDialog) {

        // startPinLoading is called even when the dialog is suppressed, so the view always gets a
        // loading signal for a new query.
        if (showProgressDialog) mView.showProgressDialog();
        mView.startPinLoading();
        ServiceProviderRequest request = new ServiceProviderRequest();
        request.setLatitude("" + location.getLatitude())
                .setLongitude("" + location.getLongitude())
                .setRadius("" + radius);

        // A category id of "0" leaves category_id unset, so the server gets no category filter.
        // Any other id is sent as is.
        if (!category.getId().equalsIgnoreCase("0")) {
            request.setCategoryId(category.getId());
        }

        request.setAccessToken(Util.getAccessToken(mContext));

        // Disposing the previous map query stops a slower earlier response from overwriting newer
        // results in the view.
        if (mMapDisposable != null) {
            mMapDisposable.dispose();
        }


        // The response list is flattened, each item is wrapped in a ServiceProvider, and toList
        // rebuilds a single list. Because observeOn comes before flatMapIterable, the mapping runs
        // on the main thread. Numbers are sent as strings, so a radius of 5.5 goes out as "5.5".
        mMapDisposable = EquineServices.getServiceClient().getServiceProviders(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(x -> x)
                .map(serviceProviderResponse -> MapClientPresenter.this.getServiceProviders(serviceProviderResponse))
                .toList()
                .subscribe(serviceProviders -> MapClientPresenter.this.onSuccess(serviceProviders),
                        error -> MapClientPresenter.this.onError(error));

    }

    /**
     * Category id "9" passes the list through unfiltered, even when it is null. Any other category
     * drops requests whose category id is "9" and keeps those with no category.
     */
    private void onSuccessPost(Category category, List<RequestService> lstPosts) {
        mView.hideProgressDialog();
        if (category.getId().equalsIgnoreCase("9")) {
            mView.showSaveRequests(lstPosts);
        } else {
            // Example: requests with category ids "2", "9" and none show as two pins, "2" and the
            // one with no category. If every item is filtered out, an empty list is still passed
            // to showSaveRequests and clearCluster is not called.
            if (lstPosts != null && !lstPosts.isEmpty()) {
                List<RequestService> aux = new ArrayList<>();
                for (RequestService request : lstPosts) {
                    if (request.getCategory() == null || !request.getCategory().getId().equalsIgnoreCase("9")) {
                        aux.add(request);
                    }
                }
                mView.showSaveRequests(aux);

            } else {
                mView.clearCluster();
            }
        }
    }

    private RequestService newRequest(PostResponse postResponse) {
        return new RequestService(postResponse);
    }

    /**
     * Unlike getServiceProviders, this method checks the location before touching the view, so an
     * early return leaves neither the dialog nor the pin loading started.
     */
    @Override
    public void getSavedRequest(Category category, Location location, float radius, boolean showProgressDialog) {
        if (location != null) {
            // A location at exactly (0, 0) is treated as not yet known, and no request is sent. A
            // null location sends no request either.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                return;
            }
        } else {
            return;
        }

        if (showProgressDialog) mView.showProgressDialog();
        mView.startPinLoading();

        MyRequestServiceRequest request = new MyRequestServiceRequest();
        request.setLatitude("" + location.getLatitude());
        request.setLongitude("" + location.getLongitude());
        request.setRadius("" + radius);

        // Same "0" rule as the provider query, sent in the snake-case field of this request type.
        if (!category.getId().equalsIgnoreCase("0")) {
            request.setCategory_id(category.getId());
        }

        // Shares mMapDisposable with getServiceProviders, so switching between providers and saved
        // requests cancels whichever query is still pending.
        if (mMapDisposable != null) {
            mMapDisposable.dispose();
        }


        // The category captured here is passed to onSuccessPost, so the filter uses the category
        // the query was made with, even if the screen's selection changed meanwhile.
        mMapDisposable = EquineServices.getServiceClientEquine().getPosts(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(x -> x)
                .map(postReponseDTO -> MapClientPresenter.this.newRequest(postReponseDTO))
                .toList()
                .subscribe(saveRequestService -> MapClientPresenter.this.onSuccessPost(category,saveRequestService),
                        error -> MapClientPresenter.this.onError(error));

    }

    @Override
    public void getAdsBanner() {
        // Banner failures go to onErrorBanner, which ignores them, so the view is never told.
        // filterAds may return null, and onSuccessBanner treats null the same as empty.
        Disposable disposable = EquineServices.getServiceClient().getAdvertisingBanner()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable(x -> x)
                .map(advertisingResponse -> MapClientPresenter.this.getAdvertising(advertisingResponse))
                .toList()
                .subscribe(adList -> onSuccessBanner(filterAds(mContext, adList))
                        , error -> onErrorBanner(error));
        mCompositeSubscriptions.add(disposable);
    }

    /**
     * Only onComplete logs success; the onNext consumer ignores the response body.
     */
    @Override
    public void registerDeviceToken(String token) {
        RegisterDeviceTokenRequest request = new RegisterDeviceTokenRequest(token, user.getId());

        Disposable disposable = EquineServices.getServiceClientEquine().registerDeviceToken(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RegisterDeviceTokenRespons>() {
                    @Override
                    public void accept(RegisterDeviceTokenRespons registerDeviceTokenRespons) throws Exception {

                    }
                }, throwable -> Log.d("Register Device Token", "Failed"), () -> Log.d("Register Device Token", "Success token: " + token));

        mCompositeSubscriptions.add(disposable);
    }

    /**
     * Disposes the composite only if it is not already disposed. The banner Timer is not touched
     * here; cancelTimer must be called separately to stop the rotation.
     */
    @Override
    public void clearSubscription() {
        if (!mCompositeSubscriptions.isDisposed())
            mCompositeSubscriptions.dispose();
        if (mMapDisposable != null) {
            mMapDisposable.dispose();
        }
    }

    /**
     * The vehicle list is passed straight to the view. Failures share onError with the map queries
     * and show the same alerts.
     */
    @Override
    public void getVehicles() {
        mView.showProgressDialog();
        Disposable myVehiclesDisposable = EquineServices.getServiceClientEquine().getMyVehicles(new MyVehiclesRequest(user.getId()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vehicles -> MapClientPresenter.this.onSuccessVehicles(vehicles)
                        , error -> MapClientPresenter.this.onError(error));
        mCompositeSubscriptions.add(myVehiclesDisposable);
    }

    /**
     * Falls back to reading preferences when the cached user is null, but does not store the
     * result, so each such call reads preferences again.
     */
    @Override
    public UserClient getUser() {
        if (user != null) {
            return user;
        } else {
            return AppPreference.getUser(MapClientPresenter.this.mContext);
        }
    }

    /**
     * The success callback ignores the returned JSON and only notifies the view.
     */
    @Override
    public void changeCurrentVehicle(Integer vehicleId) {
        mView.showProgressDialog();
        //vehicleId si es null debe mandar un -1 en automecanica
        Disposable disposableChangeVehicle = EquineServices.getServiceClientEquine().setCurrentVehicle
                (new SetCurrentVehicleRequest(user.getId(), vehicleId != null ? vehicleId : -1))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object -> onSuccessChangeCurrentVehicle(object),
                        error -> MapClientPresenter.this.onError(error));

        mCompositeSubscriptions.add(disposableChangeVehicle);
    }

    private void onSuccessChangeCurrentVehicle(JSONObject json) {
        mView.hideProgressDialog();
        mView.successChangeCurrentVehicle();
    }

    private void onSuccessVehicles(ArrayList<Vehicle> vehicleList) {
        mView.hideProgressDialog();
        mView.showVehicles(vehicleList);
    }

    /**
     * Banner errors are dropped on purpose by this empty handler: no alert, no log, and no change
     * to a running rotation.
     */
    private void onErrorBanner(Throwable throwable) {

    }

    /**
     * A null or empty list returns before cancelTimer, so a failed or empty reload leaves the
     * previous rotation running.
     */
    private void onSuccessBanner(List<AdvertisingBanner> lstAds) {
        if (lstAds == null || lstAds.isEmpty()) {
            return;
        }
        // Each successful banner load cancels the previous Timer and creates a new one.
        cancelTimer();
        mTimerBanner = new Timer();
        // Runs after 1 ms and then every 10000 ms, on the Timer's own thread rather than the main
        // thread, so showAdvertising is called from that background thread.
        mTimerBanner.schedule(new TimerTask() {
            @Override
            public void run() {
                // Wraps before reading, which also covers a new list shorter than the old one.
                // With 3 ads, position goes 0, 1, 2, then resets to 0 on the fourth tick.
                if (position >= lstAds.size()) {
                    position = 0;
                }
                mView.showAdvertising(lstAds.get(position));
                position++;
            }
        }, 1, 10000);
    }


    /**
     * Client users drop ads of type "provider"; all other users drop ads of type "owner", compared
     * ignoring case. Example: types owner, provider, other give owner and other for a client, and
     * provider and other for anyone else.
     */
    public static List<AdvertisingBanner> filterAds(Context context, List<AdvertisingBanner> lstAds) {

        if (lstAds != null) {
            if (!lstAds.isEmpty()) {
                List<AdvertisingBanner> lstNewAds = new ArrayList<>();
                for (AdvertisingBanner ad : lstAds) {
                    // The user type is read from preferences once per ad, not once per call.
                    if (AppPreference.isUserClient(context)) {
                        if (!ad.getType().equalsIgnoreCase("provider")) {
                            lstNewAds.add(ad);
                        }
                    } else {
                        if (!ad.getType().equalsIgnoreCase("owner")) {
                            lstNewAds.add(ad);
                        }
                    }
                }
                return lstNewAds;
            }
        }

        // Null or empty input returns null, not an empty list, so callers must handle null.
        return null;
    }

    private AdvertisingBanner getAdvertising(AdvertisingResponse advertisingResponse) {
        return new AdvertisingBanner(advertisingResponse);
    }

    /**
     * Returns a cold Observable; nothing is loaded or drawn until it is subscribed. The object
     * argument selects the branch: a ServiceProvider uses its picture, a RequestService uses its
     * client's url.
     */
    private Observable<Bitmap> getBitmapColorFromDrawable(final View markerView, final Drawable resource, final int color, final Object object) {
        // MULTIPLY tints the drawable in place, and because the drawable is one of the shared
        // fields, every marker using it carries the same filter.
        resource.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                try {
                    if (object instanceof ServiceProvider) {
                        ServiceProvider serviceProvider = (ServiceProvider) object;
                        // The photo is skipped for the same category-"9" case that picks the event
                        // pin, so those markers always keep the pin drawable.
                        boolean showCustomImage = !(serviceProvider.getCategory() != null && !serviceProvider.getCategory().isEmpty() && serviceProvider.getCategory().get(0).getName() != null && serviceProvider.getCategory().get(0).getId().equalsIgnoreCase("9"));
                        if (serviceProvider.getPicture() != null && !serviceProvider.getPicture().isEmpty() && showCustomImage) {
                            Observable<Bitmap> observableBitmap = chargePhotoProfileMarker(serviceProvider.getPicture());
                            // The image subscription goes into mCompositeSubscriptions rather than
                            // staying tied to the outer subscriber, so disposing the marker
                            // subscription alone does not stop the load; clearSubscription does.
                            mCompositeSubscriptions.add(observableBitmap.subscribe(new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) throws Exception {

                                    CircleImageView imgProfile = markerView.findViewById(R.id.mPin);
                                    imgProfile.setImageBitmap(bitmap);
                                    markerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    markerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    // UNSPECIFIED specs let the marker view take its natural size.
                                    // The measured width and height then set the layout bounds and
                                    // the bitmap size, so the marker layout controls the final pin
                                    // size.
                                    markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));

                                    markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
                                    markerView.buildDrawingCache();
                                    // The background is drawn first and the view on top of it,
                                    // into a new ARGB_8888 bitmap, which is emitted as the marker
                                    // image followed by completion.
                                    Bitmap bitmap2 = Bitmap.createBitmap(markerView.getMeasuredWidth(),
                                            markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bitmap2);
                                    Drawable bgDrawable = markerView.getBackground();
                                    if (bgDrawable != null) {
                                        bgDrawable.draw(canvas);
                                    }
                                    markerView.draw(canvas);
                                    e.onNext(bitmap2);
                                    e.onComplete();

                                }
                            }));

                        } else {
                            // Without a photo the drawable's backing bitmap is emitted directly
                            // and nothing is rendered into markerView.
                            e.onNext(((BitmapDrawable) resource).getBitmap());
                            e.onComplete();
                        }
                    }
                    // This is a separate if, not an else, so the ServiceProvider and
                    // RequestService branches are independent type checks.
                    if (object instanceof RequestService) {
                        RequestService req = (RequestService) object;
                        boolean showCustomImage = !(req.getCategory() != null && req.getCategory().getName() != null && req.getCategory().getId().equalsIgnoreCase("9"));
                        // Calls getUserClient().getUrl() without a null check on the client, so a
                        // request must carry a user client to reach the photo branch.
                        if (req.getUserClient().getUrl() != null && !req.getUserClient().getUrl().isEmpty() && showCustomImage) {
                            Observable<Bitmap> observableBitmap = chargePhotoProfileMarker(req.getUserClient().getUrl());
                            mCompositeSubscriptions.add(observableBitmap.subscribe(new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) throws Exception {

                                    CircleImageView imgProfile = markerView.findViewById(R.id.mPin);
                                    imgProfile.setImageBitmap(bitmap);
                                    markerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));

                                    markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
                                    markerView.buildDrawingCache();
                                    Bitmap bitmap2 = Bitmap.createBitmap(markerView.getMeasuredWidth(),
                                            markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bitmap2);
                                    Drawable bgDrawable = markerView.getBackground();
                                    if (bgDrawable != null) {
                                        bgDrawable.draw(canvas);
                                    }
                                    markerView.draw(canvas);
                                    e.onNext(bitmap2);
                                    e.onComplete();

                                }
                            }));

                        } else {
                            e.onNext(((BitmapDrawable) resource).getBitmap());
                            e.onComplete();
                        }
                    }
                } catch (Exception ex) {
                    e.onError(ex);
                }
            }
        });
    }

    /**
     * Glide's into(-1, -1) yields a Future that fromFuture waits on. Subscribing on a new thread
     * keeps that wait off the main thread, and results come back on the main thread, where the
     * marker view is drawn.
     */
    private Observable<Bitmap> chargePhotoProfileMarker(String path) {
        // The image is loaded at a 400×400 override with a 0.1 thumbnail request.
        return Observable.fromFuture(Glide.with(mContext).load(path)
                .asBitmap()
                .override(400, 400)
                .thumbnail(0.1f).into(-1, -1)).
                subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(ex -> onReturnError());
    }

    /**
     * Used by onErrorReturn, so a failed photo load still produces a marker from the default
     * provider pin instead of an error.
     */
    private Bitmap onReturnError() {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_pin_provider);
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Nulls the field after cancelling, so repeated calls do nothing and the next successful
     * banner load starts a fresh Timer.
     */
    public void cancelTimer() {
        if (mTimerBanner != null) {
            mTimerBanner.cancel();
            mTimerBanner = null;
        }
    }

    @Override
    public void postProviderContact(final String providerId) {
        // A providerId is skipped only after an earlier post for it completed. Requests still in
        // flight are not recorded, so rapid repeats can post twice.
        if (mContactedCache.contains(providerId))
            return;

        // The user id is converted to a string for this request, while other requests take it as
        // is.
        PostContactRequest request = new PostContactRequest(String.valueOf(user.getId()), providerId);

        Disposable disposable = EquineServices.getServiceClient().postContactRequest(request).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The providerId is cached only on completion, so a failed post can be
                        // retried later.
                        mContactedCache.add(providerId);
                    }
                }, throwable -> Log.d("Post Contact", "Failed"));
        // Failures are only logged and the id is not cached, so a later call for the same provider
        // posts again.
        mCompositeSubscriptions.add(disposable);

    }
}
