/*
 * A stand-in for Google Maps (com.google.android.gms.maps), because every play-services-maps served
 * here (17 and later) is built on AndroidX, whose fragments cannot sit beside the support library the
 * app uses. Only the members the app calls and what they need, as plain code of its own.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null, 0);
    }

    /**
     * The camera that shows the whole box, with padding pixels left free on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, 0, bounds, padding);
    }
}
