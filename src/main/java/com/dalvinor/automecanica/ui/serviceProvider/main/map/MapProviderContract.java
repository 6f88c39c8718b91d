/*
 * Declares what the map screen's view and presenter offer each other. The view starts and stops
 * pin loading, clears the cluster and shows providers or saved requests. The presenter loads these
 * by category, location and radius, registers a device token, keeps subscriptions the view hands
 * it and builds marker bitmaps as Observables.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.map;

import android.graphics.Bitmap;
import android.location.Location;

import com.dalvinor.automecanica.contracts.LoaderView;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public interface MapProviderContract {
    interface View extends LoaderView {
        void startPinLoading();
        void stopPinLoading();
        void clearCluster();

        void showServiceProviders(List<ServiceProvider> list);
        void showSaveRequests(List<RequestService> list);
    }

    /**
     * Also inherits ServiceProvider.ProviderContact, which MapProviderPresenter meets with
     * postProviderContact.
     */
    interface Presenter extends ServiceProvider.ProviderContact {
        void getServiceProviders(Category category, Location location, float radius, boolean isVisibleProgress);
        void getSavedRequest(Category category, Location location, float radius, boolean isVisibleProgress);
        void registerDeviceToken(String deviceToken);
        void addSubscription(Disposable subscription);
        Observable<Bitmap> getCustomMarker(android.view.View parentView, ServiceProvider serviceProvider);
        void onDestroy();
    }
}
