/*
 * A stand-in for the marker clustering of android-maps-utils (com.google.maps.android), which goes
 * with the Google Maps stand-in (com.google.android.gms.maps in stubs/sdk): the served
 * android-maps-utils needs the real, AndroidX-built map. Only the members the app calls and what
 * they need, as plain code of its own.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.List;

/**
 * Items close together at the current zoom, standing at their mean position.
 */
public class Cluster<T extends ClusterItem> {
    private final List<T> items;
    private final LatLng position;

    Cluster(List<T> items) {
        this.items = items;
        double latitude = 0, longitude = 0;
        for (T item : items) {
            latitude += item.getPosition().latitude;
            longitude += item.getPosition().longitude;
        }
        position = new LatLng(latitude / items.size(), longitude / items.size());
    }

    public LatLng getPosition() {
        return position;
    }

    public Collection<T> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }
}
