/*
 * A stand-in for Google Maps (com.google.android.gms.maps), because every play-services-maps served
 * here (17 and later) is built on AndroidX, whose fragments cannot sit beside the support library the
 * app uses. Only the members the app calls and what they need, as plain code of its own.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: to a point and zoom, or to fit a box in the map's size.
 */
public final class CameraUpdate {
    /** The zoom levels the map allows, from the whole world to a street. */
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition resolve(GoogleMap map) {
        if (bounds == null) return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        if (map.width() == 0 || map.height() == 0) throw new IllegalStateException("Map size can't be 0");
        int width = map.width() - 2 * padding, height = map.height() - 2 * padding;
        if (width <= 0 || height <= 0) throw new IllegalStateException("View size is too small after padding is applied");
        double west = GoogleMap.x(bounds.southwest.longitude), east = GoogleMap.x(bounds.northeast.longitude);
        double north = GoogleMap.y(bounds.northeast.latitude), south = GoogleMap.y(bounds.southwest.latitude);
        // The world width in pixels at which the box just fits, as a power of two of the width at zoom 0.
        double fit = Math.min(width / (east - west), height / (south - north)) / map.worldPixels(0);
        float fitZoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
        double middle = (north + south) / 2;
        LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * middle)))),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(centre, fitZoom);
    }
}
