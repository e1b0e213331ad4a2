/*
 * Stand-in for the Google Maps API (play-services-maps), which cannot be had here: no version that
 * fits is served, and its renderer needs Google Play services. It gives only what
 * app.dimmer2.FacilityMapFragment calls, under the real names.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes the camera moves passed to GoogleMap.moveCamera.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate();
    }
}
