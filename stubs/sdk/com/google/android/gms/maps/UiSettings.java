/*
 * A stand-in for Google Maps (com.google.android.gms.maps), because every play-services-maps served
 * here (17 and later) is built on AndroidX, whose fragments cannot sit beside the support library the
 * app uses. Only the members the app calls and what they need, as plain code of its own.
 */
package com.google.android.gms.maps;

/**
 * The map's own controls: here the zoom buttons.
 */
public final class UiSettings {
    private final MapView view;
    private boolean zoomControlsEnabled;

    UiSettings(MapView view) {
        this.view = view;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        view.refresh();
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
