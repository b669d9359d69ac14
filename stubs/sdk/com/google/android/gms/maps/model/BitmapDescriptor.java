/*
 * A stand-in for Google Maps (com.google.android.gms.maps), because every play-services-maps served
 * here (17 and later) is built on AndroidX, whose fragments cannot sit beside the support library the
 * app uses. Only the members the app calls and what they need, as plain code of its own.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker's picture.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Not in the real API: how the stand-in's map view reads the picture to draw.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
