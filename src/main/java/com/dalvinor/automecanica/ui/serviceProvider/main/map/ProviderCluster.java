/*
 * Wraps either a service provider or a saved request, together with its prebuilt marker bitmap, as
 * an item for the Google Maps clustering utility. Each constructor fills one of the two entities
 * and leaves the other null. It also fixes the position from that entity's latitude and longitude.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;

public class ProviderCluster implements ClusterItem {
    private LatLng mPosition;
    private ServiceProvider mServiceProvider;
    private RequestService mRequestService;
    private Bitmap mIcon;

    public ProviderCluster(Bitmap icon, ServiceProvider serviceProvider) {
        mIcon = icon;
        mServiceProvider = serviceProvider;
        mPosition = new LatLng(serviceProvider.getLatitude(), serviceProvider.getLongitude());
    }

    public ProviderCluster(Bitmap icon, RequestService requestService) {
        mIcon = icon;
        mRequestService = requestService;
        mPosition = new LatLng(requestService.getLatitude(), requestService.getLongitude());
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * Title and snippet are always empty strings, so the item supplies no marker text.
     */
    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSnippet() {
        return "";
    }

    /**
     * Callers tell the two kinds apart by which of these two getters returns a non-null value.
     */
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
