/*
 * A stand-in for the marker clustering of android-maps-utils (com.google.maps.android), which goes
 * with the Google Maps stand-in (com.google.android.gms.maps in stubs/sdk): the served
 * android-maps-utils needs the real, AndroidX-built map. Only the members the app calls and what
 * they need, as plain code of its own.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws each cluster as one round marker with its size, or its items as single markers; the hooks
 * let a subclass choose which and dress the markers.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final Context context;
    private final ClusterManager<T> clusterManager;
    private final Map<Marker, T> itemOfMarker = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.clusterManager = clusterManager;
    }

    /** By default any group of two or more items is drawn as one cluster. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 1;
    }

    /** By default a single item's marker takes the item's title and snippet. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        if (item.getTitle() != null) markerOptions.title(item.getTitle());
        if (item.getSnippet() != null) markerOptions.snippet(item.getSnippet());
    }

    /** By default a cluster's marker is a blue disc with its size. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        float density = context.getResources().getDisplayMetrics().density;
        int side = (int) (40 * density);
        Bitmap disc = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(disc);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF1565C0);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(cluster.getSize()), side / 2f, side / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(disc));
    }

    /** Takes the markers drawn before off the map and draws these clusters. */
    public void onClustersChanged(Collection<Cluster<T>> clusters) {
        onRemove();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clusterManager.getClusterMarkerCollection().addMarker(options);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    itemOfMarker.put(clusterManager.getMarkerCollection().addMarker(options), item);
                }
            }
        }
    }

    /** Takes this renderer's markers off the map. */
    public void onRemove() {
        clusterManager.getClusterMarkerCollection().clear();
        clusterManager.getMarkerCollection().clear();
        itemOfMarker.clear();
    }

    /** The item a single marker shows, or null for a cluster's marker. */
    public T getClusterItem(Marker marker) {
        return itemOfMarker.get(marker);
    }
}
