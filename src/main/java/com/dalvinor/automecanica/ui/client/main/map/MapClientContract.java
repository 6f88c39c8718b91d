/*
 * Declares the contract between the client map screen and its presenter. The presenter loads
 * service providers or saved requests for a category around a location within a distance, builds
 * marker bitmaps as Observables, tracks Rx subscriptions, and handles vehicles, the device token
 * and the ad banner. The view receives those results, clears its cluster, and toggles pin-loading
 * and progress indicators.
 */
package com.dalvinor.automecanica.ui.client.main.map;

import android.graphics.Bitmap;
import android.location.Location;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.AdvertisingBanner;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.Vehicle;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public interface MapClientContract {

    interface Presenter extends ServiceProvider.ProviderContact {
        void getServiceProviders(Category category, Location location, float distance, boolean isNearby);

        void addSubscription(Disposable disposable);

        void clearSubscription();

        void getSavedRequest(Category category, Location location, float distance, boolean isNearby);

        /**
         * Android's View is fully qualified here because the nested View interface would otherwise
         * shadow it.
         */
        Observable<Bitmap> getCustomMarker(android.view.View view, ServiceProvider providerPin);

        UserClient getUser();

        void registerDeviceToken(String token);

        void getAdsBanner();

        void getVehicles();

        /**
         * Once the change succeeds, the view is told through successChangeCurrentVehicle.
         */
        void changeCurrentVehicle(Integer id);
    }

    interface View extends LoaderView {

        void clearCluster();

        void showServiceProviders(List<ServiceProvider> providerList);

        void showSaveRequests(List<RequestService> requestServiceList);

        void startPinLoading();

        void stopPinLoading();

        void showAdvertising(AdvertisingBanner adsBanner);

        void showVehicles(ArrayList<Vehicle> vehicles);

        void successChangeCurrentVehicle();
    }
}
