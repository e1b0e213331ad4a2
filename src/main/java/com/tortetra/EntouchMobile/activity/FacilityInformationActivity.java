/*
 * Shows one facility: its details, its zone list and a menu of related screens. onCreate reads the
 * facility id from the intent, starts a loader that queries the facility row, and asks the server
 * to refresh the zone list. bindFacilityCursor reads the row by column position into fields that
 * the menu and the launched activities use later. FacilityHandler shows and hides permission
 * dialogs and requests role assignments. Zones are loaded for the real facility id only when a
 * current role grants VIEW; otherwise -1 is used.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.FacilityRoleRequest;
import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.fragment.FacilityDetailsFragment;
import com.tortetra.EntouchMobile.fragment.ZoneListFragment;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.service.RestfulService;
import com.tortetra.mobile.R;

import app.dimmer2.AlertListFragment;
import android.support.v4.content.Loader;
import search.SearchSuggestionAdapter;
import dialog.ProgressDialogFragment;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.TimeZone;

import model.FacilityRole;
import model.TemperatureUnit;

/** Activity containing information about a facility. */
public class FacilityInformationActivity extends EntouchActivity
implements ZoneListFragment.ZoneSelectionListener {

	/** Bundle extra holding facility id. */
	private final static String PARAM_FACILITY_ID = "FacilityId";

	/** Facility columns required to populate the UI. */
	private final static String[] facilityColumns;

	static {
		// bindFacilityCursor reads these columns by position, so the order must not change: 0
		// Name, 5 _RolesLastUpdated, 9 TempScale, 10–14 Category1–Category5, 17 Country, 23 the
		// time-zone expression, and 25 dcCount. The time-zone entry is a subquery aliased as a
		// column, which falls back to 'America/Chicago' when no matching name is found.
		facilityColumns = new String[] {
				"Name",

				"AddressLine1",
				"City",
				"State",
				"Zipcode",
				"_RolesLastUpdated",
				"Roles",
				"EnergyMonitorCount",
				"EnergyMonitorOnly",
				"TempScale",
				"Category1",
				"Category2",
				"Category3",
				"Category4",
				"Category5",
				"Category6",
				"Category7",
				"Country",
				"rcLightCount",
				"rsmCount",
				"HasInternalSensors",
				"HasEnterpriseFeatures",
				"HasEnTouch360Features",
				" ifNull((Select FullName from TimeZone where _id = TimeZone), 'America/Chicago') as TimeZoneFullName",
				"AdvancedScheduleEnabled",
				"dcCount"
		};
	}

	/**
	 * Create an intent for the activity.
	 * @param context Activity context.
	 * @param facilityId Facility Id.
	 * @return Intent for the activity.
	 */
	public static Intent createIntent(Context context, long facilityId) {
		// The id is stored as a long extra; onCreate uses Long.MIN_VALUE to detect that it is
		// missing.
		Intent intent = new Intent(context, FacilityInformationActivity.class);
		intent.putExtra(PARAM_FACILITY_ID, facilityId);
		return intent;
	}

	/** Facility Id. */
	private long facilityId = -1L;

	/** Handles role requests and progress/access dialogs. */
	private Handler handler2;

	/** Number of energy monitors at facility. */
	private int  energyMonitorCount;

	/** Facility role assigned to local user. */
	private FacilityRole facilityRoles = null;

	/** User Interface Temperature Scale. */
	private TemperatureUnit tempScale = TemperatureUnit.F;

	/** Whether the facility is refreshing zones. */
	private boolean refreshing;

	/** Whether the facility uses energy monitor only. */
	private boolean energyMonitorOnly;

	/** Facility time zone. */
	private TimeZone timeZone;

	/** Whether the facility has enterprise features. */
	private boolean hasEnterpriseFeatures;

	/** Categories paired to energy monitors at facility. */
	private String[] categories;

	/** Number of RC Lights at facility. */
	private Integer rcLightCount;

	/** Number of Dimmers at facility */
	private Integer dimmerCount;

	/** Number of RSMs at facility. */
	private Integer rsmCount;

	/** Whether the facility has internal sensors. */
	private Boolean hasInternalSensors;

	/** Facility Name. */
	private String facilityName;

	/** Whether the facility has enTouch360 features. */
	private boolean hasEnTouch360Features;

	/** Whether advanced schedules are enabled. */
	private boolean advancedScheduleEnabled;

	/** Search suggestions in action bar. */
	private SearchSuggestionAdapter searchView;

	/** Requests role assignments and shows or hides the related dialogs. */
	private static class FacilityHandler extends android.os.Handler {

		/**
		 * Holds the activity weakly, so queued messages do not keep it alive; messages that arrive
		 * after it is collected are ignored.
		 */
		WeakReference<FragmentActivity> activityRef;

		long facilityId;

		public FacilityHandler(FragmentActivity activity, long facilityId) {
			super();

			this.activityRef = new WeakReference<FragmentActivity>(activity);
			this.facilityId = facilityId;
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentActivity activity = activityRef.get();
			if (activity == null) return;

			int message = msg.what;
			// Message codes: 1 requests roles and shows progress, 2 looks up the progress dialog,
			// 3 reports denied access.
			switch (message) {
			// Acquire role assignments
			case 1: {
				// The role request is sent with no result receiver; the progress dialog is keyed
				// by ProgressDialogFragment's class name, the same key that case 2 looks up.
				FacilityRoleRequest.Retrieve request = new FacilityRoleRequest.Retrieve(facilityId);
				ProgressDialogFragment dialog = new ProgressDialogFragment();
				dialog.setTitle(R.string.title_please_wait);
				dialog.setMessage(R.string.activity_main_updating_permissions);
				dialog.show(activity.getSupportFragmentManager(), ProgressDialogFragment.class.getName());

				RestfulService.startRequest(activity.getApplicationContext(), request, null);
			} break;
			// Hide dialog
			case 2: {
				ProgressDialogFragment dialog = (ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
						ProgressDialogFragment.class.getName());

				if (dialog != null) {
					dialog.dismissAllowingStateLoss();
				}
			} break;
			// Show dialog; access denied
			case 3: {
				new AlertDialog.Builder(activity)
				.setTitle(R.string.activity_main_access_denied_title)
				.setMessage(R.string.activity_main_access_denied_message)
				.setNeutralButton(R.string.bttn_ok, null)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
			} break;
			}
		}
	}

	/**
	 * Binds underlying facility data.
	 * @param cursor Cursor containing facility data.
	 */
	private void bindFacilityCursor(Cursor cursor) {
		// An empty cursor returns before any field is changed, so earlier values remain.
		if (!cursor.moveToFirst()) return;

		boolean isNull;
		String tzName;
		Long rolesLastUpdated;

		// Only positions 10–14 are read, giving Category1 through Category5 in that order.
		categories = new String[] {
			cursor.getString(10),
			cursor.getString(11),
			cursor.getString(12),
			cursor.getString(13),
			cursor.getString(14)
		};

		// TempScale at position 9 is read as a short and narrowed to a byte before being decoded.
		tempScale = TemperatureUnit.fromCode((byte)cursor.getShort(9));

		// Display stats..
		FacilityDetailsFragment details = (FacilityDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_facility_details);
		if (details != null) {
			details.setDetails(cursor.getString(0), cursor.getString(1),
					cursor.getString(2), cursor.getString(3), cursor.getString(4),
					cursor.getString(17), tempScale);
		}

		facilityName = cursor.getString(0);

		energyMonitorCount = cursor.getInt(7);
		energyMonitorOnly = (cursor.getShort(8) == 1);

		// Counts and the sensor flag stay null when the column is SQL NULL, and the menu treats
		// null as having none.
		isNull = cursor.isNull(18);
		rcLightCount = (isNull) ? null :
			Integer.valueOf(cursor.getInt(18));

		isNull  = cursor.isNull(19);
		rsmCount = (isNull) ? null :
			Integer.valueOf(cursor.getInt(19));

		isNull  = cursor.isNull(20);
		hasInternalSensors = (isNull) ? null :
			Boolean.valueOf(cursor.getInt(20) == 1);

		isNull = cursor.isNull(25);
		dimmerCount = (isNull) ? null :
			Integer.valueOf(cursor.getInt(25));

		isNull = cursor.isNull(21);
		// Feature flags become false when NULL; only the value 1 counts as true.
		hasEnterpriseFeatures = (isNull) ? false
				: (cursor.getInt(21) == 1);

		isNull = cursor.isNull(22);
		hasEnTouch360Features = (isNull) ? false
				: (cursor.getInt(22) == 1);

		isNull = cursor.isNull(24);
		advancedScheduleEnabled = (isNull) ? false
				: (cursor.getInt(24) == 1);

		tzName = cursor.getString(23);
		if (tzName != null) {
			timeZone = TimeZone.getTimeZone(tzName);
		}

		// TimeZone.getTimeZone returns GMT for an unknown id. That GMT result, whose id differs
		// from the requested name, is replaced with the device default.
		if (timeZone == null || (tzName != null && timeZone.getRawOffset() == 0
				&& !timeZone.getID().equals(tzName))) {
			timeZone = TimeZone.getDefault();
		}

		isNull = cursor.isNull(5);
		rolesLastUpdated = (isNull) ? null : cursor.getLong(5);

		isNull = cursor.isNull(6);
		facilityRoles = (isNull) ? null : FacilityRole.fromCode(cursor.getShort(6));

		ZoneListFragment zoneList = (ZoneListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_zone_list);

		// Check for an existing, current role assignment.
		if (facilityRoles != null
				&& !FacilityRole.isExpired(rolesLastUpdated)) {

			supportInvalidateOptionsMenu();
			handler2.sendEmptyMessage(2);

			// A current role without VIEW shows the access-denied dialog, and the zone list gets
			// -1 instead of the facility id.
			if (!facilityRoles.hasRole(FacilityRole.VIEW_FACILITY)) {
				handler2.sendEmptyMessage(3);
				zoneList.loadZonesForFacility(-1);
			} else {
				zoneList.loadZonesForFacility(facilityId);
			}

		} else {

			// Request role assignment.
			handler2.sendEmptyMessage(1);
			// Until roles arrive, the zone list is loaded with -1 rather than the facility id.
			zoneList.loadZonesForFacility(-1);
		}
	}

	/** Show alerts. */
	private void showAlerts() {
		AlertListFragment fragment;

		// Passes alert type 0 and the facility id as the fragment's arguments.
		Bundle args = new Bundle(2);
		args.putByte("AlertType", (byte) 0);
		args.putLong("AssociatedId", facilityId);

		fragment = new AlertListFragment();
		fragment.setArguments(args);

		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
		.addToBackStack(null).commit();
	}

	/**
	 * Enqueues request for zone list refresh.
	 */
	private void requestZoneRefresh() {
		// Set before the request and cleared when its result arrives; onPrepareOptionsPanel
		// disables the refresh item while it is true.
		refreshing = true;
		supportInvalidateOptionsMenu();

		ZoneRequest.Search zoneRequest = new ZoneRequest.Search();
		zoneRequest.setFacilityId(facilityId);

		// Built on handler2, so the result callback runs on that handler's thread.
		ResultReceiver receiver = new ResultReceiver(handler2) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				refreshing = false;
				supportInvalidateOptionsMenu();
			}
		};

		RestfulService.startRequest(this, zoneRequest, receiver);
	}

	/** {@inheritDoc} */
	@Override
	protected boolean onPrepareOptionsPanel(View focus, Menu menu) {
		super.onPrepareOptionsPanel(focus, menu);

		// A null role counts as guest. Edit rights need EDIT, so a user with VIEW but not EDIT
		// sees alerts, contact and energy items but not edit or add-zone.
		boolean guest = (facilityRoles == null
				|| !facilityRoles.hasRole(FacilityRole.VIEW_FACILITY));

		boolean authorized = (facilityRoles != null
				&& facilityRoles.hasRole(FacilityRole.EDIT_FACILITY));

		menu.findItem(R.id.facility_alerts).setVisible(!guest);
		menu.findItem(R.id.facility_contact).setVisible(!guest);
		menu.findItem(R.id.facility_energy_graph).setVisible(!guest);
		menu.findItem(R.id.facility_edit).setVisible(authorized);
		menu.findItem(R.id.facility_add_zone).setVisible(authorized);
		menu.findItem(R.id.facility_refresh_zones).setEnabled(!refreshing);
		// Items for optional hardware appear only for a positive count; sensors also appear when
		// hasInternalSensors is true, even if rsmCount is null or zero.
		menu.findItem(R.id.facility_rc_lights)
				.setVisible(rcLightCount != null && rcLightCount > 0);
		menu.findItem(R.id.facility_rsm_sensors)
				.setVisible(
						(rsmCount != null && rsmCount > 0)
						|| (hasInternalSensors != null && hasInternalSensors));
		menu.findItem(R.id.facility_dimmers)
				.setVisible(dimmerCount != null && dimmerCount > 0);
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void onZoneSelected(long zoneId) {
		ZoneDetailsActivity.launch(this, zoneId,
				tempScale, facilityRoles, hasEnterpriseFeatures,
				hasEnTouch360Features, timeZone, advancedScheduleEnabled);
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Long.MIN_VALUE marks a missing extra, and onCreate stops with InvalidParameterException.
		facilityId = getIntent().getLongExtra(PARAM_FACILITY_ID, Long.MIN_VALUE);

		if (facilityId == Long.MIN_VALUE) {
			throw new InvalidParameterException("No Facility Id provided");
		}

		setContentView(R.layout.activity_facility_information);
		refreshing = false;

		// Created before the loader and the refresh, because both callbacks use handler2.
		handler2 = new FacilityHandler(this, facilityId);

		// The loader's callback passes each finished cursor to bindFacilityCursor.
		getSupportLoaderManager().initLoader(
				720897,
				null,
				new LoaderManager.LoaderCallbacks<Cursor>() {

					@Override
					public void onLoaderReset(
							Loader<Cursor> data) {
					}

					@Override
					public void onLoadFinished(
							Loader<Cursor> sender,
							Cursor data) {

						bindFacilityCursor(data);
					}

					@Override
					public Loader<Cursor> onCreateLoader(
							int arg0,
							Bundle arg1) {

						// Selects only the row whose _id equals this facility's id, with the id
						// passed as a bound argument.
						return TableQuery.forTable(EntouchContract.FacilityTable.class)
								.setProjection(facilityColumns)
								.where(
									"_id = ?",
									facilityId)
								.loader(FacilityInformationActivity.this);
					}
				}
				);

		// A zone refresh is requested every time the activity is created.
		requestZoneRefresh();
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.frg_facility_list, menu);

		searchView = new SearchSuggestionAdapter(
				menu, R.id.menu_facility_details_search,
				android.R.layout.simple_list_item_1) {

			@Override
			protected Cursor querySuggestions(String constraint) {

				// Matches this facility's zone names containing the typed text anywhere; "Lob"
				// matches "Main Lobby". The pattern is passed as a bound argument, and column 1
				// (Name) is shown.
				return TableQuery.forTable(EntouchContract.ZoneTable.class)
						.setProjection("_id", "Name")
						.where(
							"Name like ?", "%" + constraint + "%")
						.andWhere("FacilityId = ?", facilityId)
								.query(FacilityInformationActivity.this);
			}

			@Override
			protected void bindSuggestion(Cursor c, View v) {
				((TextView) v.findViewById(android.R.id.text1)).setText(
						c.getString(1));
			}

			@Override
			protected void onSuggestionSelected(long id) {
				// Choosing a suggestion opens the zone the same way as tapping it in the list.
				onZoneSelected(id);
			}
		};

		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each item opens its screen with values taken from the facility cursor; any item not
		// listed goes to the superclass.
		switch (item.getItemId()) {
		case R.id.facility_refresh_zones:
			requestZoneRefresh();
			return true;
		case R.id.facility_edit:
			EditFacilityActivity.startEditFacility(this, facilityId);
			return true;
		case R.id.facility_energy_graph:
			FacilityEnergyUsageActivity.launchFacilityEnergyUsage(this, facilityId,
					facilityName, categories, energyMonitorCount, energyMonitorOnly, timeZone);
			return true;
		case R.id.facility_add_zone:
			EditControllersActivity.startEditControllers(this, facilityId);
			return true;
		case R.id.facility_contact:
			ContactActivity.start(this, facilityId, facilityName);
			return true;
		case R.id.facility_alerts:
			showAlerts();
			return true;
		case R.id.facility_rc_lights:
			LightLoadActivity.start(this, facilityId, timeZone);
			return true;
		case R.id.facility_rsm_sensors:
			RemoteSensorActivity.start(
					this, facilityId, tempScale, timeZone);
			return true;
		case R.id.facility_dimmers:
			DimmerActivity.start(this, facilityId, timeZone, facilityRoles);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
