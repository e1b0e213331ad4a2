/*
 * Shows the signed-in user's active facilities as markers on a map and opens a facility when its
 * marker's info window or a search suggestion is picked. onCreateView sets up the map, wires the
 * listeners and starts a cursor loader. The result is drawn by populateMap only once both the
 * cursor has arrived and the map reports it has loaded, so whichever of onLoadFinished and
 * onMapLoaded comes second does the drawing. Each marker stores its cursor row index, and the info
 * window and click listener move the shared cursor back to that row to read its columns. The
 * fragment owns the cursor and closes it when it is replaced or the loader resets.
 */
package app.dimmer2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import android.support.v4.content.Loader;
import com.google.android.gms.maps.model.Marker;
import app.query.ContentQueryBuilder;
import search.SearchSuggestionAdapter;

import java.util.Locale;

public class FacilityMapFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Column order is relied on by index elsewhere: 0 is the id, 1 to 5 the name and address
     * parts, 6 the alert count, 7 longitude and 8 latitude.
     */
    private static final String[] FACILITY_PROJECTION = new String[] {
        "_id",
        "Name",
        "AddressLine1",
        "City",
        "State",
        "Zipcode",
        "AlertCount",
        "Longitude",
        "Latitude"
    };

    private SearchSuggestionAdapter searchAdapter;
    private MapView mapView;
    /**
     * Set by onMapLoaded and cleared by onDestroyView; onLoadFinished draws only while it is true.
     */
    private boolean mapReady = false;

    /**
     * Latest loader result, read by the info window, the click listener and populateMap, each of
     * which moves its position.
     */
    private Cursor cursor;
    private GoogleMap googleMap;

    /**
     * Returning a view from getInfoWindow replaces the whole window frame; getInfoContents
     * returning null is only consulted when getInfoWindow itself returns null.
     */
    private GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // Markers are added only by populateMap, after it clears the map, and each gets its
            // row index as the snippet.
            int pos = Integer.parseInt(marker.getSnippet());

            // A row that no longer exists, for example after a reload with fewer rows, gives null
            // so the map falls back to its default window.
            if (!cursor.moveToPosition(pos)) {
                return null;
            }

            String name = cursor.getString(1);
            String address1 = cursor.getString(2);
            String city = cursor.getString(3);
            String state = cursor.getString(4);
            String zip = cursor.getString(5);

            // String.format prints null arguments as the text "null", so missing parts become
            // empty strings instead.
            if (name == null) {
                name = "";
            }

            if (address1 == null) {
                address1 = "";
            }

            if (city == null) {
                city = "";
            }

            if (state == null) {
                state = "";
            }

            if (zip == null) {
                zip = "";
            }

            // With city, state and zip all missing, the third line comes out as a comma followed
            // by two spaces.
            String location = String.format(Locale.US, "%s\n%s\n%s, %s %s",
                    name, address1, city, state, zip);

            // The map view is passed only for layout parameters; the false flag keeps the window
            // out of the map's own view tree.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.map_info_facility, mapView, false);
            TextView details = (TextView) view.findViewById(R.id.info_facility_details);
            TextView alert = (TextView) view.findViewById(R.id.info_facility_alerts);

            details.setText(location);

            int count = cursor.getInt(6);
            // The plural form is chosen from count, and count is also the format argument, so one
            // alert and five alerts pick different phrasing.
            alert.setText(getActivity().getResources().getQuantityString(R.plurals.facility_info_alert_count, count, count));

            return view;
        }

        @Override
        public View getInfoContents(Marker arg0) {
            return null;
        }
    };

    private GoogleMap.OnInfoWindowClickListener markerClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // The host activity must implement FacilitySelectedListener or this cast throws; it is
            // null once the fragment is detached.
            FacilitySelectedListener listener = (FacilitySelectedListener) getActivity();
            int pos;

            if (listener == null) {
                return;
            }

            pos = Integer.parseInt(marker.getSnippet());

            if (cursor.moveToPosition(pos)) {
                // Column 0 is the facility id.
                listener.onFacilityClicked(cursor.getLong(0));
            }
        }
    };

    /**
     * Fires once the map has finished rendering; if the loader already delivered a cursor it is
     * drawn here, otherwise onLoadFinished draws later.
     */
    private GoogleMap.OnMapLoadedCallback mapReadyCallback = new GoogleMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            // The lock is on the anonymous callback object, while onPause and onLoadFinished lock
            // the fragment. The blocks do not exclude each other.
            synchronized (this) {
                mapReady = true;
            }

            if (cursor != null) {
                populateMap(cursor);
            }
        }
    };

    private void initLoader() {
        // initLoader reuses an existing loader with this id, for example after a rotation, and
        // redelivers its last cursor instead of querying again.
        getLoaderManager().initLoader(4352, null, this);
    }

    /**
     * Rebuilds all markers from the cursor and fits the camera around them. For three rows where
     * one has no latitude, two markers are added, item ends at 2, and the camera frames those two.
     */
    private void populateMap(Cursor data) {
        LatLngBounds.Builder blt = null; 
        int item = 0;

        googleMap.clear();

        // An empty result leaves the map blank and the camera where it was.
        if (data.getCount() == 0) {
            return;
        }

        blt = new LatLngBounds.Builder();

        // moveToNext starts from the cursor's current position. The cursor may already have been
        // moved, for example by the info window, so it is rewound before the first row.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            // Rows missing either coordinate get no marker and are not counted in item.
            if (data.isNull(8) || data.isNull(7)) {
                continue;
            }

            item++;

            // Column 7 is longitude and 8 latitude, while LatLng takes latitude first.
            double longitude = data.getDouble(7);
            double latitude = data.getDouble(8);
            LatLng position = new LatLng(latitude, longitude);
            MarkerOptions markerOpt;
            Marker marker;

            blt.include(position);

            markerOpt = new MarkerOptions().title(data.getString(1));
            markerOpt.position(position);
            marker = googleMap.addMarker(markerOpt);
            // The marker keeps its cursor row so the info window can find it again
            marker.setSnippet(Integer.toString(data.getPosition()));
        }

        // LatLngBounds.Builder.build throws when no point was included, which happens when every
        // row lacked coordinates.
        if (item > 0) {
            LatLngBounds bounds = blt.build();
            // Fits the bounds into the map view's current size with a 10 pixel margin on each
            // side.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, mapView.getWidth(), mapView.getHeight(), 10);
            googleMap.moveCamera(cu);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursor != null) {
            cursor.close();
        }

        // Clearing the reference stops onMapLoaded from drawing a closed cursor.
        cursor = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only active facilities belonging to the current user, ordered by name.
        ContentQueryBuilder builder = TableQuery.forTable(EntouchContract.FacilityTable.class)
            .setProjection(FACILITY_PROJECTION)
            .where("IsActive = 1")
            .andWhere("_CurrentUserId = ?", Settings.User.getId(getActivity()))
            .orderBy("Name", true);

        Long impersonatedId = Settings.User.getImpersonatedUserId(getActivity());

        // Null or -1 means no impersonation; otherwise results are further limited to that owner
        // account.
        if (impersonatedId != null && impersonatedId != -1) {
            builder.andWhere("OwnerAccountId = ?", impersonatedId);
        }

        return builder.loader(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.facility_list, menu);

        // The adapter attaches to the search item in the inflated menu; choosing a suggestion
        // reports its id to the activity just as a marker click does.
        searchAdapter = new SearchSuggestionAdapter(menu, R.id.menu_facility_search, android.R.layout.simple_list_item_1) {
            @Override
            protected void onSuggestionSelected(long suggestion) {
                FacilitySelectedListener listener = (FacilitySelectedListener) FacilityMapFragment.this.getActivity();

                if (listener != null) {
                    listener.onFacilityClicked(suggestion);
                }
            }

            @Override
            protected void bindSuggestion(Cursor cursor, View view) {
                TextView suggestion = (TextView) view.findViewById(android.R.id.text1);
                suggestion.setText(cursor.getString(1));
            }

            @Override
            protected Cursor querySuggestions(String constraint) {
                // The typed text is wrapped in % so it matches anywhere in the name; for example
                // "lab" matches any name containing "lab".
                return TableQuery.forTable(EntouchContract.FacilityTable.class)
                    .setProjection("_id", "Name")
                    .where("Name like ?", "%" + constraint + "%")
                    .andWhere("_CurrentUserId = ?", Settings.User.getId(FacilityMapFragment.this.getActivity()))
                    .query(FacilityMapFragment.this.getActivity());
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facility_map, container, false);

        mapView = (MapView) view.findViewById(R.id.fragment_mpv_facilities);
        // MapView needs every lifecycle call forwarded to it, which the onResume, onPause,
        // onSaveInstanceState, onLowMemory and onDestroyView overrides also do.
        mapView.onCreate(savedInstanceState);

        googleMap = mapView.getMap();

        // getMap can return null; in that case no listeners are set and the loader never starts,
        // so the map stays empty.
        if (googleMap != null) {
            MapsInitializer.initialize(getActivity());

            googleMap.setOnInfoWindowClickListener(markerClickListener);
            googleMap.setInfoWindowAdapter(infoWindowAdapter);
            googleMap.setMapType(1);
            googleMap.setIndoorEnabled(false);
            googleMap.setTrafficEnabled(false);
            googleMap.setOnMapLoadedCallback(mapReadyCallback);

            initLoader();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();

        // A load that finishes after the view is gone then only stores the cursor and draws
        // nothing.
        synchronized (this) {
            mapReady = false;
        }
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A loader may deliver the same cursor again, so the old one is closed only when it is a
        // different object.
        if (cursor != null && cursor != data) {
            cursor.close();
        }

        cursor = data;

        boolean ready = false;

        synchronized (this) {
            ready = mapReady;
        }

        // If the map has not loaded yet, the stored cursor is drawn by onMapLoaded instead.
        if (ready) {
            populateMap(data);
        }
    }

    /**
     * The host activity must implement this; it receives the facility's id from column 0.
     */
    public interface FacilitySelectedListener {
        void onFacilityClicked(long facilityId);
    }
}
