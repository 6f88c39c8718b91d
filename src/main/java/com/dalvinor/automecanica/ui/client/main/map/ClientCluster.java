/*
 * Wraps either a service provider or a saved service request as a map clustering item, with the
 * bitmap used as its marker icon. Each constructor sets the position from the wrapped object's
 * coordinates and leaves the other wrapped field null, which ClientRenderer uses to tell the two
 * kinds apart. Title and snippet are always empty.
 */
package com.dalvinor.automecanica.ui.client.main.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;

public class ClientCluster implements ClusterItem {

    private Bitmap mIcon;
    private LatLng mPosition;
    private ServiceProvider mServiceProvider;
    private RequestService mRequestService;

    public ClientCluster(Bitmap mIcon, ServiceProvider mServiceProvider) {
        this.mIcon = mIcon;
        this.mServiceProvider = mServiceProvider;
        // Coordinates are read once here; later changes to the provider's latitude or longitude do
        // not move this item.
        this.mPosition = new LatLng(mServiceProvider.getLatitude(), mServiceProvider.getLongitude());
    }

    public ClientCluster(Bitmap mIcon, RequestService mRequestService) {
        this.mIcon = mIcon;
        this.mRequestService = mRequestService;
        this.mPosition = new LatLng(mRequestService.getLatitude(), mRequestService.getLongitude());
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSnippet() {
        return "";
    }

    public ServiceProvider getmServiceProvider() {
        return mServiceProvider;
    }

    public RequestService getmRequestService() {
        return mRequestService;
    }

    public Bitmap getmIcon() {
        return mIcon;
    }
}
