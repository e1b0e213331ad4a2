/*
 * Shows a fixed table of ten numbered HVAC event slots for one zone. Each slot is filled from a
 * cursor of events matched by MAC address, and the activity is told when a slot is added, edited
 * or deleted. The zone comes either from the fragment arguments in onCreate or from setZone, which
 * starts the loader. onCreateView builds the blank rows and attaches the click listeners. Each
 * finished load clears every row and then refills the rows that have an event. eventIds ties each
 * row to its event id so the listeners can choose what to do.
 */
package com.tortetra.EntouchMobile.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import android.support.v4.content.Loader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import model.Occupancy;
import model.TemperatureUnit;

public class HvacEventFragment extends Fragment {
	/**
	 * The column order fixes the cursor indices read in onLoadFinished: 0 _id, 1 Period, 3
	 * CoolSetPoint, 4 HeatSetPoint, 7 IsOccupied, 8 StartDateTime, 9 EndDateTime. Reordering this
	 * array shifts every index used there.
	 */
	private static final String[] PROJECTION = {
		"_id", "Period", "MiWiMacAddress", "CoolSetPoint", "HeatSetPoint", "TempScale", "HvacMode", "IsOccupied", "StartDateTime", "EndDateTime", "EventDuration"
	};
	
	/**
	 * Long.MIN_VALUE marks "no zone"; the argument check in onCreate rejects it.
	 */
	private long zoneId = Long.MIN_VALUE;
	private String macAddress;
	private TemperatureUnit facilityTempScale, zoneTempScale;
	private TableLayout eventTable;
	
	/**
	 * Holds the event id for each slot at index period - 1, with room for ten slots to match the
	 * ten row ids. A null entry means the slot is empty, and the click listeners use that to
	 * choose between edit/delete and add.
	 */
	private Long[] eventIds;
	private LoaderManager.LoaderCallbacks<Cursor> eventLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return TableQuery.forTable(EntouchContract.HvacEventTable.class).setProjection(PROJECTION).where("MiWiMacAddress = ?", macAddress).loader(getActivity());
		}
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// A fresh array drops the ids of events missing from this cursor before the loop below
			// refills it.
			eventIds = new Long[10];
			
			TableRow row;
			// Every data row is blanked first, so a period missing from the new cursor shows as
			// empty with the add icon. The loop starts at 1 to skip the header row.
			for (int i = 1; i < eventTable.getChildCount(); i++) {
				row = (TableRow)eventTable.getChildAt(i);
				bindRow(row, false, null, null, null, null, null);
			}
			
			// The 1-based period doubles as the table row index (row 0 is the header)
			data.moveToPosition(-1);
			while (data.moveToNext()) {
				// For example, period 3 stores its id at eventIds[2] and binds child row 3.
				// Clicking hvac_event_row_3 maps back to index 2, and the listener reports period
				// 3. Period must be 1..10 to stay inside the array and the table.
				eventIds[data.getShort(1) - 1] = data.getLong(0);
				// Column 4 is HeatSetPoint and column 3 is CoolSetPoint, matching the
				// heat-then-cool order of bindRow. Both are stored in Fahrenheit, converted to the
				// facility scale and narrowed to a byte.
				bindRow(
					(TableRow)eventTable.getChildAt(data.getShort(1)),
					true,
					new Date(data.getLong(8)),
					new Date(data.getLong(9)),
					(byte)TemperatureUnit.F.convert(facilityTempScale, data.getShort(4)),
					(byte)TemperatureUnit.F.convert(facilityTempScale, data.getShort(3)),
					Occupancy.fromCode((byte)data.getShort(7))
				);
			}
		}
		@Override
		public void onLoaderReset(Loader<Cursor> loader) { }
	};
	
	/**
	 * Stores the zone and starts loader 0 for its events, or reuses it. Calling this before
	 * onCreateView has run leaves eventTable null when the load finishes.
	 */
	public void setZone(long zoneId, String macAddress, TemperatureUnit facilityTempScale, TemperatureUnit zoneTempScale) {
		this.zoneId = zoneId;
		this.macAddress = macAddress;
		this.facilityTempScale = facilityTempScale;
		this.zoneTempScale = zoneTempScale;
		getLoaderManager().initLoader(0, null, eventLoader);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// With no arguments the fields keep their defaults, and setZone is expected to supply
		// them.
		if (args != null) {
			this.macAddress = args.getString("MacAddress");
			this.zoneId = args.getLong("ZoneId");
			// The scales arrive as short codes narrowed to byte for fromCode, and a null result is
			// rejected below.
			this.facilityTempScale = TemperatureUnit.fromCode((byte)args.getShort("FacilityTempScale"));
			this.zoneTempScale = TemperatureUnit.fromCode((byte)args.getShort("ZoneTempScale"));
			
			if (macAddress == null) throw new IllegalArgumentException("You must supply a zone mac");
			if (zoneId == Long.MIN_VALUE) throw new IllegalArgumentException("You must supply a zone id");
			if (facilityTempScale == null) throw new IllegalArgumentException("You must supply a facility temp scale");
			if (zoneTempScale == null) throw new IllegalArgumentException("You must supply a zone temp scale");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hvac_event, container, false);
		
		eventTable = (TableLayout)view.findViewById(R.id.tbl_hvac_event);
		// Starting with all-null ids makes every slot count as empty, so clicks before any load
		// offer add.
		eventIds = new Long[10];
		
		TableRow row;
		// Row 0 is the header. Each data row i gets the label i, the row listener and the icon
		// listener, and starts blank.
		for (int i = 1; i < eventTable.getChildCount(); i++) {
			row = (TableRow)eventTable.getChildAt(i);
			
			row.setOnClickListener(rowClickListener);
			bindRow(row, false, null, null, null, null, null);
			((TextView)row.findViewById(R.id.hvac_event_cell_number)).setText(Integer.toString(i));
			row.findViewById(R.id.hvac_event_action_image).setOnClickListener(actionClickListener);
		}
		
		return view;
	}
	
	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The host activity must implement HvacEventListener because the cast is unchecked. A
			// null activity means the fragment is detached, so the click is ignored.
			HvacEventListener listener = (HvacEventListener)getActivity();
			if (listener == null) return;
			
			int rowIndex = rowIndexForId(view.getId());
			Long eventId = eventIds[rowIndex];
			// Only a filled slot opens the editor, and the period passed is the index plus one.
			if (eventId != null) listener.onEditEvent(eventId, (byte)(rowIndex + 1));
		}
	};
	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			HvacEventListener listener = (HvacEventListener)getActivity();
			if (listener == null) return;
			
			// The row is found from the image's parent id, so the action image must be a direct
			// child of its TableRow.
			int rowIndex = rowIndexForView(view);
			Long eventId = eventIds[rowIndex];
			// A filled slot's icon deletes its event, and an empty slot's icon adds one for that
			// period.
			if (eventId != null) {
				listener.onDeleteEvent(eventId);
			} else {
				listener.onAddEvent((byte)(rowIndex + 1));
			}
		}
	};
	
	/**
	 * Maps each of the ten row ids to a zero-based slot index. Any other id returns -1.
	 */
	private static int rowIndexForId(int id) {
		switch(id) {
			case R.id.hvac_event_row_1: return 0;
			case R.id.hvac_event_row_2: return 1;
			case R.id.hvac_event_row_3: return 2;
			case R.id.hvac_event_row_4: return 3;
			case R.id.hvac_event_row_5: return 4;
			case R.id.hvac_event_row_6: return 5;
			case R.id.hvac_event_row_7: return 6;
			case R.id.hvac_event_row_8: return 7;
			case R.id.hvac_event_row_9: return 8;
			case R.id.hvac_event_row_10: return 9;
			default: return -1;
		}
	}
	private static int rowIndexForView(View view) {
		return rowIndexForId(((View)view.getParent()).getId());
	}
	/**
	 * Used both to clear a row (visible false) and to fill it. When clearing, the date, set point
	 * and occupancy arguments are not read and may be null. INVISIBLE keeps the hidden cells'
	 * space in the layout.
	 */
	private static void bindRow(TableRow row, boolean visible, Date start, Date end, final Byte heat, final Byte cool, Occupancy occupancy) {
		Locale locale = Locale.US;
		// Prints two lines, the time such as "02:05 PM" above the date in MM/dd/yy. Locale.US
		// fixes the AM/PM text.
		final DateFormat format = new SimpleDateFormat("hh:mm a'\n'MM/dd/yy", locale);
		
		ImageView actionImage = (ImageView)row.findViewById(R.id.hvac_event_action_image);
		TextView startCell = (TextView)row.findViewById(R.id.hvac_event_cell_start);
		TextView endCell = (TextView)row.findViewById(R.id.hvac_event_cell_emd);
		TextView setPointCell = (TextView)row.findViewById(R.id.hvac_event_cell_set_point);
		TextView occupancyCell = (TextView)row.findViewById(R.id.hvac_event_cell_occupancy);
		int visibility = visible ? View.VISIBLE : View.INVISIBLE;
		
		actionImage.setImageResource(visible ? android.R.drawable.ic_menu_delete : android.R.drawable.ic_menu_add);
		startCell.setVisibility(visibility);
		endCell.setVisibility(visibility);
		setPointCell.setVisibility(visibility);
		occupancyCell.setVisibility(visibility);
		
		if (visible) {
			startCell.setText(format.format(start));
			endCell.setText(format.format(end));
			occupancyCell.setText(occupancy.toString());
			// For example, heat 68 and cool 74 print as "Heat: 68", a line break, then "Cool: 74".
			setPointCell.setText(String.format(locale, "Heat: %d\nCool: %d", heat, cool));
		}
	}
	
	/**
	 * Implemented by the host activity. Periods are 1-based slot numbers.
	 */
	public static interface HvacEventListener {
		void onAddEvent(byte period);
		void onEditEvent(long id, byte period);
		void onDeleteEvent(long id);
	}
}
