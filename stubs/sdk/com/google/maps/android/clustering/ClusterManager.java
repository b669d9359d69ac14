/*
 * A stand-in for the marker clustering of android-maps-utils (com.google.maps.android), which goes
 * with the Google Maps stand-in (com.google.android.gms.maps in stubs/sdk): the served
 * android-maps-utils needs the real, AndroidX-built map. Only the members the app calls and what
 * they need, as plain code of its own.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups its items by a grid of 100 dp squares at the map's zoom and lets the renderer draw the
 * groups; the map's camera-idle, marker-click and info-window-click listeners are meant to be it.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    /** The side of a grid square, in dp; the world is 256 dp wide at zoom 0. */
    private static final double CELL_DP = 100;

    private final GoogleMap map;
    private final MarkerManager markerManager;
    private final MarkerManager.Collection clusterMarkers;
    private final MarkerManager.Collection itemMarkers;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;
    /** The zoom of the last grouping, so that a camera move that keeps the zoom does not regroup. */
    private float clusteredZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        markerManager = new MarkerManager(map);
        clusterMarkers = markerManager.newCollection();
        itemMarkers = markerManager.newCollection();
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    /** The markers of single items. */
    public MarkerManager.Collection getMarkerCollection() {
        return itemMarkers;
    }

    /** The markers of groups. */
    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    /** Added items show at the next cluster(). */
    public void addItem(T item) {
        items.add(item);
    }

    /** Takes the old renderer's markers off and draws the items again with the new one. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onRemove();
        this.renderer = renderer;
        cluster();
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }

    /**
     * Puts the items that fall in the same grid square at the current zoom in one cluster, and hands
     * the clusters to the renderer.
     */
    public void cluster() {
        clusteredZoom = map.getCameraPosition().zoom;
        double cell = CELL_DP / (256 * Math.pow(2, clusteredZoom));
        Map<String, List<T>> squares = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            double sin = Math.sin(Math.toRadians(p.latitude));
            double x = (p.longitude + 180) / 360, y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
            String square = (long) Math.floor(x / cell) + "," + (long) Math.floor(y / cell);
            if (!squares.containsKey(square)) squares.put(square, new ArrayList<T>());
            squares.get(square).add(item);
        }
        List<Cluster<T>> clusters = new ArrayList<>();
        for (List<T> group : squares.values()) clusters.add(new Cluster<>(group));
        renderer.onClustersChanged(clusters);
    }

    /** A zoom changes the grid, so the items are grouped again. */
    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != clusteredZoom) cluster();
    }

    /**
     * The stand-in has no cluster or item click listeners (the app sets none), so a tap is not taken
     * here and the map opens the marker's info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /** An item marker's info window goes to the item listener with the item it shows. */
    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null && itemInfoWindowClickListener != null) itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
    }
}
