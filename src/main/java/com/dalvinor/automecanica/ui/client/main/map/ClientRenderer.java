/*
 * Draws ClientCluster items on a Google Map: a single item uses its own bitmap as its marker icon,
 * and a group of two or more becomes one marker showing the member count. The count icon comes
 * from one inflated item_cluster layout held by an IconGenerator; each cluster rendering rewrites
 * its text and renders it into a new bitmap. When an item's marker is rendered, the wrapped
 * provider or request is stored as the marker tag so click handlers can get it back.
 */
package com.dalvinor.automecanica.ui.client.main.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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

public class ClientRenderer extends DefaultClusterRenderer<ClientCluster> {
    private IconGenerator mClusterIconGenerator;
    private TextView mClusterCant;

    public ClientRenderer(Context context, GoogleMap map, ClusterManager<ClientCluster> clusterManager) {
        super(context, map, clusterManager);
        mClusterIconGenerator = new IconGenerator(context);
        // The context must be an Activity, because its layout inflater is taken through a cast.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_cluster, null);
        mClusterCant = view.findViewById(R.id.mCant);
        int width = (int) context.getResources().getDimension(R.dimen.custom_cluster_size);
        int height = (int) context.getResources().getDimension(R.dimen.custom_cluster_size);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        mClusterIconGenerator.setContentView(view);
        // A null background leaves only the inflated layout in the icon, with no default bubble
        // around it.
        mClusterIconGenerator.setBackground(null);
    }

    @Override
    protected void onBeforeClusterItemRendered(ClientCluster item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.getmIcon()));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<ClientCluster> cluster, MarkerOptions markerOptions) {
        // The text must be set before makeIcon, which renders the view as it stands; a cluster of
        // 5 items yields an icon reading 5.
        mClusterCant.setText(String.valueOf(cluster.getSize()));
        Bitmap mIcon = mClusterIconGenerator.makeIcon();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIcon));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Two nearby items already form a cluster; a lone item keeps its own icon.
        return cluster.getSize() > 1;
    }

    @Override
    protected void onClusterItemRendered(ClientCluster clientItem, Marker marker) {
        super.onClusterItemRendered(clientItem, marker);
        // The provider is checked first; an item wrapping neither object leaves the marker without
        // a tag.
        if (clientItem.getmServiceProvider() != null)
            marker.setTag(clientItem.getmServiceProvider());
        else if (clientItem.getmRequestService() != null)
            marker.setTag(clientItem.getmRequestService());
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<ClientCluster>> clusters) {
        super.onClustersChanged(clusters);
    }
}
