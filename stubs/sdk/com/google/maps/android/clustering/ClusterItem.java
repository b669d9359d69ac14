/*
 * A stand-in for the marker clustering of android-maps-utils (com.google.maps.android), which goes
 * with the Google Maps stand-in (com.google.android.gms.maps in stubs/sdk): the served
 * android-maps-utils needs the real, AndroidX-built map. Only the members the app calls and what
 * they need, as plain code of its own.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point that a ClusterManager groups; a null title or snippet leaves the marker's to the renderer.
 */
public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
