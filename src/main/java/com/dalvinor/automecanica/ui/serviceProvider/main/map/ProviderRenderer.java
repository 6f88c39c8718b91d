/*
 * Draws map markers for ProviderCluster items with the clustering utility. Each single item shows
 * its own bitmap and carries its provider or request object as the marker tag. Any group of two or
 * more shows one inflated count badge instead. The badge view and its TextView are built once in
 * the constructor and shared by every cluster, so each cluster render writes the count and then
 * snapshots the view into a bitmap.
 */
package com.dalvinor.automecanica.ui.serviceProvider.main.map;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.dalvinor.automecanica.R;

import java.util.Set;

public class ProviderRenderer extends DefaultClusterRenderer<ProviderCluster> {
    private IconGenerator mClusterIconGenerator;

    private TextView mClusterCant;

    public ProviderRenderer(Context context, GoogleMap map, ClusterManager<ProviderCluster> clusterManager) {
        super(context, map, clusterManager);

        mClusterIconGenerator = new IconGenerator(context);

        // The context must be an Activity, since it is cast here to reach its inflater; any other
        // Context throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        View view = inflater.inflate(R.layout.item_cluster, null);
        mClusterCant = view.findViewById(R.id.mCant);

        int width = (int) context.getResources().getDimension(R.dimen.custom_cluster_size);
        int height = (int) context.getResources().getDimension(R.dimen.custom_cluster_size);
        // Width and height both come from one dimension, so the badge is laid out as a square of
        // that size.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        mClusterIconGenerator.setContentView(view);

        // Clears the generator's default background, so the bitmap holds only the inflated layout.
        mClusterIconGenerator.setBackground(null);
    }

    /**
     * Rendering a single Marker
     */
    @Override
    protected void onBeforeClusterItemRendered(ProviderCluster item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.getmIcon()));

    }

    /**
     * Rendering a cluster with more than one point in it
     */
    @Override
    protected void onBeforeClusterRendered(Cluster<ProviderCluster> cluster, MarkerOptions markerOptions) {

        // The count must be written before makeIcon, which renders the shared view as it stands at
        // that moment; e.g. a cluster of 7 sets "7" and then snapshots the view.
        mClusterCant.setText(String.valueOf(cluster.getSize()));

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon()));
    }

    /**
     * take into account the number of items when making the decision. In the shouldRenderAsCluster method
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Any group of two or more items draws as one cluster; a single item stays its own marker.
        return cluster.getSize() > 1;
    }

    @Override
    protected void onClusterItemRendered(ProviderCluster clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);

        // The provider takes priority as the tag, and the request is used only when there is no
        // provider; with neither, the tag is left unset.
        if (clusterItem.getmServiceProvider() != null)
            marker.setTag(clusterItem.getmServiceProvider());
        else if (clusterItem.getmRequestService() != null)
            marker.setTag(clusterItem.getmRequestService());
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<ProviderCluster>> clusters) {
        super.onClustersChanged(clusters);
    }


}
