/*
 * Shows and edits the settings of a single zone, with temperature, HVAC and security tabs or
 * panes. The zone id, facility role and temperature scale arrive as intent extras. The settings
 * are read from the local zone table into a ZoneSettings object, or restored from saved state.
 * refreshViews then pushes that object into the status, temperature, HVAC and security fragments.
 * On save, each fragment the role may edit fills one ZoneRequest.Update. When a request completes,
 * an Update ends the screen and a Retrieve reloads the settings from the table.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.business.ZoneSettings;
import com.tortetra.EntouchMobile.fragment.DeviceDetailsHeaderFragment;
import com.tortetra.EntouchMobile.fragment.ZoneHvacControlFragment;
import com.tortetra.EntouchMobile.fragment.ZoneSecurityFragment;
import com.tortetra.EntouchMobile.fragment.ZoneStatusFragment;
import com.tortetra.EntouchMobile.fragment.ZoneTemperatureFragment;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import app.adapters.SettingsPagerAdapter;
import app.util.CursorUtils;
import model.FanCirculationTime;
import model.DevicePlatform;
import model.DimmerSchedule;
import model.EnergyManagementMode;
import model.FacilityRole;
import model.HvacMode;
import model.KeypadLock;
import model.Occupancy;
import model.OutputSlot;
import model.AdjustmentOption;
import model.FanMode;
import model.FanStatus;
import model.SetPointMode;
import model.SystemMode;
import model.TemperatureUnit;

import java.util.LinkedList;
import java.util.List;

public class ZoneSettingsActivity extends EntouchActivity implements ZoneHvacControlFragment.HvacModeListener, DeviceDetailsHeaderFragment.StatusHost
{
	/**
	 * The extra keys written here must match the ones onCreate reads, or onCreate throws for the
	 * missing value.
	 */
	public static void start(Context ctx, long zoneId, FacilityRole role, TemperatureUnit tempScale)
	{
		final Intent intent = new Intent(ctx, ZoneSettingsActivity.class);
		intent.putExtra("ZoneId", zoneId);
		intent.putExtra("FacilityRole", role);
		intent.putExtra("FacilityTempScale", tempScale);
		ctx.startActivity(intent);
	}

	private TemperatureUnit temperatureScale;
	private FacilityRole zoneRole;
	private boolean readOnly;

	private long zoneId;
	private ZoneSettings zoneSettings;

	private ZoneTemperatureFragment temperatureFragment;
	private ZoneSecurityFragment securityFragment;
	private ZoneHvacControlFragment hvacFragment;


	/**
	 * Looks for an already attached fragment of exactly this class, so a restored instance is
	 * reused instead of duplicated after recreation. A subclass does not match. If no match
	 * exists, it creates a new instance reflectively and returns null if that fails.
	 */
	private <X extends Fragment> X getOrCreateFragment(Class<X> clazz)
	{
		final List<Fragment> existing = getSupportFragmentManager().getFragments();
		if (existing != null)
		{
			for (final Fragment fragment : existing)
			{
				if (fragment.getClass() == clazz)
					return (X)fragment;
			}
		}

		try
		{
			return clazz.newInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_settings);

		temperatureScale = (TemperatureUnit)getIntent().getSerializableExtra("FacilityTempScale");
		if (temperatureScale == null)
			throw new IllegalArgumentException("No Facility temp scale provided");

		zoneId = getIntent().getLongExtra("ZoneId", Long.MIN_VALUE);
		if (zoneId == Long.MIN_VALUE)
			throw new IllegalArgumentException("No zone id provided");

		zoneRole = (FacilityRole)getIntent().getSerializableExtra("FacilityRole");
		if (zoneRole == null)
			throw new IllegalArgumentException("No Facility role not provided");

		// Manager may edit everything, Installer only security and HVAC, Staff only temperature.
		// readOnly is true only for roles that include none of these. refreshViews may later set
		// it from the zone's own state.
		readOnly = !canEditSecurityAndHvac() && !canEditTemperature();

		// Without a pager, the layout already holds all three fragments at fixed ids. With a
		// pager, the fragments are gathered or created here and handed to the adapter in tab
		// order: temperature, HVAC, security.
		final ViewPager viewPager = (ViewPager)findViewById(R.id.pager);
		if (viewPager == null)
		{
			final FragmentManager fm = getSupportFragmentManager();
			temperatureFragment = (ZoneTemperatureFragment)fm.findFragmentById(R.id.fragment_port_temp);
			securityFragment = (ZoneSecurityFragment)fm.findFragmentById(R.id.fragment_port_security);
			hvacFragment = (ZoneHvacControlFragment)fm.findFragmentById(R.id.fragment_port_hvac);
		}
		else
		{
			temperatureFragment = getOrCreateFragment(ZoneTemperatureFragment.class);
			securityFragment = getOrCreateFragment(ZoneSecurityFragment.class);
			hvacFragment = getOrCreateFragment(ZoneHvacControlFragment.class);

			final SettingsPagerAdapter adapter = new SettingsPagerAdapter(this);
			adapter.updateFragments(
				new Fragment[] { temperatureFragment, hvacFragment, securityFragment },
				new String[]
				{
					getString(R.string.act_zone_settings_temp_tab),
					getString(R.string.act_zone_settings_hvac_tab),
					getString(R.string.act_zone_settings_security_tab)
				}
			);

			viewPager.setAdapter(adapter);
		}

		// Every fragment gets the scale and role before any settings are loaded into it by
		// refreshViews below.
		temperatureFragment.setDisplayContext(temperatureScale, zoneRole);
		hvacFragment.setPermissions(temperatureScale, zoneRole);
		securityFragment.initialize(temperatureScale, zoneRole);

		// After recreation the parcelled settings are used as they were, so values shown before
		// the restart are kept rather than re-queried.
		if (savedInstanceState != null)
			zoneSettings = savedInstanceState.getParcelable("ZoneSettings");
		else
			zoneSettings = loadZoneSettings(zoneId);

		if (zoneSettings != null)
			refreshViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The save and refresh menu items exist only once settings are loaded and the role is not
		// read-only. refreshViews invalidates the menu so this check runs again.
		if (zoneSettings != null && !readOnly)
			getMenuInflater().inflate(R.menu.activity_zone_settings_menu, menu);
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("ZoneSettings", zoneSettings);
	}

	/**
	 * Reads the single zone row with this _id and maps each column by its position in the array,
	 * so the column list and the getter indexes must change together. For example, index 1
	 * (CoolSet) goes to startHour, which refreshViews passes on as the cool set point. Returns
	 * null when no row matches. The cursor is closed in finally on both the null return and the
	 * normal one.
	 */
	private ZoneSettings loadZoneSettings(long zoneId)
	{
		final String[] column = new String[] {
			"Name",
			"CoolSet",
			"HeatSet",
			"MiWiMacAddress",
			"Temperature",
			"IsOnline",
			"VersionCapabilities",
			"Passcode",
			"DevicePlatform",
			"Occupancy",
			"HvacMode",
			"HvacStatus",
			"FanMode",
			"FanStatus",
			"SecurityMode",
			"HoldDuration",

			"EnergyManagementMode",
			"SecurityRangeType",
			"TempRange",
			"MinCoolSetPoint",
			"MaxHeatSetPoint",
			"MaxCoolSetPoint",
			"MinHeatSetPoint",
			"ConfigMaxHeatSetPoint",
			"ConfigMinCoolSetPoint",
			"AdjustmentOption",
			"BaseCoolSetPoint",
			"BaseHeatSetPoint",
			"IsSmartRecoveryOn",
			"SequencerMode",
			"SecurityAdjustmentRange",
			"UpperCoolBounds",
			"LowerCoolBounds",
			"UpperHeatBounds",
			"LowerHeatBounds",
			"FanCirculationTime",
			"IsDehumidifyingActive",
			"IsDrEventActive",
			"IsPeakEnergyManagementActive"
		};

		final ZoneSettings settings = new ZoneSettings();
		Cursor c = null;

		try
		{
			c = TableQuery.forTable(EntouchContract.ZoneTable.class).setProjection(column).where("_id = ?", zoneId).query(this);
			if (c.moveToFirst())
			{
				// heatingMode is always set to Fahrenheit, whatever the row holds.
				settings.heatingMode = TemperatureUnit.F;
				settings.name = c.getString(0);
				settings.startHour = (byte)c.getShort(1);
				settings.endHour = (byte)c.getShort(2);
				settings.description = c.getString(3);
				settings.priority = c.getInt(4);
				// Column 5 is IsOnline, and overridable is true unless it equals 1. So a row with
				// IsOnline = 1 gives overridable = false, which getStatuses reports as Online.
				settings.overridable = c.getShort(5) != 1;
				settings.step = c.getInt(6);
				settings.notes = c.getString(7);
				settings.devicePlatform = DevicePlatform.fromCode((byte)c.getShort(8));
				settings.holdType = Occupancy.fromCode((byte) c.getShort(9));
				settings.coolingMode = SystemMode.fromCode(c.getShort(10));
				settings.lockType = HvacMode.fromCode((byte) c.getShort(11));
				settings.fanMode = FanMode.fromCode(c.getShort(12));
				settings.humidityMode = FanStatus.fromCode((byte) c.getShort(13));
				settings.sensorType = KeypadLock.fromCode((byte) c.getShort(14));
				settings.unitSystem = DimmerSchedule.fromCode((byte) c.getShort(15));
				settings.scheduleType = EnergyManagementMode.fromCode((byte)c.getShort(16));
				settings.alarmType = SetPointMode.fromCode((byte)c.getShort(17));
				settings.flags = (byte)c.getShort(18);
				settings.minValue = (byte)c.getShort(19);
				settings.endMinute = (byte)c.getShort(20);
				settings.maxValue = (byte)c.getShort(21);
				settings.startMinute = (byte)c.getShort(22);
				settings.offsetMinutes = (byte)c.getShort(23);
				settings.durationMinutes = (byte)c.getShort(24);
				settings.layout = AdjustmentOption.fromCode((byte)c.getShort(25));
				settings.mode = (byte)c.getShort(26);
				settings.fanSpeed = (byte)c.getShort(27);
				settings.active = c.getShort(28) == 1;
				settings.thermostatType = OutputSlot.fromCode((byte)c.getShort(29));
				settings.level = (byte)c.getShort(30);
				settings.dayMask = (byte)c.getShort(31);
				settings.startDay = (byte)c.getShort(32);
				settings.endDay = (byte)c.getShort(33);
				settings.rank = (byte)c.getShort(34);
				settings.zoneType = FanCirculationTime.fromCode(c.getInt(35));
				settings.hidden = c.getShort(36) == 1;
				settings.autoMode = c.getShort(37) == 1;
				settings.locked = c.getShort(38) == 1;
			}
			else
				return null;
		}
		finally
		{
			CursorUtils.closeQuietly(c);
		}

		return settings;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.save:
				saveChanges();
				break;

			case R.id.zone_settings_refresh:
				showRefreshWarning();
				break;

			case android.R.id.home:
				finish();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	private void saveChanges()
	{
		// The non-short-circuit | calls all three fragment checks even when the first one already
		// reports a change.
		final boolean hasUnsavedChanges = hvacFragment.hasUnsavedChanges() | securityFragment.isModified() | temperatureFragment.hasPendingChanges();
		if (hasUnsavedChanges)
		{
			// The request is keyed by description, which holds the MiWiMacAddress column. Only
			// fragments the role may edit write into it.
			final ZoneRequest.Update updateRequest = new ZoneRequest.Update(zoneSettings.description);
			updateRequest.setTempScale(temperatureScale);
			if (canEditSecurityAndHvac())
			{
				securityFragment.fillUpdateRequest(updateRequest);
				hvacFragment.fillUpdate(updateRequest);
			}

			if (canEditTemperature())
				temperatureFragment.applyChanges(updateRequest);

			showLoading();
			sendRequest(updateRequest);
		}
		else
		{
			new AlertDialog.Builder(this)
				.setTitle(R.string.act_zone_settings_dlg_no_changes_title)
				.setMessage(R.string.act_zone_settings_dlg_no_changes_msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
		}
	}

	@Override
	public void onRequestsCompleted(iRequest[] requests, iResponse[] responses)
	{
		super.onRequestsCompleted(requests, responses);
		// Only the first response is checked; on failure nothing here runs, beyond what the
		// superclass call did.
		if (!responses[0].isSuccessful())
			return;

		final ZoneRequest request = (ZoneRequest)requests[0];
		// The test is true when the request's class is Update or a supertype of Update.
		if (request.getClass().isAssignableFrom(ZoneRequest.Update.class))
		{
			// Clears the settings' enabled flag; OK below finishes the activity.
			zoneSettings.enabled = false;
			// The builder keeps one neutral button, so the second setNeutralButton call wins and
			// OK finishes the activity.
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNeutralButton(R.string.bttn_ok, null)
				.setTitle(R.string.title_success)
				.setMessage(R.string.act_zone_settings_dlg_update_success)
				.setNeutralButton(R.string.bttn_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				})
				.show();
		}
		else
		if (request.getClass().isAssignableFrom(ZoneRequest.Retrieve.class))
		{
			// Re-reads the local table; when the row no longer exists, zoneSettings becomes null
			// and the views are left as they were.
			zoneSettings = loadZoneSettings(zoneId);
			if (zoneSettings != null)
				refreshViews();
			else
				supportInvalidateOptionsMenu();
		}
	}

	@Override
	public String getStatusText()
	{
		return (zoneSettings != null) ? zoneSettings.name : "";
	}

	/**
	 * Maps the flag fields to header badges: IsOnline = 1 gives Online, IsDrEventActive gives
	 * DrActive, IsDehumidifyingActive gives Dehumidifying, and IsPeakEnergyManagementActive gives
	 * PeakManagement. With no settings loaded, the array is empty.
	 */
	@Override
	public DeviceDetailsHeaderFragment.DeviceStatus[] getStatuses()
	{
		final List<DeviceDetailsHeaderFragment.DeviceStatus> out = new LinkedList<DeviceDetailsHeaderFragment.DeviceStatus>();
		if (zoneSettings != null)
		{
			if (!zoneSettings.overridable)
				out.add(DeviceDetailsHeaderFragment.DeviceStatus.Online);

			if (zoneSettings.autoMode)
				out.add(DeviceDetailsHeaderFragment.DeviceStatus.DrActive);

			if (zoneSettings.hidden)
				out.add(DeviceDetailsHeaderFragment.DeviceStatus.Dehumidifying);

			if (zoneSettings.locked)
				out.add(DeviceDetailsHeaderFragment.DeviceStatus.PeakManagement);
		}

		return out.toArray(new DeviceDetailsHeaderFragment.DeviceStatus[out.size()]);
	}

	/**
	 * Passes the selected {@link SystemMode} instance on to the temperature fragment.
	 *
	 * @param mode The selected SystemMode instance.
	 */
	@Override
	public void onHvacModeSelected(SystemMode mode)
	{
		temperatureFragment.updateModeVisibility(mode);
	}

	private void refreshViews()
	{
		// The header and status fragments are looked up on each call and skipped when the current
		// layout lacks them.
		final DeviceDetailsHeaderFragment headerFragment = (DeviceDetailsHeaderFragment)getSupportFragmentManager().findFragmentById(R.id.device_details_header);
		if (headerFragment != null)
			headerFragment.refreshStatus();

		// Apply the common settings to the ZoneStatusFragment
		final ZoneStatusFragment statusFragment = (ZoneStatusFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_zone_status);
		if (statusFragment != null)
		{
			statusFragment.setCoolSetPoint((byte) zoneSettings.startHour);
			statusFragment.setHeatSetPoint((byte) zoneSettings.endHour);
			statusFragment.setOccupancyStatus(zoneSettings.holdType);
			statusFragment.setSystemMode(zoneSettings.coolingMode);
			statusFragment.setLockState(zoneSettings.sensorType);
			statusFragment.resetTemperatureScale(zoneSettings.heatingMode);
			statusFragment.setTemperatureUnit(temperatureScale);
			statusFragment.setCurrentTemp((byte) zoneSettings.priority);
			statusFragment.setHvacMode(zoneSettings.lockType);
		}

		// Applies only to roles with Staff but without Manager or Installer. When the keypad lock
		// is not unlocked and the set-point mode is UseRange, the screen becomes read-only exactly
		// when flags (the TempRange column) is 0. In every other case readOnly keeps its value
		// from onCreate.
		if (!zoneRole.hasAnyRole(FacilityRole.MANAGER, FacilityRole.TECHNICIAN))
		{
			if (zoneRole.hasRole(FacilityRole.OVERRIDE_SETPOINTS))
			{
				if (!zoneSettings.sensorType.isUnlocked())
				{
					if (zoneSettings.alarmType == SetPointMode.UseRange)
						readOnly = zoneSettings.flags == 0;
				}
			}
		}

		// Rebuilds the menu so onCreateOptionsMenu sees the new readOnly and settings.
		supportInvalidateOptionsMenu();

		temperatureFragment.setZoneSettings(zoneSettings);
		hvacFragment.loadSettings(zoneSettings);
		securityFragment.loadSettings(zoneSettings);
	}

	private void showRefreshWarning()
	{
		new AlertDialog.Builder(this)
			.setTitle(R.string.zone_settings_refresh_warning_title)
			.setMessage(R.string.zone_settings_refresh_warning_message)
			.setNegativeButton(R.string.bttn_cancel, null)
			.setPositiveButton(R.string.bttn_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Confirming sends a Retrieve for this zone; onRequestsCompleted then reloads
					// from the table.
					final ZoneRequest.Retrieve retrieveRequest = new ZoneRequest.Retrieve(zoneSettings.description);
					showLoading();
					sendRequest(retrieveRequest);
				}
			})
			.show();
	}

	/**
	 * The neutral button is the confirm action and gets the listener. A Cancel button that only
	 * dismisses is added when bCancel is true, and the icon is set only when it is not null.
	 */
	private void showChoiceDialog(int titleRes, int msgRes, Integer icon, boolean bCancel, DialogInterface.OnClickListener click)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(ZoneSettingsActivity.this).setTitle(titleRes)
			.setMessage(msgRes).setNeutralButton(R.string.bttn_ok, click);
		if (bCancel)
			builder.setNegativeButton(R.string.bttn_cancel, null);

		if (icon != null)
			builder.setIcon(icon);
		builder.show();
	}

	public boolean canEditSecurityAndHvac()
	{
		return zoneRole.hasRole(FacilityRole.MANAGER) || zoneRole.hasRole(FacilityRole.TECHNICIAN);
	}

	public boolean canEditTemperature()
	{
		return zoneRole.hasRole(FacilityRole.MANAGER) || zoneRole.hasRole(FacilityRole.OVERRIDE_SETPOINTS);
	}

	@Override
	public void onBackPressed()
	{
		// A prompt is shown only when the role can edit temperature and the set points differ
		// from the loaded ones.
		final boolean hasChanges = ((zoneSettings != null) && canEditTemperature() && temperatureFragment.hasPendingChanges());
		if (hasChanges)
		{
			showChoiceDialog(
				R.string.act_zone_settings_unsaved_changes_title,
				R.string.act_zone_settings_unsaved_changes_message,
				android.R.drawable.ic_dialog_alert,
				true,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						// The qualified super call runs the normal back handling, skipping this
						// override so the prompt is not shown again.
						ZoneSettingsActivity.super.onBackPressed();
					}
				}
			);
		}
		else
			super.onBackPressed();
	}
}
