/*
 * A stand-in for Google Maps (com.google.android.gms.maps), because every play-services-maps served
 * here (17 and later) is built on AndroidX, whose fragments cannot sit beside the support library the
 * app uses. Only the members the app calls and what they need, as plain code of its own.
 *
 * The map keeps its markers, camera and listeners, and its MapView draws the markers where the
 * camera puts them (Web Mercator, as the real map) and hands taps on them to the listeners. It has no
 * map tiles.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings;
    /** The markers in the order they were added, each with the options it was made from. */
    final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    /** The whole world at first, as the real map starts. */
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private boolean myLocationEnabled;
    InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    /** The marker whose info window is open, or null. */
    Marker infoWindowMarker;

    GoogleMap(MapView view) {
        this.view = view;
        uiSettings = new UiSettings(view);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            public void remove() {
                markers.remove(this);
                if (infoWindowMarker == this) infoWindowMarker = null;
                view.refresh();
            }
        };
        markers.put(marker, options);
        view.refresh();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        view.refresh();
    }

    /**
     * Moves the camera, then tells the camera-idle listener that it stopped.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update.resolve(this);
        view.refresh();
        if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
    }

    /**
     * The stand-in does not animate: the camera is at the end of the move at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The callback comes once, on the main thread, when the map has its size (at once if it has).
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        view.refresh();
    }

    /** Called by the view once it is laid out. */
    void loaded() {
        final OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    /** A tap on a marker: its listener first; unless that takes the tap, the marker's info window opens. */
    void markerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        infoWindowMarker = marker;
        view.refresh();
    }

    void infoWindowTapped(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    int width() {
        return view.getWidth();
    }

    int height() {
        return view.getHeight();
    }

    /** The world's width in pixels at this zoom: 256 dp at zoom 0, doubling at each level. */
    double worldPixels(float zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** Web Mercator: a longitude as a share of the world's width from its west edge. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web Mercator: a latitude as a share of the world's height from its north edge. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Where a point is on the view, in pixels, with the camera's target in the middle. */
    Point toScreen(LatLng point) {
        double world = worldPixels(camera.zoom);
        return new Point((int) Math.round((x(point.longitude) - x(camera.target.longitude)) * world + width() / 2.0),
                (int) Math.round((y(point.latitude) - y(camera.target.latitude)) * world + height() / 2.0));
    }
}
