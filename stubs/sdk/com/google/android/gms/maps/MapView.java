/*
 * A stand-in for Google Maps (com.google.android.gms.maps), because every play-services-maps served
 * here (17 and later) is built on AndroidX, whose fragments cannot sit beside the support library the
 * app uses. Only the members the app calls and what they need, as plain code of its own.
 *
 * The view of a GoogleMap: a plain background with one picture per marker where the camera puts it
 * (a tap on it goes to the map's marker listener, then opens its info window; a tap on that goes to
 * the info-window listener), and the zoom buttons when the map's settings ask for them.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;
    private boolean syncPosted;
    private View infoWindow;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(this);
        setBackgroundColor(0xFFE4ECD8);
        // A tap on the map itself, off any marker, closes the info window.
        setOnClickListener(v -> {
            map.infoWindowMarker = null;
            refresh();
        });
    }

    /**
     * The map is handed out only once the view is created, as with the real one.
     */
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        handOver();
    }

    /**
     * The callback gets the map later, on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (created) handOver();
    }

    private void handOver() {
        for (final OnMapReadyCallback callback : waiting) main.post(() -> callback.onMapReady(map));
        waiting.clear();
    }

    public void onResume() {
        // The stand-in draws only when its markers or camera change and follows no location,
        // so there is nothing to start here or to stop in onPause.
    }

    public void onPause() {
        // See onResume.
    }

    public void onDestroy() {
        waiting.clear();
        map.clear();
    }

    public void onLowMemory() {
        // The stand-in holds no map tiles or other caches to free.
    }

    /** Rebuilds the marker views once, after the changes made in the same turn of the main thread. */
    void refresh() {
        if (syncPosted) return;
        syncPosted = true;
        main.post(this::sync);
    }

    private void sync() {
        syncPosted = false;
        removeAllViews();
        for (Map.Entry<Marker, MarkerOptions> entry : map.markers.entrySet()) {
            final Marker marker = entry.getKey();
            ImageView pin = new ImageView(getContext());
            if (entry.getValue().getIcon() != null) pin.setImageBitmap(entry.getValue().getIcon().getBitmap());
            else pin.setImageDrawable(defaultPin());
            pin.setTag(marker);
            pin.setContentDescription(marker.getTitle());
            pin.setOnClickListener(v -> map.markerTapped(marker));
            addView(pin, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        final Marker shown = map.infoWindowMarker;
        infoWindow = shown == null ? null : infoWindowFor(shown);
        if (infoWindow != null) {
            if (infoWindow.getParent() != null) ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
            infoWindow.setOnClickListener(v -> map.infoWindowTapped(shown));
            addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (map.getUiSettings().isZoomControlsEnabled()) {
            LinearLayout zoom = new LinearLayout(getContext());
            for (final int step : new int[]{1, -1}) {
                Button button = new Button(getContext());
                button.setText(step > 0 ? "+" : "\u2212");
                button.setOnClickListener(v -> {
                    CameraPosition camera = map.getCameraPosition();
                    map.moveCamera(new CameraUpdate(camera.target, camera.zoom + step, null, 0));
                });
                zoom.addView(button);
            }
            addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        requestLayout();
    }

    /** The adapter's window, else its contents, else the marker's title and snippet; none without a title. */
    private View infoWindowFor(Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View window = adapter == null ? null : adapter.getInfoWindow(marker);
        if (window == null && adapter != null) window = adapter.getInfoContents(marker);
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            text.setPadding(pad, pad, pad, pad);
            window = text;
        }
        return window;
    }

    private ShapeDrawable defaultPin() {
        ShapeDrawable pin = new ShapeDrawable(new OvalShape());
        pin.getPaint().setColor(0xFFE53935);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        pin.setIntrinsicWidth(size);
        pin.setIntrinsicHeight(size);
        return pin;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View shownPin = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof Marker) || child == infoWindow) continue;
            Marker marker = (Marker) child.getTag();
            // The picture's bottom middle stands on the marker's point.
            Point point = map.toScreen(marker.getPosition());
            int x = point.x - child.getMeasuredWidth() / 2;
            child.layout(x, point.y - child.getMeasuredHeight(), x + child.getMeasuredWidth(), point.y);
            if (marker == map.infoWindowMarker) shownPin = child;
        }
        if (infoWindow != null && shownPin != null) {
            int x = (shownPin.getLeft() + shownPin.getRight() - infoWindow.getMeasuredWidth()) / 2;
            infoWindow.layout(x, shownPin.getTop() - infoWindow.getMeasuredHeight(), x + infoWindow.getMeasuredWidth(), shownPin.getTop());
        }
        if (getWidth() > 0 && getHeight() > 0) map.loaded();
    }
}
