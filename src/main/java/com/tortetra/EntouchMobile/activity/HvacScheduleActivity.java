/*
 * Shows and edits the HVAC schedule of one zone. onCreate needs a ZoneId extra. loadScheduleState
 * then fills the zone fields either from the local HvacScheduleZoneDetailsTable row or, after
 * recreation, from the Bundle that onSaveInstanceState wrote. On a first start only, onCreate also
 * adds the HvacScheduleFragment and calls refresh. Cell taps choose a traditional or advanced edit
 * fragment by scheduleType and show it under the "EditFragment" tag, which onSave and
 * onBackPressed look up again. Saving validates that fragment before sending its request, and the
 * OK on a successful update's dialog can also re-fetch the advanced schedule.
 */
package com.tortetra.EntouchMobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.solvolor.library.common.Restful.Request.AdvancedHvacScheduleRequest;
import com.solvolor.library.common.Restful.Request.HvacScheduleRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.fragment.AdvancedHvacScheduleFragment;
import com.tortetra.EntouchMobile.fragment.BaseEditScheduleFragment;
import com.tortetra.EntouchMobile.fragment.EditHvacScheduleFragment;
import com.tortetra.EntouchMobile.fragment.HvacScheduleBaseFragment;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.mobile.R;

import app.dimmer2.HvacScheduleFragment;

import app.util.CursorUtils;
import app.common.DayOfWeek;

import model.FacilityRole;
import model.ScheduleType;
import model.TemperatureUnit;

public class HvacScheduleActivity extends EntouchActivity implements HvacScheduleFragment.HvacScheduleHost,
        BaseEditScheduleFragment.SaveListener, HvacScheduleBaseFragment.OnSaveListener {

    /**
     * This value serves as the schedule key and as the address for every retrieve request, so it
     * must be loaded before refresh runs.
     */
    private String miwiAddress;
    private ScheduleType scheduleType;
    /**
     * When false, onCreate forces scheduleType to Traditional and refresh skips the advanced
     * retrieve.
     */
    private boolean advancedSchedulingEnabled;
    private FacilityRole facilityRoles;
    private HvacScheduleFragment schedulesFragment;
    private TemperatureUnit facilityTempScale;
    private TemperatureUnit zoneTempScale;
    private String zoneName;
    /**
     * These four set points are read from the table as shorts and narrowed with a byte cast. Only
     * the advanced editor receives them, as its default set points.
     */
    private byte occupiedCoolSet;
    private byte occupiedHeatSet;
    private byte vacantCoolSet;
    private byte vacantHeatSet;

    /**
     * Returns null when nothing carries the EditFragment tag, and every caller treats null as "no
     * edit in progress".
     */
    private HvacScheduleBaseFragment getEditFragment() {
        return (HvacScheduleBaseFragment)getSupportFragmentManager().findFragmentByTag("EditFragment");
    }

    /**
     * The lint suppression covers getColumnIndex calls that are used without a check for -1. With
     * no saved state, the first row for zoneId fills every field, and if there is no row the
     * fields keep their defaults (null, false, zero). With saved state, the keys mirror
     * onSaveInstanceState exactly, so renaming a key on one side means renaming it on the other.
     */
    @SuppressLint("Range")
    private void loadScheduleState(Bundle savedInstanceState, long zoneId) {
        if (savedInstanceState == null) {
            Cursor c = null;
            try {
                c = TableQuery.forTable(EntouchContract.HvacScheduleZoneDetailsTable.class)
                        .where("ZoneId = ?", zoneId)
                        .setLimit(1)
                        .query(this);

                if (c.moveToNext()) {
                    miwiAddress = c.getString(c.getColumnIndex("MiWiMacAddress"));
                    // The scales and the schedule type are stored as shorts and narrowed to byte
                    // before fromCode, whereas the roles are passed to fromCode as a short.
                    facilityTempScale = TemperatureUnit.fromCode((byte)c.getShort(c.getColumnIndex("TempScale")));
                    zoneTempScale = TemperatureUnit.fromCode((byte)c.getShort(c.getColumnIndex("TemperatureType")));
                    facilityRoles = FacilityRole.fromCode(c.getShort(c.getColumnIndex("Roles")));
                    scheduleType = ScheduleType.fromCode((byte)c.getShort(c.getColumnIndex("ScheduleType")));
                    // Only the stored value 1 counts as enabled; 0, 2 or any other number gives
                    // false.
                    advancedSchedulingEnabled = c.getShort(c.getColumnIndex("AdvancedScheduleEnabled")) == 1;
                    zoneName = c.getString(c.getColumnIndex("Name"));
                    occupiedCoolSet = (byte)c.getShort(c.getColumnIndex("OccCool"));
                    occupiedHeatSet = (byte)c.getShort(c.getColumnIndex("OccHeat"));
                    vacantCoolSet = (byte)c.getShort(c.getColumnIndex("VacCool"));
                    vacantHeatSet = (byte)c.getShort(c.getColumnIndex("VacHeat"));
                }
            } finally {
                if (Build.VERSION.SDK_INT >= 16) {
                    CursorUtils.close(c);
                }
            }
        } else {
            // After recreation the table is not queried again, and every field comes from the keys
            // written in onSaveInstanceState.
            miwiAddress = savedInstanceState.getString("MiWiAddress");
            facilityTempScale = (TemperatureUnit)savedInstanceState.getSerializable("FacilityTempScale");
            zoneTempScale = (TemperatureUnit)savedInstanceState.getSerializable("ZoneTempScale");
            facilityRoles = (FacilityRole)savedInstanceState.getSerializable("FacilityRole");
            scheduleType = (ScheduleType)savedInstanceState.getSerializable("ScheduleType");
            advancedSchedulingEnabled = savedInstanceState.getBoolean("AdvancedSchedulingEnabled");
            zoneName = savedInstanceState.getString("ZoneName");
            occupiedCoolSet = savedInstanceState.getByte("FacilityOccupiedCoolSet");
            occupiedHeatSet = savedInstanceState.getByte("FacilityOccupiedHeatSet");
            vacantCoolSet = savedInstanceState.getByte("FacilityVacantCoolSet");
            vacantHeatSet = savedInstanceState.getByte("FacilityVacantHeatSet");
        }
    }

    /***
     * Displays the fragment as a dialog or as fullscreen child view depending on the current screen size.
     * @param fragment the fragment to display
     */
    private void showEditFragment(HvacScheduleBaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        // Small (1) and normal (2) size classes are below large (3) and take the first branch,
        // while large and xlarge take the second. Both branches use the EditFragment tag that
        // getEditFragment searches for.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            fm.beginTransaction().addToBackStack(null).replace(R.id.schedule_container, fragment, "EditFragment").commit();
        } else {
            fragment.show(fm, "EditFragment");
        }
    }

    /***
     * @return true if this zone supports advanced scheduling
     */
    @Override
    public boolean isAdvancedAvailable() {
        return advancedSchedulingEnabled;
    }

    /***
     * @return the facility temp scale
     */
    @Override
    public TemperatureUnit getScheduleSettings() {
        return facilityTempScale;
    }

    @Override
    public void onRequestsCompleted(final iRequest[] requests, iResponse[] responses) {
        super.onRequestsCompleted(requests, responses);

        // j is set to each new value of i, so both index the same request and response. Responses
        // must be at least as long as requests.
        for (int j = 0, c = requests.length, i = 0; i < c; j = ++i) {
            if (responses[j].isSuccessful()) {
                final iRequest request = requests[j];

                // Only update results are answered here; create, search and other results get
                // nothing beyond the superclass handling.
                if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update) {
                    new AlertDialog.Builder(this).setTitle(R.string.title_success)
                            .setMessage("Schedule successfully updated")
                            .setNeutralButton(R.string.bttn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getSupportFragmentManager().popBackStack();
                                    supportInvalidateOptionsMenu();

                                    // request.getClass().isAssignableFrom(X) is true when the
                                    // request's class is X itself or a supertype of X. Only in
                                    // that case is the advanced schedule fetched again. request
                                    // was declared final so this listener can read it.
                                    if (request.getClass().isAssignableFrom(AdvancedHvacScheduleRequest.Update.class)) {

                                        AdvancedHvacScheduleRequest.Retrieve requestSchedule = new AdvancedHvacScheduleRequest.Retrieve(miwiAddress);
                                        executeRequests(requestSchedule);
                                    }
                                }
                            }).show();
                }
            }
        }
    }

    @Override
    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    @Override
    public void refresh() {
        // The traditional schedule is always fetched, and the advanced one only when the zone
        // allows it. Both requests are keyed by miwiAddress.
        HvacScheduleRequest.Retrieve hvacScheduleRequest = new HvacScheduleRequest.Retrieve(miwiAddress);
        executeRequests(hvacScheduleRequest);

        if (isAdvancedAvailable()) {
            AdvancedHvacScheduleRequest.Retrieve requestSchedule = new AdvancedHvacScheduleRequest.Retrieve(miwiAddress);
            executeRequests(requestSchedule);
        }
    }

    @Override
    public void onSave() {
        // getEditFragment's HvacScheduleBaseFragment is used here as a BaseEditScheduleFragment.
        // When no edit fragment is showing, a save does nothing.
        BaseEditScheduleFragment fragment = getEditFragment();

        if (fragment != null) {
            saveSchedule(fragment);
        }
    }

    @Override
    public String getScheduleKey() {
        return miwiAddress;
    }

    @Override
    public void setScheduleType(ScheduleType currentScheduleType) {
        // This lets the hosted fragment switch the schedule type. onCellSelected reads the value
        // to choose an editor, and onSaveInstanceState keeps it across recreation.
        scheduleType = currentScheduleType;
    }

    /**
     * This discard prompt is used only by onBackPressed. It offers a single OK button, which takes
     * the same getShowsDialog branch as a back press with no changes.
     */
    private void confirmDiscardChanges(final DialogFragment fragment) {
        new AlertDialog.Builder(this).setTitle("Discard Changes?")
                .setMessage("Do you want to discard your changes?")
                .setNeutralButton(R.string.bttn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!fragment.getShowsDialog()) {
                            // The qualified super call reaches the inherited back handling from
                            // inside the anonymous listener. A plain onBackPressed() would
                            // re-enter the override and prompt again.
                            HvacScheduleActivity.super.onBackPressed();
                        } else {
                            fragment.dismiss();
                        }
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // An open edit fragment gets the back press first: changes trigger the prompt, a clean
        // fragment goes through the getShowsDialog branch, and the default runs directly only when no edit
        // fragment exists.
        HvacScheduleBaseFragment edit = getEditFragment();

        if (edit != null) {
            if (edit.hasUnsavedChanges()) {
                confirmDiscardChanges(edit);
                return;
            }

            if (edit.getShowsDialog()) {
                edit.dismiss();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hvac_schedule);

        // The listener is registered before any fragment is added, so every later change calls supportInvalidateOptionsMenu.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override public void onBackStackChanged() {
                supportInvalidateOptionsMenu();
            }
        });

        // Long.MIN_VALUE marks a missing extra. The check runs before loadScheduleState queries by
        // this id, and the id is read from the Intent again after recreation.
        long zoneId = getIntent().getLongExtra("ZoneId", Long.MIN_VALUE);

        if (zoneId == Long.MIN_VALUE) {
            throw new IllegalArgumentException("You must supply a zone id");
        }

        loadScheduleState(savedInstanceState, zoneId);

        // This runs after loading, so a restored non-traditional type is also reset when the zone
        // lacks advanced scheduling.
        if (!advancedSchedulingEnabled) {
            scheduleType = ScheduleType.Traditional;
        }

        // A recreated activity already holds the fragment, and adding it again would duplicate it.
        // In that case schedulesFragment stays null, because it is assigned only here.
        if (savedInstanceState == null) {
            schedulesFragment = new HvacScheduleFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.schedule_container, schedulesFragment)
                  .commit();
        }

        if (zoneName != null) {
            getSupportActionBar().setSubtitle(zoneName);
        }

        // Data is requested only on a first start, and recreation does not send new retrieve
        // requests.
        if (savedInstanceState == null) {
            refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Every field that loadScheduleState fills is saved here, under the keys that method reads
        // back. zoneId is not saved because onCreate reads it from the Intent again.
        super.onSaveInstanceState(outState);
        outState.putString("MiWiAddress", miwiAddress);
        outState.putSerializable("FacilityTempScale", facilityTempScale);
        outState.putSerializable("ZoneTempScale", zoneTempScale);
        outState.putSerializable("FacilityRole", facilityRoles);
        outState.putSerializable("ScheduleType", scheduleType);
        outState.putBoolean("AdvancedSchedulingEnabled", advancedSchedulingEnabled);
        outState.putString("ZoneName", zoneName);
        outState.putByte("FacilityOccupiedCoolSet", occupiedCoolSet);
        outState.putByte("FacilityOccupiedHeatSet", occupiedHeatSet);
        outState.putByte("FacilityVacantCoolSet", vacantCoolSet);
        outState.putByte("FacilityVacantHeatSet", vacantHeatSet);
    }

    @Override
    public void onCellSelected(byte constraint_cast, byte slot) {
        if (!facilityRoles.hasAnyRole(FacilityRole.EDIT_SCHEDULES, FacilityRole.MANAGER)) {
            return; // No permissions
        }

        Bundle argumentBundle = new Bundle(6);
        argumentBundle.putString("DEVICE_MIWI_ADDRESS", miwiAddress);
        argumentBundle.putSerializable("Facility_Temp_Scale", facilityTempScale);
        argumentBundle.putSerializable("ZONE_Temp_Scale", zoneTempScale);
        HvacScheduleBaseFragment fragment;

        // Any type other than Traditional opens the advanced editor and gives it the four default
        // set points instead of a day.
        if (scheduleType == ScheduleType.Traditional) {
            argumentBundle.putSerializable("CURRENT_DAY", DayOfWeek.fromCode(constraint_cast));
            fragment = new EditHvacScheduleFragment();
        } else {
            fragment = new AdvancedHvacScheduleFragment();
            argumentBundle.putByte("DEFAULT_OCCUPIED_COOL_SET_POINT", occupiedCoolSet);
            argumentBundle.putByte("DEFAULT_OCCUPIED_HEAT_SET_POINT", occupiedHeatSet);
            argumentBundle.putByte("DEFAULT_VACANT_COOL_SET_POINT", vacantCoolSet);
            argumentBundle.putByte("DEFAULT_VACANT_HEAT_SET_POINT", vacantHeatSet);
        }

        fragment.setArguments(argumentBundle);
        showEditFragment(fragment);
    }
}
