/*
 * A stand-in for Google Maps (com.google.android.gms.maps), because every play-services-maps served
 * here (17 and later) is built on AndroidX, whose fragments cannot sit beside the support library the
 * app uses. Only the members the app calls and what they need, as plain code of its own.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on a map, made by GoogleMap.addMarker, which also says how it is taken off.
 */
public abstract class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;

    protected Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Takes the marker off its map.
     */
    public abstract void remove();
}
