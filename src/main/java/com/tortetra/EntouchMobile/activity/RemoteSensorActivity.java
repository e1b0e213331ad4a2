/*
 * Shows a three-entry menu for one facility: sensor status, alerts and graphs. onCreate requires
 * the facility id and temperature scale extras, builds the menu, starts a loader and sends a
 * remote sensor search. The loader sums AlertCount over RsmTable rows for the facility and writes
 * the total as the badge on the Alerts entry. Sensor status and alerts are pushed as fragments
 * onto the back stack over the content container, while graphs open a separate activity. Each
 * back-stack change invalidates the options menu, so refresh is hidden while a fragment is on top.
 */
package com.tortetra.EntouchMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvolor.library.common.Restful.Request.RemoteSensorRequest;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import android.support.v4.content.Loader;

import java.util.TimeZone;

import app.adapters.LoadTabsAdapter;
import app.dimmer2.AlertListFragment;
import app.dimmer2.RelayListFragment;
import model.TemperatureUnit;

public class RemoteSensorActivity extends EntouchActivity {
    /**
     * Extra keys are prefixed with the class name so they cannot clash with other extras in the
     * same intent.
     */
    public static final String FacilityIdExtra = RemoteSensorActivity.class.getName() + ".FacilityId";
    public static final String TempScaleExtra = RemoteSensorActivity.class.getName() + ".TempScale";
    public static final String TimeZoneExtra = RemoteSensorActivity.class.getName() + ".TimeZone";

    private LoadTabsAdapter menuAdapter;

    /**
     * Set once in onCreate from the intent. Long.MIN_VALUE there means the extra was absent.
     */
    private long facilityId;
    private TemperatureUnit tempScale;

    /**
     * Called from onCreate and from the refresh menu item, so refresh repeats the same facility
     * search.
     */
    private void requestData() {
        RemoteSensorRequest.Search search = new RemoteSensorRequest.Search();
        search.setFacilityId(facilityId);

        executeRequests(search);
    }

    /**
     * The time zone is not used by this activity itself; openGraphs reads it back and forwards it
     * to the graph screen.
     */
    public static void start(Context context, long facilityId, TemperatureUnit tempScale, TimeZone timeZone) {
        Intent intent = new Intent(context, RemoteSensorActivity.class);
        intent.putExtra(FacilityIdExtra, facilityId);
        intent.putExtra(TempScaleExtra, tempScale);
        intent.putExtra(TimeZoneExtra, timeZone);
        context.startActivity(intent);
    }

    private void showAlerts() {
        Bundle args = new Bundle();

        // The alert type byte and the facility id travel as fragment arguments under the keys
        // AlertListFragment reads.
        args.putByte("AlertType", (byte) 4);
        args.putLong("AssociatedId", facilityId);

        AlertListFragment alertFragment = new AlertListFragment();
        alertFragment.setArguments(args);

        // add rather than replace keeps the menu list underneath. addToBackStack lets back remove
        // the fragment, and the listener from onCreate then restores the options menu.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.activity_remote_sensor_content, alertFragment)
                .addToBackStack(null)
                .commit();
    }

    private void openGraphs() {
        // Read from the intent on each tap rather than cached in a field.
        TimeZone timeZone = (TimeZone) getIntent().getSerializableExtra(TimeZoneExtra);

        Intent intent = new Intent(this, SensorLogGraphActivity.class);
        // These keys differ from this activity's own extra keys and must match what
        // SensorLogGraphActivity expects.
        intent.putExtra("FacilityId", facilityId);
        intent.putExtra("FacilityTimeZone", timeZone);
        startActivity(intent);
    }

    private void showSensorStatus() {
        RelayListFragment listFragment = RelayListFragment.newInstance(facilityId, tempScale);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_remote_sensor_content, listFragment)
                .addToBackStack(null)
                .commit();
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The projection is a single aggregate, so the cursor holds at most one row with the
            // total in column 0.
            return TableQuery
                    .forTable(EntouchContract.RsmTable.class)
                    .setProjection("Sum(AlertCount)")
                    .where("FacilityId = ?", facilityId)
                    .loader(RemoteSensorActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Stays 0 when moveToFirst finds no row, so the badge shows zero instead of failing.
            int alertCount = 0;

            boolean hasData = data.moveToFirst();
            if (hasData)
                alertCount = data.getInt(0);

            // Id 1 is the Alerts entry created in onCreate. The loop stops at the first match.
            for (LoadTabsAdapter.MenuItem2 item : menuAdapter.getItems()) {
                if (item.itemId == 1) {
                    item.badge = alertCount;

                    break;
                }
            }

            // Needed because the badge is changed in place on the item, which the list would not
            // otherwise redraw.
            menuAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    // ****
    // Lifecycle
    // ****
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remote_sensor);

        // Re-running onPrepareOptionsMenu on every push or pop is what hides or shows refresh as
        // fragments come and go.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                supportInvalidateOptionsMenu();
            }
        });

        // Long.MIN_VALUE is the sentinel for a missing extra, so start must always be used to open
        // this screen.
        facilityId = getIntent().getLongExtra(FacilityIdExtra, Long.MIN_VALUE);
        if (facilityId == Long.MIN_VALUE) {
            throw new IllegalArgumentException("You must supply a facility id");
        }

        tempScale = (TemperatureUnit) getIntent().getSerializableExtra(TempScaleExtra);
        if (tempScale == null) {
            throw new IllegalArgumentException("You must supply a facility temp scale");
        }

        // The ids 0, 1 and 2 here must match the click switch and the loader's badge lookup.
        menuAdapter = new LoadTabsAdapter(this);
        menuAdapter.setItems(
                new LoadTabsAdapter.MenuItem2("Sensor Status", 0),
                new LoadTabsAdapter.MenuItem2("Alerts", 1, 0),
                new LoadTabsAdapter.MenuItem2("Graphs", 2));

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(menuAdapter);
        list.setOnItemClickListener(itemClickListener);

        // initLoader runs after the adapter exists because onLoadFinished writes into menuAdapter.
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);

        requestData();
    }

    // ****
    // Events
    // ****
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The switch uses itemId, not the list position, so reordering the entries does not
            // change what each one opens.
            LoadTabsAdapter.MenuItem2 item2 = (LoadTabsAdapter.MenuItem2) parent.getItemAtPosition(pos);

            switch (item2.itemId) {
                case 0:
                    showSensorStatus();
                    break;
                case 1:
                    showAlerts();
                    break;
                case 2:
                    openGraphs();
                    break;
            }
        }
    };

    // ****
    // Menu
    // ****
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.activity_device, menu);

        return true;
    }

    /**
     * Returning false suppresses the menu while any back-stack entry exists.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // no options menu while a fragment is shown on top
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            return false;

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Refresh only re-sends the search; the alert badge is updated through the loader
            // callbacks.
            case R.id.refresh:
                requestData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
