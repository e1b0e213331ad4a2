/*
 * Shows one dimmer's details. onCreate reads the MAC address, time zone and role from the intent,
 * shows a wait dialog and asks DimmerRepository for the dimmer. detailsReceiver then stores the
 * first returned entity in dimmer and redraws the fragments through refreshViews. The status,
 * header and menu fragments pull their data back through the host interfaces, so every getter
 * reads the shared dimmer field and copes with it being null. Menu picks open alerts, schedule,
 * events, graphs or settings. The refresh action and any RESULT_OK activity result reload the
 * dimmer through refreshReceiver.
 */
package com.tortetra.EntouchMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.business.DomainError;
import com.tortetra.EntouchMobile.entity.DimmerEntity;
import com.tortetra.EntouchMobile.fragment.DeviceDetailsHeaderFragment;
import com.tortetra.EntouchMobile.fragment.DeviceDetailsHeaderFragment.DeviceStatus;
import com.tortetra.EntouchMobile.fragment.DeviceDetailsMenuFragment;
import com.tortetra.EntouchMobile.fragment.DimmerStatusFragment;
import com.tortetra.mobile.R;

import app.dimmer.DimmerRepository;
import app.dimmer2.AlertListFragment;
import model.FacilityRole;
import model.KeypadLock;
import model.ProgramPeriod;

import app.converter.EntityConverter;
import app.adapters.LoadTabsAdapter.MenuItem2;

import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class DimmerDetailsActivity extends EntouchActivity implements DeviceDetailsMenuFragment.MenuHost,
        DeviceDetailsHeaderFragment.StatusHost, DimmerStatusFragment.DimmerStatusSource
{
    /**
     * Key for the first fetch, and for refreshDimmer while dimmer is still null. readIntentExtras
     * guarantees it is non-null.
     */
    private String dimmerMacAddress;
    private TimeZone timeZone;
    private FacilityRole facilityRole;
    /**
     * Most recently loaded dimmer. It is null before the first result and after a fetch that
     * returns no entities; every host getter and open method reads it.
     */
    private DimmerEntity dimmer;
    /**
     * When set, the next successful detailsReceiver result calls onBackPressed after redrawing the
     * views.
     */
    private boolean backPending;

    private ResultReceiver detailsReceiver = new ResultReceiver(new Handler(Looper.getMainLooper()))
    {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            super.onReceiveResult(resultCode, resultData);

            // Closed before branching, so the wait dialog goes away on both success and failure.
            dismissPleaseWait();

            // Result code 1 is success. Any other code is treated as a failure whose Bundle
            // carries a DomainError under "Error".
            if(resultCode == 1)
            {
                Parcelable[] parcels = resultData.getParcelableArray("Entities");
                DimmerEntity[] entities = EntityConverter.convert(DimmerEntity.class, parcels);

                // Only the first entity is kept. A null or empty conversion clears dimmer, so the
                // views show the empty state.
                if(entities != null && entities.length > 0)
                    dimmer = entities[0];
                else
                    dimmer = null;

                refreshViews();

                if(backPending)
                {
                    // Cleared before calling onBackPressed so that a later result does not trigger
                    // it again.
                    backPending = false;
                    onBackPressed();
                }
            }
            else
            {
                DomainError error = resultData.getParcelable("Error");
                showErrorDialog(error.message);
            }
        }
    };

    /**
     * Like detailsReceiver, a refresh that returns no entities leaves dimmer null.
     */
    private ResultReceiver refreshReceiver = new ResultReceiver(new Handler(Looper.getMainLooper()))
    {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            dismissPleaseWait();

            if(resultCode == 1)
            {
                Parcelable[] parcels = resultData.getParcelableArray("Entities");
                DimmerEntity[] entities = EntityConverter.convert(DimmerEntity.class, parcels);

                if(entities != null && entities.length > 0)
                    dimmer = entities[0];
                else
                    dimmer = null;

                refreshViews();
            }
            else
            {
                DomainError error = resultData.getParcelable("Error");
                showErrorDialog(error.message);
            }
        }
    };

    public static void start(Context context, String dimmerMacAddress, TimeZone facilityTimeZone, FacilityRole facilityRole)
    {
        Intent starter = new Intent(context, DimmerDetailsActivity.class);
        starter.putExtra("DimmerMacAddress", dimmerMacAddress);
        starter.putExtra("TimeZone", facilityTimeZone);
        starter.putExtra("FacilityRole", facilityRole);
        context.startActivity(starter);
    }

    private void refreshDimmer()
    {
        showPleaseWait(R.string.title_please_wait, null);

        // The refresh looks up by dimmer.name rather than the MAC address from the intent, and
        // falls back to that MAC address while no dimmer is loaded.
        DimmerRepository.fetchByMacAddress(this, dimmer != null ? dimmer.name : dimmerMacAddress, refreshReceiver);
    }

    private void readIntentExtras()
    {
        Intent intent = getIntent();
        dimmerMacAddress = intent.getStringExtra("DimmerMacAddress");
        timeZone = (TimeZone) intent.getSerializableExtra("TimeZone");
        facilityRole = (FacilityRole)intent.getSerializableExtra("FacilityRole");

        // Each extra is required. A missing one throws during onCreate, before any fetch starts.
        if(dimmerMacAddress == null)
            throw new IllegalArgumentException("No facility id provided");
        if(timeZone == null)
            throw new IllegalArgumentException("No facility timezone");
        if(facilityRole == null)
            throw new IllegalArgumentException("No facility role");
    }

    private void openGraphs()
    {
        Intent graphIntent = new Intent(this, DimmerGraphActivity.class);
        // The dimmer's name is sent as the MiWi address that DimmerGraphActivity requires; without
        // that extra, its loadTimeZone throws.
        graphIntent.putExtra("DeviceMiWiAddress", dimmer.name);
        graphIntent.putExtra("FacilityTimeZone", timeZone);
        startActivity(graphIntent);
    }

    private void openStatus()
    {
        showFragment(AlertListFragment.newInstance(dimmer.lastModified));
    }

    private void openSchedule()
    {
        DimmerScheduleActivity.start(this, dimmer.name);
    }

    private void openEvents()
    {
        DimmerEventActivity.start(this, dimmer.lastModified);
    }

    private void openSettings()
    {
        DimmerSettingsActivity.startDimmerSettings(this, dimmer);
    }

    /**
     * Adds the fragment over the whole content view and pushes it on the back stack, so Back
     * removes it; while it is stacked, onPrepareOptionsMenu hides the options menu. 4097 is
     * FragmentTransaction.TRANSIT_FRAGMENT_OPEN.
     */
    private void showFragment(Fragment fragment)
    {
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .add(android.R.id.content, fragment, fragment.getClass().getName())
                .setTransition(4097)
                .commit();
    }

    /**
     * Pushes the current dimmer to the screen. The subtitle shows its type, and each fragment
     * found by id in the layout is asked to update; missing fragments are skipped.
     */
    private void refreshViews()
    {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setSubtitle(dimmer != null ? dimmer.type : null);

        FragmentManager fm = getSupportFragmentManager();
        DimmerStatusFragment statusFragment = (DimmerStatusFragment)fm.findFragmentById(R.id.dimmer_status_fragment);
        if(statusFragment != null)
            statusFragment.updateViews();

        DeviceDetailsMenuFragment menuFragment = (DeviceDetailsMenuFragment)fm.findFragmentById(R.id.device_details_menu_fragment);
        if(menuFragment != null)
            menuFragment.refreshMenu();

        DeviceDetailsHeaderFragment headerFragment = (DeviceDetailsHeaderFragment)fm.findFragmentById(R.id.device_details_header);
        if(headerFragment != null)
            headerFragment.refreshStatus();
    }

    @Override
    public MenuItem2[] getMenuItems()
    {
        // Returns null, not an empty array, until both role and dimmer are known. The role is
        // checked too because the layout's fragments can query the host during setContentView,
        // before readIntentExtras runs.
        if(facilityRole == null || dimmer == null)
            return null;

        List<MenuItem2> items = new LinkedList<>();

        MenuItem2 menuItem = new MenuItem2("Alerts", MenuItemId.STATUS, dimmer.channel);
        items.add(menuItem);

        menuItem = new MenuItem2("Schedule", MenuItemId.SCHEDULE);
        items.add(menuItem);

        menuItem = new MenuItem2("Events", MenuItemId.EVENTS);
        items.add(menuItem);

        menuItem = new MenuItem2("Graphs", MenuItemId.GRAPHS);
        items.add(menuItem);

        // Settings appears only for administrators or managers and is inserted at index 0, so it
        // leads the list: a manager sees Settings, Alerts, Schedule, Events, Graphs.
        if(facilityRole.hasAnyRole(FacilityRole.ADMINISTRATOR, FacilityRole.MANAGER))
        {
            menuItem = new MenuItem2("Settings", MenuItemId.DIMMER_SETTINGS);
            items.add(0, menuItem);
        }

        return items.toArray(new MenuItem2[items.size()]);
    }

    @Override
    public DeviceStatus[] getStatuses()
    {
        if(dimmer == null)
            return new DeviceStatus[0];

        // The array is sized to the number of true flags, so it has no null slots. Both flags true
        // gives [Online, DrActive]; only enabled gives [DrActive].
        int statusCount = dimmer.enabled ? 1 : 0;
        statusCount += dimmer.scheduled ? 1 : 0;

        DeviceStatus[] results = new DeviceStatus[statusCount];

        int statusIndex = 0;
        // The scheduled flag always fills its slot before the enabled flag.
        if(dimmer.scheduled)
            results[statusIndex++] = DeviceStatus.Online;
        if(dimmer.enabled)
            results[statusIndex++] = DeviceStatus.DrActive;

        return results;
    }

    @Override
    public ProgramPeriod getScheduleState()
    {
        // These getters return null while no dimmer is loaded, so the status fragment must accept
        // null.
        return dimmer != null ? dimmer.mode : null;
    }

    @Override
    public Integer getLevel()
    {
        return dimmer != null ? dimmer.endLevel : null;
    }

    @Override
    public KeypadLock getLockState()
    {
        return dimmer != null ? dimmer.profile : null;
    }

    @Override
    public String getStatusText()
    {
        return dimmer != null ? dimmer.type : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dimmer_details);

        // Runs after setContentView, so fragments inflated by the layout can already call the host
        // methods and see a null dimmer until detailsReceiver fires.
        readIntentExtras();

        showPleaseWait(R.string.title_please_wait, null);
        DimmerRepository.fetchByMacAddress(this, dimmerMacAddress, detailsReceiver);
    }

    /**
     * DimmerSettingsActivity returns RESULT_OK after a save; the dimmer is reloaded so the details
     * show the saved settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK)
            refreshDimmer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.activity_device, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Shows the wait dialog and reloads through refreshReceiver, which, unlike
        // detailsReceiver, never checks backPending.
        if(id == R.id.refresh)
        {
            refreshDimmer();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Returning false hides the options menu while a fragment added by showFragment is on the
        // back stack.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            return false;

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onMenuItemSelected(MenuItem2 item)
    {
        // Each of the five MenuItemId values maps to one open method; any other id does nothing.
        switch(item.itemId)
        {
            case MenuItemId.STATUS:
                openStatus();
                break;
            case MenuItemId.EVENTS:
                openEvents();
                break;
            case MenuItemId.GRAPHS:
                openGraphs();
                break;
            case MenuItemId.SCHEDULE:
                openSchedule();
                break;

            case MenuItemId.DIMMER_SETTINGS:
                openSettings();
                break;
        }
    }

    /**
     * Ids carried by MenuItem2 and dispatched in onMenuItemSelected; they only need to be distinct
     * from one another.
     */
    private static final class MenuItemId
    {
        public static final int DIMMER_SETTINGS = 10;

        public static final int STATUS = 0;
        public static final int SCHEDULE = 2;
        public static final int EVENTS = 1;
        public static final int GRAPHS = 3;
    }
}
