/*
 * Stand-in for the Google Maps API (play-services-maps), which cannot be had here: no version that
 * fits is served, and its renderer needs Google Play services. It gives only what
 * app.dimmer2.FacilityMapFragment calls, under the real names.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map of a MapView. Each marker is an item labelled with its title; tapping it shows its info
 * window under it, and tapping the info window calls the info-window click listener.
 */
public class GoogleMap {

    private final ViewGroup markerList;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    /**
     * The info window on show, if any. As on the real map, at most one is shown at a time.
     */
    private View infoWindow;

    GoogleMap(ViewGroup markerList) {
        this.markerList = markerList;
    }

    public final Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView item = new TextView(markerList.getContext());

        item.setText(marker.getTitle());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoWindow(marker, view);
            }
        });
        markerList.addView(item);

        return marker;
    }

    public final void clear() {
        markerList.removeAllViews();
        infoWindow = null;
    }

    public final void moveCamera(CameraUpdate update) {
        // No map is drawn, so there is no camera to move.
    }

    /**
     * There are no indoor maps here, so they can never be enabled.
     */
    public final boolean setIndoorEnabled(boolean enabled) {
        return false;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setMapType(int type) {
        // No tiles are drawn, so every map type looks the same.
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * The list is ready once the view is shown: the callback runs once, later on the main thread.
     */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        markerList.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public final void setTrafficEnabled(boolean enabled) {
        // No traffic is drawn.
    }

    /**
     * Asks the adapter for the whole window, then for its contents; without either, the window
     * shows the title.
     */
    private void showInfoWindow(final Marker marker, View item) {
        View window = null;

        if (infoWindow != null) {
            markerList.removeView(infoWindow);
            infoWindow = null;
        }

        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);

            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }

        if (window == null) {
            TextView title = new TextView(markerList.getContext());
            title.setText(marker.getTitle());
            window = title;
        }

        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        markerList.addView(window, markerList.indexOfChild(item) + 1);
        infoWindow = window;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
