/*
 * Stand-in for the Google Maps API (play-services-maps), which cannot be had here: no version that
 * fits is served, and its renderer needs Google Play services. It gives only what
 * app.dimmer2.FacilityMapFragment calls, under the real names.
 */
package com.google.android.gms.maps;

/**
 * A camera move made by CameraUpdateFactory. No map is drawn, so it carries nothing.
 */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
