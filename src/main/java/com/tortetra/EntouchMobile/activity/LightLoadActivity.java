/*
 * Lists the light loads of one facility and routes the list's callbacks. Choosing a device, zones
 * or alerts shows another fragment, while graphs and schedules start other activities. The
 * facility id and time zone arrive as Intent extras set by start. onRefresh sends a search for
 * that facility: once when the device list is first added, and again on each later onRefresh call.
 */
package com.tortetra.EntouchMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.solvolor.library.common.Restful.Request.LightLoadRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.provider.EntouchContract;

import java.util.TimeZone;

import app.util.CursorUtils;

import app.dimmer2.AlertListFragment;
import app.dimmer2.DeviceListFragment;
import app.dimmer2.LightLoadFragment;
import app.dimmer2.LoadTabsFragment;

public class LightLoadActivity extends EntouchActivity implements LoadTabsFragment.LoadTabsHost, DeviceListFragment.DeviceListHost {

    /**
     * The keys are prefixed with the class name so they cannot clash with other extras. start
     * writes them; onCreate and onGraphsSelected read them.
     */
    public static final String EXTRA_FACILITY_ID = LightLoadActivity.class.getName() + ".FacilityId";
    public static final String EXTRA_FACILITY_TIME_ZONE = LightLoadActivity.class.getName() + ".FacilityTimeZone";

    /**
     * The TimeZone is stored as a Serializable extra, and onGraphsSelected casts it back after
     * getSerializableExtra.
     */
    public static void start(Context context, long facilityId, TimeZone tz) {
        Intent i = new Intent(context, LightLoadActivity.class);
        i.putExtra(EXTRA_FACILITY_ID, facilityId);
        i.putExtra(EXTRA_FACILITY_TIME_ZONE, tz);
        context.startActivity(i);
    }

    private long facilityId;

    /**
     * Each fragment is tagged with its class name, the same form of tag that onCreate uses to
     * detect an existing DeviceListFragment.
     */
    private void showFragment(Fragment f) {
        getSupportFragmentManager().beginTransaction()
           .replace(android.R.id.content, f, f.getClass().getName())
           .addToBackStack(null)
           .commit();
    }

    @Override
    public void onAlertsSelected(long lightLoadId) {
        Fragment f = new AlertListFragment();
        // The Bundle is sized for its two arguments, and AssociatedId ties the alert list to the
        // chosen light load.
        Bundle b = new Bundle(2);
        b.putLong("AssociatedId", lightLoadId);
        b.putByte("AlertType", (byte) 3);
        f.setArguments(b);
        showFragment(f);
    }

    @Override
    public void onGraphsSelected(long lightLoadId) {
        // The time zone is read from the Intent on each call rather than kept in a field, and it
        // is null when the extra was never set.
        TimeZone facilityTimeZone = (TimeZone)getIntent().getSerializableExtra(EXTRA_FACILITY_TIME_ZONE);

        Intent i = new Intent(this, RcLogGraphActivity.class);
        i.putExtra("RcId", lightLoadId);
        i.putExtra("FacilityTimeZone", facilityTimeZone);
        startActivity(i);
    }

    @Override
    public void onRequestsCompleted(iRequest[] requests, iResponse[] responses) {
        // dismissPleaseWait runs before the superclass handler for every completed batch, whether
        // or not its responses succeeded.
        dismissPleaseWait();
        super.onRequestsCompleted(requests, responses);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        facilityId = getIntent().getLongExtra(EXTRA_FACILITY_ID, Long.MIN_VALUE);
        if (facilityId == Long.MIN_VALUE) {
            throw new IllegalArgumentException("No FacilityId Provided");
        }

        FragmentManager fm = getSupportFragmentManager();

        // A DeviceListFragment found by its tag means one was already added, as after recreation,
        // and then both the add and the search are skipped.
        if (fm.findFragmentByTag(DeviceListFragment.class.getName()) == null) {
            DeviceListFragment f = DeviceListFragment.newInstance(facilityId);
            fm.beginTransaction().replace(android.R.id.content, f, DeviceListFragment.class.getName()).commit();

            // The search is sent only when the list is first added here.
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        LightLoadRequest.Search search = new LightLoadRequest.Search();
        search.setFacilityId(facilityId);
        executeRequests(search);
    }

    @Override
    public void onScheduleSelected(long lightId) {
        // The address stays null when no row has this _id, and launch is still called with that
        // null.
        String miwiAddress = null;
        Cursor c = null;
        try {
            // Only the MacAddress of the first matching row is read, so column 0 refers to that
            // single projected column.
            c = TableQuery.forTable(EntouchContract.LightLoadTable.class).setProjection("MacAddress").setLimit(1).where("_id = ?", lightId).query(this);

            if (c.moveToFirst()) {
                miwiAddress = c.getString(0);
            }
        } finally {
            // The cursor is passed to CursorUtils.close in the finally block, so this happens even
            // when the query or the read throws.
            CursorUtils.close(c);
        }

        LightingScheduleActivity.launch(this, miwiAddress);
    }

    @Override
    public void onDeviceSelected(long lightLoadId) {
        LoadTabsFragment tabs = LoadTabsFragment.newInstance(lightLoadId);
        showFragment(tabs);
    }

    @Override
    public void onZonesSelected(long lightLoadId) {
        Fragment f = LightLoadFragment.newInstance(lightLoadId);
        showFragment(f);
    }
}
