/*
 * A stand-in for the marker clustering of android-maps-utils (com.google.maps.android), which goes
 * with the Google Maps stand-in (com.google.android.gms.maps in stubs/sdk): the served
 * android-maps-utils needs the real, AndroidX-built map. Only the members the app calls and what
 * they need, as plain code of its own.
 */
package com.google.maps.android;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a map's markers in collections, each with its own info-window adapter; as the map's adapter
 * it hands each marker to the adapter of the collection holding it.
 */
public class MarkerManager implements GoogleMap.InfoWindowAdapter {
    private final GoogleMap map;
    private final Map<Marker, Collection> owners = new HashMap<>();

    public MarkerManager(GoogleMap map) {
        this.map = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Collection collection = owners.get(marker);
        return collection == null || collection.adapter == null ? null : collection.adapter.getInfoWindow(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        Collection collection = owners.get(marker);
        return collection == null || collection.adapter == null ? null : collection.adapter.getInfoContents(marker);
    }

    public class Collection {
        private final Set<Marker> markers = new LinkedHashSet<>();
        private GoogleMap.InfoWindowAdapter adapter;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            owners.put(marker, this);
            return marker;
        }

        public void clear() {
            for (Marker marker : markers) {
                owners.remove(marker);
                marker.remove();
            }
            markers.clear();
        }

        public java.util.Collection<Marker> getMarkers() {
            return markers;
        }

        public void setOnInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
            this.adapter = adapter;
        }
    }
}
