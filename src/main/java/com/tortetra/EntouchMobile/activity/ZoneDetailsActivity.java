/*
 * Displays a single zone's details, loaded as one row from the zone table by the id passed in the
 * launch intent. onCreate checks the required extras, wires the menu buttons and starts a cursor
 * loader. onLoadFinished copies the row's columns into fields, fills the zone status fragment and
 * the alert badge, and asks the header fragment to refresh. The header reads its status flags back
 * through getStatuses. Until the first row arrives, miwiAddress is null, and most button listeners
 * do nothing.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.dimmer2.AlertListFragment;

import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.fragment.DeviceDetailsHeaderFragment;
import com.tortetra.EntouchMobile.fragment.ZoneStatusFragment;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import model.DevicePlatform;
import model.FacilityRole;
import model.HvacMode;
import model.KeypadLock;
import model.Occupancy;
import model.ScheduleType;
import model.SystemMode;
import model.TemperatureUnit;

public class ZoneDetailsActivity extends EntouchActivity implements DeviceDetailsHeaderFragment.StatusHost
{
    /**
     * Column order matters: onLoadFinished reads the cursor by position, so index 0 is
     * MiWiMacAddress, 9 and 14 are both IsGatewayOnly, 19 is ScheduleType and 22 is
     * IsPeakEnergyManagementActive. Inserting or moving a name shifts every later index read
     * there.
     */
    private static final String[] zoneProjection = new String[]
    {
            "MiWiMacAddress", "Name",
            "Temperature", "TemperatureType",
            "CoolSet", "HeatSet",
            "HvacMode", "Occupancy",
            "SecurityMode", "IsGatewayOnly", "AlertCount",
            "HvacStatus", "IsOnline", "DevicePlatform",
            "IsGatewayOnly", "VersionCapabilities",
            "IsMonitoredByGm", "MonitoringGmBranch",
            "FacilityId", "ScheduleType", "IsDehumidifyingActive",
            "IsDrEventActive", "IsPeakEnergyManagementActive"
    };

    /**
     * Long.MIN_VALUE marks that no id was supplied; onCreate rejects it.
     */
    private long zoneId = Long.MIN_VALUE;
    private DevicePlatform devicePlatform;
    private boolean energyMonitorOnly;
    private String zoneName;
    private int capabilities;
    private boolean monitoredByGateway;
    private short monitoringGmBranch;
    private Long facilityId;

    /**
     * These defaults hold only until onCreate and onLoadFinished overwrite them from the intent
     * and the cursor.
     */
    private TemperatureUnit facilityTempScale = TemperatureUnit.F;
    private TemperatureUnit zoneTempScale = TemperatureUnit.F;
    /**
     * Stays null until the loader delivers a row. The settings, schedule, events and graphs
     * listeners return early while it is null.
     */
    private String miwiAddress;
    private FacilityRole facilityRole;
    private boolean advancedSchedulingEnabled;
    private TimeZone facilityTimeZone;
    private boolean has360Features;
    private boolean hasEnterpriseFeatures;
    private ScheduleType scheduleType;

    // The status of the zone
    private boolean online;
    private boolean dehumidifying;
    private boolean drActive;
    private boolean peakManagement;

    /**
     * The extra keys written here must match the ones onCreate reads. Zone id, role and
     * temperature scale are required there, so passing a null role or scale makes onCreate throw.
     */
    public static void launch(final Context context, final long zoneId, final TemperatureUnit facilityTempScale, final FacilityRole permissions, final boolean hasEnterprise, final boolean has360Features, final TimeZone facilityTimeZone, final boolean advancedSchedulingEnabled)
    {
        Intent intent = new Intent(context, ZoneDetailsActivity.class);
        intent.putExtra("ZoneId", zoneId);
        intent.putExtra("FacilityTempScale", facilityTempScale);
        intent.putExtra("FacilityRole", permissions);
        intent.putExtra("HasEnterpriseFeatures", hasEnterprise);
        intent.putExtra("Has360Features", has360Features);
        intent.putExtra("FACILITY_TIME_ZONE", facilityTimeZone);
        intent.putExtra("ADVANCED_SCHEDULING_ENABLED", advancedSchedulingEnabled);
        context.startActivity(intent);
    }

    @Override
    public DeviceDetailsHeaderFragment.DeviceStatus[] getStatuses()
    {
        // Flags are appended in a fixed order (Online, Dehumidifying, DrActive, PeakManagement).
        // If all four are false, an empty array is returned. Before the first load, every flag is
        // still false.
        final List<DeviceDetailsHeaderFragment.DeviceStatus> statuses = new LinkedList<>();
        if (online) statuses.add(DeviceDetailsHeaderFragment.DeviceStatus.Online);
        if (dehumidifying) statuses.add(DeviceDetailsHeaderFragment.DeviceStatus.Dehumidifying);
        if (drActive) statuses.add(DeviceDetailsHeaderFragment.DeviceStatus.DrActive);
        if (peakManagement) statuses.add(DeviceDetailsHeaderFragment.DeviceStatus.PeakManagement);

        return statuses.toArray(new DeviceDetailsHeaderFragment.DeviceStatus[statuses.size()]);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_details);

        // Retrieve the zone id (required)
        zoneId = getIntent().getLongExtra("ZoneId", Long.MIN_VALUE);
        // The sentinel default from getLongExtra means the key was absent, so a zone id is
        // mandatory.
        if (zoneId == Long.MIN_VALUE) throw new IllegalArgumentException("You must supply a zone Id");

        // Retrieve the facility role (required)
        facilityRole = (FacilityRole)getIntent().getSerializableExtra("FacilityRole");
        // Serializable extras come back as null when missing. This would otherwise fail later,
        // inside the settings listener's role check.
        if (facilityRole == null) throw new IllegalArgumentException("You must supply a Facility Role");

        // Retrieve the facility temperature scale (required)
        facilityTempScale = (TemperatureUnit)getIntent().getSerializableExtra("FacilityTempScale");
        if (facilityTempScale == null) throw new IllegalArgumentException("You must supply a Facility TempScale");

        // retrieve the facilities time zone
        facilityTimeZone = (TimeZone)getIntent().getSerializableExtra("FACILITY_TIME_ZONE");

        // retrieve the facilities enterprise/360 features
        has360Features = getIntent().getBooleanExtra("Has360Features", false);
        // Missing boolean extras default to false, so these features stay off unless the caller
        // enables them.
        hasEnterpriseFeatures = getIntent().getBooleanExtra("HasEnterpriseFeatures", false);

        // if true we enable advanced scheduling
        advancedSchedulingEnabled = getIntent().getBooleanExtra("ADVANCED_SCHEDULING_ENABLED", false);

        // Listeners are attached before any data exists, which is why most of them check
        // miwiAddress first.
        findViewById(R.id.zone_details_menu_alerts).setOnClickListener(alertsClickListener);
        findViewById(R.id.zone_details_menu_schedule).setOnClickListener(scheduleClickListener);
        findViewById(R.id.zone_details_menu_change_settings).setOnClickListener(settingsClickListener);
        findViewById(R.id.zone_details_menu_events).setOnClickListener(eventsClickListener);
        findViewById(R.id.zone_details_menu_graphs).setOnClickListener(graphsClickListener);
        ((TextView)findViewById(R.id.zone_details_menu_alerts_count)).setText("0");

        // Start the loading
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        new MenuInflater(this).inflate(R.menu.activity_zone_details, menu);
        // Returning true makes the inflated menu, including refresh, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.zone_details_refresh:
                // The refresh request is built from the MAC address read by the loader, not from
                // the row id.
                executeRequests(new ZoneRequest.Retrieve(miwiAddress));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public String getStatusText()
    {
        // The header shows the zone's name as its status text, which is null until the first load.
        return zoneName;
    }

    private View.OnClickListener settingsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // The role check below uses facilityRole, which onCreate guarantees is non-null.
            if(miwiAddress == null) return;

            // Make sure they are allowed to change the settings
            if(!facilityRole.hasAnyRole(FacilityRole.OWNER, FacilityRole.ADMINISTRATOR, FacilityRole.MANAGER, FacilityRole.TECHNICIAN))
            {
                // Users without one of the four editing roles get an OK-only dialog and are not
                // taken to the settings screen.
                new AlertDialog.Builder(ZoneDetailsActivity.this)
                        .setTitle(R.string.zone_details_access_denied_title)
                        .setMessage(R.string.zone_details_access_denied_message)
                        .setNeutralButton(R.string.bttn_ok, null).show();
            }
            else
                ZoneSettingsActivity.start(ZoneDetailsActivity.this, zoneId, facilityRole, facilityTempScale);
        }
    };

    private View.OnClickListener alertsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // Unlike the other listeners, this one needs only zoneId, so it works before the first
            // load. The alert list replaces the whole content view and is put on the back stack,
            // so Back returns here.
            Fragment fragment = new AlertListFragment();
            Bundle args = new Bundle();
            args.putByte("AlertType", (byte)1);
            args.putLong("AssociatedId", zoneId);
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .addToBackStack(null)
                    .setTransition(4099)
                    .commit();
        }
    };

    private View.OnClickListener scheduleClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // The schedule screen receives only the zone id.
            if(miwiAddress == null) return;

            final Intent intent = new Intent(ZoneDetailsActivity.this, HvacScheduleActivity.class);
            intent.putExtra("ZoneId", zoneId);
            startActivity(intent);
        }
    };

    private View.OnClickListener eventsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            if(miwiAddress == null) return;

            // The role is passed under the key "FacilityPermissions", unlike the "FacilityRole"
            // key this activity itself reads.
            final Intent intent = new Intent(ZoneDetailsActivity.this, HvacEventActivity.class);
            intent.putExtra("ZoneId", zoneId);
            intent.putExtra("MiwiAddress", miwiAddress);
            intent.putExtra("FacilityTempScale", facilityTempScale);
            intent.putExtra("ZoneName", zoneName);
            intent.putExtra("FacilityPermissions", facilityRole);
            intent.putExtra("ZoneTempScale", zoneTempScale);
            startActivity(intent);
        }
    };

    private View.OnClickListener graphsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            if(miwiAddress == null) return;

            // All of these values come from the last loaded row, except zone id, time zone,
            // enterprise flag and temperature scale, which come from the launch intent.
            final Intent intent = new Intent(ZoneDetailsActivity.this, ZoneGraphActivity.class);
            intent.putExtra("DevicePlatform", devicePlatform);
            intent.putExtra("ZoneMac", miwiAddress);

            intent.putExtra("EnergyMonitorOnly", energyMonitorOnly);
            intent.putExtra("ZoneName", zoneName);
            intent.putExtra("MonitoredByGateway", monitoredByGateway);
            intent.putExtra("MonitoringGmBranch", monitoringGmBranch);
            intent.putExtra("Capabilities", capabilities);
            intent.putExtra("FacilityId", facilityId);
            intent.putExtra("ZoneId", zoneId);

            intent.putExtra("FacilityTimeZone", facilityTimeZone);
            intent.putExtra("HasEnterpriseFeatures", hasEnterpriseFeatures);

            intent.putExtra("FacilityTempScale", facilityTempScale);
            startActivity(intent);
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
        {
            // Queries just the projected columns of the single row whose _id equals zoneId.
            return TableQuery.forTable(EntouchContract.ZoneTable.class)
                    .setProjection(zoneProjection)
                    .where("_id = ?", zoneId).loader(ZoneDetailsActivity.this);
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor)
        {
            // An empty cursor leaves every field and view as it was. For example, a deleted zone
            // keeps showing the last known values.
            if(!cursor.moveToFirst()) return;

            // Retrieve the data
            miwiAddress = cursor.getString(0);
            // The stored code is read as a short and narrowed to a byte before lookup. The same
            // narrowing applies to the other enum and set-point columns below. Only values between
            // -128 and 127 pass through unchanged.
            zoneTempScale = TemperatureUnit.fromCode((byte)cursor.getShort(3));

            // power monitor stuff
            devicePlatform = DevicePlatform.fromCode((byte)cursor.getShort(13));
            // Uses the second IsGatewayOnly column (index 14). Exactly 1 means true; any other
            // value means false.
            energyMonitorOnly = cursor.getShort(14) == 1;
            zoneName = cursor.getString(1);
            capabilities = cursor.getInt(15);
            monitoredByGateway = cursor.getShort(16) == 1;
            monitoringGmBranch = cursor.getShort(17);
            // getLong returns 0 for a null column, so facilityId is never null after a load, even
            // though its type allows it.
            facilityId = cursor.getLong(18);

            // schedule stuff
            final Byte type = cursor.isNull(19) ? null : Byte.valueOf((byte)cursor.getShort(19));
            scheduleType = ScheduleType.fromCode(type);

            // Set the fragment stuff
            ZoneStatusFragment zoneStatusFragment = (ZoneStatusFragment)getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_zone_status);
            // The zone's own scale goes in first, then the facility's scale is set as the display
            // unit. Set points and the current temperature are supplied only after both.
            zoneStatusFragment.resetTemperatureScale(TemperatureUnit.fromCode((byte)cursor.getShort(3)));
            zoneStatusFragment.setTemperatureUnit(facilityTempScale);
            zoneStatusFragment.setCoolSetPoint((byte)cursor.getShort(4));
            zoneStatusFragment.setHeatSetPoint((byte)cursor.getShort(5));
            zoneStatusFragment.setOccupancyStatus(Occupancy.fromCode((byte)cursor.getShort(7)));
            zoneStatusFragment.setSystemMode(SystemMode.fromCode(cursor.getShort(6)));
            zoneStatusFragment.setLockState(KeypadLock.fromCode((byte)cursor.getShort(8)));
            zoneStatusFragment.setCurrentTemp((byte)cursor.getShort(2));
            zoneStatusFragment.setHvacMode(HvacMode.fromCode((byte)cursor.getShort(11)));
            // Column 9 (IsGatewayOnly) drives the gateway flag, the settings button's visibility,
            // and the block below.
            zoneStatusFragment.setGatewayConnected(cursor.getShort(9) == 1);

            // Menu stuff
            findViewById(R.id.zone_details_menu_change_settings).setVisibility((cursor.getShort(9) == 1) ? View.GONE : View.VISIBLE);

            final int alertCount = cursor.getInt(10);
            final TextView alertCountTextView = (TextView)findViewById(R.id.zone_details_menu_alerts_count);
            // The badge background's drawable level follows the raw count. The text caps at
            // "100+": a count of 7 shows "7", while 100 or 150 shows "100+".
            alertCountTextView.getBackground().setLevel(alertCount);
            alertCountTextView.setText((alertCount < 100) ? Integer.toString(alertCount) : "100+");

            // If it is an emonitor we hide some things
            if(cursor.getShort(9) == 1)
            {
                findViewById(R.id.zone_details_menu_change_settings).setVisibility(View.GONE);
                findViewById(R.id.divider_1).setVisibility(View.GONE);
            }

            // EntouchMobile status bits
            online = cursor.getShort(12) != 0;
            dehumidifying = cursor.getShort(20) != 0;
            drActive = cursor.getShort(21) != 0;
            peakManagement = cursor.getShort(22) != 0;

            // The flags must be assigned before this refresh, since the header gets them from
            // getStatuses. A missing header fragment is skipped.
            final DeviceDetailsHeaderFragment headerFragment = (DeviceDetailsHeaderFragment)getSupportFragmentManager().findFragmentById(R.id.device_details_header);
            if (headerFragment != null) headerFragment.refreshStatus();
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader)
        {

        }
    };
}
