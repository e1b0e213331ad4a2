/*
 * Stand-in for the Google Maps API (play-services-maps), which cannot be had here: no version that
 * fits is served, and its renderer needs Google Play services. It gives only what
 * app.dimmer2.FacilityMapFragment calls, under the real names.
 */
package com.google.android.gms.maps.model;

/**
 * The area a camera move shows. No map is drawn, so it carries nothing.
 */
public final class LatLngBounds {

    private LatLngBounds() {
    }

    public static final class Builder {

        private boolean included;

        public Builder include(LatLng point) {
            included = true;
            return this;
        }

        /**
         * As with the real map, bounds need at least one point.
         */
        public LatLngBounds build() {
            if (!included) {
                throw new IllegalStateException("no included points");
            }

            return new LatLngBounds();
        }
    }
}
