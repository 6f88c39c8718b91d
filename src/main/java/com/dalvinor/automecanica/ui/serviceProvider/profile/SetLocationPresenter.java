/*
 * Does the background work for the location screen with RxJava. It geocodes typed text into up to
 * five addresses, reads the device's last known location, and loads the provider's picture into a
 * marker icon with Glide. Each operation runs on a new thread and delivers its result on the main
 * thread to the view given to startView. Each new search disposes the previous one, so only the
 * newest is live. Location and marker subscriptions collect in a CompositeDisposable that
 * onDestroy disposes along with the search, after which the presenter is not reusable.
 */
package com.dalvinor.automecanica.ui.serviceProvider.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.utils.Util;
import com.patloew.rxlocation.RxLocation;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class SetLocationPresenter implements SetLocationContract.Presenter {

    private Context mContext;
    private SetLocationContract.View mView;
    /**
     * Holds the location and marker subscriptions so onDestroy can cancel them together.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Kept apart from the composite so a new search cancels only the previous search.
     */
    private Disposable mDisposableSearch;

    public SetLocationPresenter(Context context) {
        this.mContext = context;
        this.mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void startView(SetLocationContract.View view) {
        this.mView = view;
    }

    @Override
    public void onDestroy() {
        // Nulling the view makes late results skip delivery in the callbacks that check it.
        mView = null;
        mContext = null;
        if (mDisposableSearch != null) {
            mDisposableSearch.dispose();
        }
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void searchAddress(String address) {
        // Disposing the older search first keeps an outdated query from overwriting newer results;
        // typing "ab" then "abc" leaves only the "abc" request live.
        if (mDisposableSearch != null) {
            mDisposableSearch.dispose();
        }

        SetLocationPresenter presenter = this;
        mDisposableSearch =
                new RxLocation(mContext).geocoding()
                        .fromLocationName(Locale.getDefault(), address, 5)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                result -> {
                                    // Skips delivery when the view was already released by
                                    // onDestroy.
                                    if (presenter.mView != null) {
                                        presenter.mView.showResult(result);
                                    }
                                },
                                error -> Toast.makeText(presenter.mContext,
                                        error.getMessage(), Toast.LENGTH_SHORT).show()
                        );
    }


    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void getCurrentLocation() {
        SetLocationPresenter presenter = this;
        Disposable disposable = new RxLocation(mContext).location()
                .lastLocation()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(location -> {
                    if (presenter.mView != null) {
                        // Passes a non-null LatLng, so the view replaces its position and then
                        // requests the marker.
                        presenter.mView.setLocations(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                }, error -> Toast.makeText(presenter.mContext,
                        error.getMessage(), Toast.LENGTH_SHORT).show());
        mCompositeDisposable.add(disposable);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void createMarker(String url) {
        // Fall back to the placeholder drawable when the provider has no picture
        Object model = url == null || url.isEmpty() ? Integer.valueOf(R.drawable.placeholder_provider) : url;
        SetLocationPresenter presenter = this;
        // fromFuture blocks the new thread until Glide's future completes, so the bitmap,
        // requested at 400 by 400 pixels, is decoded off the main thread.
        Disposable disposable = Observable.fromFuture(Glide.with(mContext)
                .load(model)
                .asBitmap()
                .override(400, 400)
                .thumbnail(0.1f)
                .into(-1, -1))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> {
                            // The bitmap is drawn into the inflated marker layout to make the
                            // icon; the options carry no position, which showMarker sets before
                            // drawing.
                            MarkerOptions markerOptions = new MarkerOptions();
                            View view = LayoutInflater.from(presenter.mContext)
                                    .inflate(R.layout.marker_equine, null);
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                                    Util.getMarkerBitmapFromView(view, result)
                            ));
                            presenter.mView.setMarker(markerOptions);
                        }, error -> {
                            // The default pin stands in when the picture can't be loaded.
                            if (presenter.mView != null) presenter.mView.setMarker(new MarkerOptions());
                        });
        mCompositeDisposable.add(disposable);
    }
}
