/*
 * A stand-in for Google Maps (com.google.android.gms.maps), because every play-services-maps served
 * here (17 and later) is built on AndroidX, whose fragments cannot sit beside the support library the
 * app uses. Only the members the app calls and what they need, as plain code of its own.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
