/*
 * Stand-in for the Google Maps API (play-services-maps), which cannot be had here: no version that
 * fits is served, and its renderer needs Google Play services. It gives only what
 * app.dimmer2.FacilityMapFragment calls, under the real names.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Draws no map: it lists the markers of its GoogleMap, one labelled item each, in a scrolling
 * column.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LinearLayout markerList = new LinearLayout(context);
        markerList.setOrientation(LinearLayout.VERTICAL);

        ScrollView scroller = new ScrollView(context);
        scroller.addView(markerList);
        addView(scroller);

        map = new GoogleMap(markerList);
    }

    /**
     * The map is the marker list, which is there as soon as the view is made.
     */
    public final GoogleMap getMap() {
        return map;
    }

    // There is no renderer to create, resume, pause, save or free, so the lifecycle calls the
    // fragment forwards do nothing.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
