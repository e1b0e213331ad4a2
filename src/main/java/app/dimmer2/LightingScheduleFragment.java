package app.dimmer2;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.tortetra.EntouchMobile.business.view.LightingScheduleView;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import model.ScheduleType;
import model.ShadeAction;
import app.util.CursorUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Shows the lighting schedules of each relay in use. The host activity must implement
 * ScheduleActions.
 */
public class LightingScheduleFragment extends Fragment {

	/**
	 * Delegate object defining basic actions a container activity must provide
	 * in order to support the lighting scheduler
	 * 
	 * @category Callbacks
	 */
	public interface ScheduleActions {
		/**
		 * Sends a request to the system to start editing a traditional schedule
		 * 
		 * @param relayNumber
		 *            Number of the relay whose schedule is to be edited
		 * @param dayOfWeek
		 *            Day of the week to be edited
		 * @param period
		 *            Period of the day being edited
		 */
		public void sendTraditionalSchedule(int relayNumber, int dayOfWeek, int period);

		/**
		 * Sends a request to the system to start editing an advanced schedule
		 * 
		 * @param relayNumber
		 *            Number of the relay whose schedule is to be edited
		 * @param dayOfWeek
		 *            Day of the week to be edited
		 * @param period
		 *            Period of the day being edited
		 */
		public void sendAdvancedSchedule(int relayNumber, int dayOfWeek, int period);

		/**
		 * Requests the host activity to refresh the schedules
		 */
		public void refreshSchedules();

		/**
		 * Requests the host activity to push the pending schedule to the system
		 */
		public void pushPendingSchedule(byte relayNumber);

		/**
		 * Requests the host activity to undo the pending schedule
		 */
		public void undoPendingSchedule(byte relayNumber);

		/**
		 * @return MAC Address of the light load being modified
		 */
		public String getMacAddress();
	}

	/**
	 * Internal data structure storing the schedule of the light load
	 * 
	 * @see LightingScheduleFragment#loaderCallbacks
	 * @category Data
	 */
	private static class ScheduleSlot {
		public int hour;
		public int minutes;
		public int offset;
		public boolean on;
		public boolean isEmpty = true;
		public ShadeAction event;
	}

	/**
	 * The custom lighting schedule control.
	 * 
	 * @category UI
	 */
	LightingScheduleView scheduleView;

	/**
	 * Indexed as [relay 0-3][period 0-3][day 0-6]. Both sets are kept, so a relay's schedule type
	 * picks which one the view reads without reloading.
	 */
	private ScheduleSlot[][][] traditionalSlots = new ScheduleSlot[4][4][7];
	private ScheduleSlot[][][] advancedSlots = new ScheduleSlot[4][4][7];
	/**
	 * Maps a view relay position to a relay index 0 to 3, in ascending order. It is null until
	 * reloadSettings reads a row, and the adapter then reports zero relays.
	 */
	private Integer[] activeRelays;
	private String[] relayNames = new String[4];
	private ScheduleType[] scheduleTypes = new ScheduleType[4];
	private boolean[] pendingPushFlags = new boolean[4];

	/**
	 * Restores the default time of every slot in one relay. The on and event fields are left
	 * unchanged.
	 */
	private static void resetSlots(ScheduleSlot[][] slots) {

		for (int period = 0; period < 4; ++period) {
			for (int day = 0; day < 7; ++day) {
				ScheduleSlot slot = slots[period][day];
				slot.isEmpty = true;
				// Periods 0 to 3 give 7, 12, 17 and 22.
				slot.hour = 7 + 5 * period; // Automatically set starting hour
											// to
											// 7am, 12pm, 5pm, and 10pm
				slot.minutes = 0;
				slot.offset = 0;
			}
		}
	}

	/**
	 * Initializes all internal data stores
	 * 
	 * @listens Fragment:onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Slots are allocated only here. Later reloads reset them in place.
		for (int relay = 0; relay < 4; ++relay) {

			for (int period = 0; period < 4; ++period) {
				for (int dayOfWeek = 0; dayOfWeek < 7; ++dayOfWeek) {
					traditionalSlots[relay][period][dayOfWeek] = new ScheduleSlot();
					advancedSlots[relay][period][dayOfWeek] = new ScheduleSlot();
				}
			}

			resetSlots(traditionalSlots[relay]);
			resetSlots(advancedSlots[relay]);

			scheduleTypes[relay] = ScheduleType.Traditional;
			pendingPushFlags[relay] = false;

			setHasOptionsMenu(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.lighting_schedule_push, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ScheduleActions scheduleActions = (ScheduleActions) getActivity();
		int currentRelay = scheduleView.getCurrentlyDisplayedRelay();
		boolean hasRelay = activeRelays != null && currentRelay >= 0 && currentRelay < activeRelays.length;
		// Relay numbers sent to the host are 1-based: index 2 is sent as 3.
		byte relayNumber = hasRelay ? (byte) (activeRelays[currentRelay] + 1) : 0;

		switch (item.getItemId()) {
		case R.id.push_pending_schedule:
			scheduleActions.pushPendingSchedule(relayNumber);
			break;

		case R.id.undo_pending_schedule:
			scheduleActions.undoPendingSchedule(relayNumber);
			break;

		case R.id.refresh:
			scheduleActions.refreshSchedules();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Called when the view is created. Inflates the schedule view and attaches
	 * its adapter and listeners.
	 * 
	 * @category Initializer
	 * @listens Fragment:onCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		scheduleView = (LightingScheduleView) inflater.inflate(R.layout.fragment_lighting_schedule, container, false);
		scheduleView.setAdapter(scheduleAdapter);
		scheduleView.setOnScheduleItemClicked(itemClickListener);
		scheduleView.setOnRelayNumberChangedHandler(new LightingScheduleView.RelayNumberChangedListener() {
			@Override
			public void onRelayNumberChanged() {
				// Rebuilds the menu so push and undo visibility follow the relay now on screen.
				getActivity().supportInvalidateOptionsMenu();
			}
		});
		return scheduleView;
	}

	/**
	 * Called after the view has been created. Use this opportunity to populate
	 * the schedule grid from the info in the database.
	 * 
	 * @category Initializer
	 * @listens Fragment:onViewCreated
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		reloadSettings();
	}

	@Override
	public void onStart() {
		super.onStart();
		ContentResolver resolver = getActivity().getContentResolver();
		// Reloads when the light load table changes. It is registered only between onStart and
		// onStop.
		resolver.registerContentObserver(EntouchContract.LightLoadTable.CONTENT_URI, false, contentObserver);
	}

	@Override
	public void onStop() {
		ContentResolver resolver = getActivity().getContentResolver();
		resolver.unregisterContentObserver(contentObserver);
		super.onStop();
	}

	/**
	 * Uses a main-looper handler so reloadSettings updates views on the UI thread.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			reloadSettings();
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			// Forwards to the one-argument form, so both callback variants reload.
			onChange(selfChange);
		}
	};

	/**
	 * Retrieves the Relay Names and Active Relays in the system, and storing
	 * them in appropriate instance variables
	 * 
	 * @see LightingScheduleFragment#activeRelays
	 * @see LightingScheduleFragment#relayNames
	 */
	public void reloadSettings() {

		ScheduleActions scheduleActions = (ScheduleActions) getActivity();

		// The observer may fire when no activity is attached; nothing is done then.
		if (scheduleActions == null) {
			return;
		}

		final String[] relaySelection = new String[] { "RelaysInUse", "Relay1Name", "Relay1IsPendingPush", "Relay1ScheduleTypePending", "Relay1ScheduleType", "Relay2Name", "Relay2IsPendingPush",
				"Relay2ScheduleTypePending", "Relay2ScheduleType", "Relay3Name", "Relay3IsPendingPush", "Relay3ScheduleTypePending", "Relay3ScheduleType", "Relay4Name",
				"Relay4IsPendingPush", "Relay4ScheduleTypePending", "Relay4ScheduleType", };

		String macAddress = scheduleActions.getMacAddress();
		Cursor settingsCursor = null;

		// Queries synchronously on the calling thread. The cursor is closed in finally, even if
		// reading throws.
		try {
			settingsCursor = TableQuery.forTable(EntouchContract.LightLoadTable.class) //
					.setProjection(relaySelection) //
					.setLimit(1) //
					.where("MacAddress = ?", macAddress) //
					.query(getActivity());

			if (settingsCursor.moveToFirst()) {
				byte relaysInUse = (byte) settingsCursor.getShort(0);

				List<Integer> indexes = new LinkedList<>();
				// Bits 1, 2, 4, 8 map to indexes 0 to 3 in ascending order.
				for (int relayBit = 1, relayIndex = 0; relayBit < 0x10; relayBit <<= 1, ++relayIndex) {

					if ((relaysInUse & relayBit) != 0) {
						indexes.add(relayIndex);
					}
				}

				activeRelays = indexes.toArray(new Integer[indexes.size()]);

				for (int i = 0; i < 4; ++i) {
					// Each relay uses four columns: name, pending flag, pending type, type
					int dataColumn = i * 4 + 1;
					relayNames[i] = settingsCursor.getString(dataColumn++);

					boolean isPendingPush = settingsCursor.getShort(dataColumn++) == 1;

					ScheduleType scheduleType = null;

					// The pending type is used only while a push is pending and the column is not
					// null. Otherwise the stored type is used, and a null column passes null to
					// fromCode.
					if (isPendingPush && !settingsCursor.isNull(dataColumn)) {
						scheduleType = ScheduleType.fromCode((byte) settingsCursor.getShort(dataColumn));
					}

					++dataColumn;

					if (scheduleType == null) {
						scheduleType = ScheduleType.fromCode(settingsCursor.isNull(dataColumn) ? null : (byte) settingsCursor.getShort(dataColumn));
					}

					pendingPushFlags[i] = isPendingPush;
					scheduleTypes[i] = scheduleType;
				}
			}

		} finally {
			CursorUtils.close(settingsCursor);
		}

		// The view is refreshed first so relay count and names match the new settings.
		// loadSchedules then refills the slots asynchronously.
		scheduleView.refresh();
		loadSchedules();
	}

	/**
	 * Retrieves the Traditional and Advanced Lighting Schedules from the
	 * database, then repopulates the schedule view
	 * 
	 * @see LightingScheduleFragment#traditionalSlots
	 * @see LightingScheduleFragment#advancedSlots
	 * @see LightingScheduleFragment#loaderCallbacks
	 */
	public void loadSchedules() {
		ScheduleActions scheduleActions = (ScheduleActions) getActivity();

		if (scheduleActions != null) {
			Bundle loaderArgs = new Bundle(1);
			loaderArgs.putString("Id", scheduleActions.getMacAddress());

			// restartLoader makes a new query with the current MAC address instead of reusing old
			// results.
			getLoaderManager().restartLoader(0, loaderArgs, loaderCallbacks);
		}
	}

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

			// Clear and reload all schedules
			for (int relay = 0; relay < 4; ++relay) {
				resetSlots(traditionalSlots[relay]);
				resetSlots(advancedSlots[relay]);
			}

			// Retrieve column indexes (faster than column names)
			int relayPositionColumn = data.getColumnIndex("RelayPosition");
			int periodColumn = data.getColumnIndex("Period");
			int dayOfWeekColumn = data.getColumnIndex("DayOfWeek");
			int hourColumn = data.getColumnIndex("Hour");
			int minutesColumn = data.getColumnIndex("Minutes");
			int isOnColumn = data.getColumnIndex("IsOn");
			int eventColumn = data.getColumnIndex("Event");
			int offsetColumn = data.getColumnIndex("Offset");
			int isAdvancedColumn = data.getColumnIndex("IsAdvanced");

			data.moveToPosition(-1);
			while (data.moveToNext()) {
				// Determine the target slots
				int relay = data.getInt(relayPositionColumn);
				int period = data.getInt(periodColumn);
				int dayOfWeek = data.getInt(dayOfWeekColumn);
				boolean isAdvancedSchedule = data.getShort(isAdvancedColumn) == 1;

				// Relay, period and day from the row are used directly as array indexes; values
				// outside 0-3, 0-3 and 0-6 throw.
				ScheduleSlot scheduleSlot = isAdvancedSchedule ? advancedSlots[relay][period][dayOfWeek] : traditionalSlots[relay][period][dayOfWeek];

				// Populate the schedule slot
				scheduleSlot.on = data.getShort(isOnColumn) == 1;
				// A slot is empty when hour or minutes is null, and those fields then read 0.
				scheduleSlot.isEmpty = data.isNull(hourColumn) || data.isNull(minutesColumn);
				scheduleSlot.hour = data.isNull(hourColumn) ? 0 : data.getInt(hourColumn);
				scheduleSlot.minutes = data.isNull(minutesColumn) ? 0 : data.getInt(minutesColumn);
				scheduleSlot.offset = data.getInt(offsetColumn);
				scheduleSlot.event = ShadeAction.fromCode(data.isNull(eventColumn) ? null : data.getInt(eventColumn));
			}

			scheduleView.refresh();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// do nothing
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {

			String macAddress = args.getString("Id");

			Loader<Cursor> loader = TableQuery.forTable(EntouchContract.LightingScheduleTable.class) //
					.where("MiWiMacAddress = ?", macAddress) //
					.loader(getActivity());

			return loader;
		}
	};

	LightingScheduleView.ScheduleDataSource scheduleAdapter = new LightingScheduleView.ScheduleDataSource() {

		@Override
		public boolean hasUnpushedChanges(int relay) {
			// View positions are mapped through activeRelays before indexing the per-relay arrays.
			int relayIndex = activeRelays[relay];
			return pendingPushFlags[relayIndex];
		}

		@Override
		public int getHours(int viewRelayNumber, int dayOfWeek, int period) {
			final boolean isAdvanced = isAdvanced(viewRelayNumber);
			ScheduleSlot[][][] slots = isAdvanced ? advancedSlots : traditionalSlots;

			int relay = activeRelays[viewRelayNumber];
			return slots[relay][period][dayOfWeek].hour;
		}

		@Override
		public int getRelayCount() {
			return activeRelays == null ? 0 : activeRelays.length;
		}

		@Override
		public boolean isEnabled(int viewRelayNumber, int dayOfWeek, int period) {
			final boolean isAdvanced = isAdvanced(viewRelayNumber);
			ScheduleSlot[][][] slots = isAdvanced ? advancedSlots : traditionalSlots;

			return slots[activeRelays[viewRelayNumber]][period][dayOfWeek].on;
		}

		@Override
		public int getMinutes(int viewRelayNumber, int dayOfWeek, int period) {
			final boolean isAdvanced = isAdvanced(viewRelayNumber);
			ScheduleSlot[][][] slots = isAdvanced ? advancedSlots : traditionalSlots;

			return slots[activeRelays[viewRelayNumber]][period][dayOfWeek].minutes;
		}

		@Override
		public boolean isEmpty(int viewRelayNumber, int dayOfWeek, int period) {
			final boolean isAdvanced = isAdvanced(viewRelayNumber);
			ScheduleSlot[][][] slots = isAdvanced ? advancedSlots : traditionalSlots;

			return slots[activeRelays[viewRelayNumber]][period][dayOfWeek].isEmpty;
		}

		@Override
		public int getAdvancedOffset(int viewRelayNumber, int dayOfWeek, int period) {
			// Offset and action always come from the advanced slots, whatever the relay's type.
			int relay = activeRelays[viewRelayNumber];
			return advancedSlots[relay][period][dayOfWeek].offset;
		}

		@Override
		public ShadeAction getShadeAction(int viewRelayNumber, int dayOfWeek, int period) {
			int relay = activeRelays[viewRelayNumber];
			return advancedSlots[relay][period][dayOfWeek].event;
		}

		@Override
		public boolean isAdvanced(int relay) {
			int actualRelay = activeRelays[relay];
			return scheduleTypes[actualRelay] == ScheduleType.Advanced;
		}

		@Override
		public String getRelayName(int relay) {
			int actualRelay = activeRelays[relay];
			return relayNames[actualRelay];
		}
	};

	LightingScheduleView.ScheduleItemClickListener itemClickListener = new LightingScheduleView.ScheduleItemClickListener() {
		@Override
		public void onScheduleItemClicked(int relay, int dayOfWeek, int period) {
			ScheduleActions scheduleActions = (ScheduleActions) getActivity();

			if (scheduleActions != null) {
				final int targetRelay = activeRelays[relay];
				final boolean isAdvanced = scheduleAdapter.isAdvanced(relay);

				if (isAdvanced) {
					scheduleActions.sendAdvancedSchedule(targetRelay, dayOfWeek, period);
				} else {
					scheduleActions.sendTraditionalSchedule(targetRelay, dayOfWeek, period);
				}
			}
		}
	};

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		int backStackCount = getFragmentManager().getBackStackEntryCount();

		int currentRelay = scheduleView.getCurrentlyDisplayedRelay();
		boolean hasRelay = activeRelays != null && currentRelay >= 0 && currentRelay < activeRelays.length;
		// This is a 0-based index into pendingPushFlags, not the 1-based number sent to the host.
		final byte relayNumber = hasRelay ? (byte) activeRelays[currentRelay].intValue() : 0;

		// Push and undo are hidden while any back stack entry is present.
		boolean pushEnabled = hasRelay && pendingPushFlags[relayNumber] && backStackCount == 0;

		menu.findItem(R.id.push_pending_schedule).setVisible(pushEnabled);
		menu.findItem(R.id.undo_pending_schedule).setVisible(pushEnabled);
	}
}
