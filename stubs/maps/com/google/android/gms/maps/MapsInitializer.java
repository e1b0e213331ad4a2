/*
 * Stand-in for the Google Maps API (play-services-maps), which cannot be had here: no version that
 * fits is served, and its renderer needs Google Play services. It gives only what
 * app.dimmer2.FacilityMapFragment calls, under the real names.
 */
package com.google.android.gms.maps;

import android.content.Context;

/**
 * There is no renderer to load, so initializing always succeeds.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Returns 0, ConnectionResult.SUCCESS.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
