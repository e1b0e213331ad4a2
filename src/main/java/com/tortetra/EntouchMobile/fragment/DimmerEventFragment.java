/*
 * Shows up to ten numbered dimmer events in a table and forwards add, edit and delete taps to the
 * hosting activity. Rows are first built blank in onCreateView, then filled by a cursor loader
 * that setDimmer starts, which queries events for the device address. The loader callback and both
 * click listeners share eventIds, where a non-null slot means that numbered row holds a stored
 * event; it decides whether an action tap deletes or adds. The hosting activity must implement
 * DimmerEventListener, since each listener casts getActivity() to it.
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

public class DimmerEventFragment extends Fragment {

    /**
     * Implemented by the hosting activity; event numbers passed here are 1-based, matching the
     * numbers shown in the table.
     */
    public interface DimmerEventListener {
        void addEvent(byte eventNumber);
        void editEvent(long eventId, byte eventNumber);
        void deleteEvent(long eventId);
    }

    /**
     * Column order matters: onLoadFinished reads the cursor by position, so 0 is the id, 1 the
     * event number, 2 the light level, 3 and 4 the start and end times.
     */
    private static final String[] PROJECTION = {
            "_id",
            "Period",
            "LightLevel",
            "StartDateTime",
            "EndDateTime"
    };

    /**
     * Maps a row's view id to a 0-based slot in eventIds, so dimmer_event_row_3 gives 2; ids that
     * are not event rows give -1.
     */
    private static int rowIndexForId(int id) {
        switch (id) {
            case R.id.dimmer_event_row_1: return 0;
            case R.id.dimmer_event_row_2: return 1;
            case R.id.dimmer_event_row_3: return 2;
            case R.id.dimmer_event_row_4: return 3;
            case R.id.dimmer_event_row_5: return 4;
            case R.id.dimmer_event_row_6: return 5;
            case R.id.dimmer_event_row_7: return 6;
            case R.id.dimmer_event_row_8: return 7;
            case R.id.dimmer_event_row_9: return 8;
            case R.id.dimmer_event_row_10: return 9;
            default: return -1;
        }
    }

    /**
     * The action image is expected to sit directly inside its row, so the parent's id identifies
     * the row.
     */
    private static int rowIndexForView(View view) {
        return rowIndexForId(((View) view.getParent()).getId());
    }

    /**
     * Hides the three text cells for an empty row but keeps the action image visible, switching it
     * between a delete icon (event present) and an add icon (empty); dates and level are only read
     * when active, so nulls are fine otherwise.
     */
    private static void bindRow(TableRow row, boolean active, Date s, Date e, Integer lightLevel) {
        Locale locale = Locale.US;
        // Puts the time and date on two lines within one cell, in US format.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a'\n'MM/dd/yy", locale);

        ImageView actionImage = (ImageView) row.findViewById(R.id.dimmer_event_action_image);

        TextView ts = (TextView) row.findViewById(R.id.dimmer_event_cell_start);
        TextView te = (TextView) row.findViewById(R.id.dimmer_event_cell_emd);
        TextView tl = (TextView) row.findViewById(R.id.dimmer_event_cell_set_point);

        int visibility = active ? View.VISIBLE : View.INVISIBLE;
        actionImage.setImageResource(active
                ? android.R.drawable.ic_menu_delete : android.R.drawable.ic_menu_add
        );

        ts.setVisibility(visibility);
        te.setVisibility(visibility);
        tl.setVisibility(visibility);

        if (active) {
            ts.setText(dateFormat.format(s));
            te.setText(dateFormat.format(e));
            tl.setText(String.format(locale, "Light Level: %d", lightLevel));
        }
    }

    /**
     * Long.MIN_VALUE marks the id as not yet supplied; onCreate checks for it.
     */
    private long dimmerId = Long.MIN_VALUE;
    private String deviceAddress;
    private TableLayout eventTable;
    /**
     * Indexed by event number minus one; a null entry means no stored event for that row.
     */
    private Long[] eventIds;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks
            = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return TableQuery.forTable(EntouchContract.DcEventTable.class)
                    .setProjection(PROJECTION)
                    .where("DeviceAddress = ?", deviceAddress)
                    .loader(getActivity());
        }

        // Resets every row to empty first, so events deleted since the last load disappear, then
        // fills only the rows the cursor returns.
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            eventIds = new Long[10];

            for (int i = 1; i < eventTable.getChildCount(); i++) {
                TableRow row = (TableRow) eventTable.getChildAt(i);
                bindRow(row, false, null, null, null);
            }

            // Rewinds the cursor, since the same cursor can be delivered again after it has
            // already been read to the end.
            data.moveToPosition(-1);
            while(data.moveToNext()) {
                // The stored event number selects the table child directly (child 0 is skipped by
                // the loops, so children 1 to 10 are events) and slot number minus one in
                // eventIds; event 3 fills child 3 and eventIds[2].
                short rowIndex = data.getShort(1);

                eventIds[rowIndex - 1] = data.getLong(0);

                TableRow row = (TableRow) eventTable.getChildAt(rowIndex);
                bindRow(
                        row,
                        true,
                        new Date(data.getLong(3)),
                        new Date(data.getLong(4)),
                        data.getInt(2)
                );
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) { }
    };

    /**
     * deviceAddress must be set before initLoader, because onCreateLoader reads it to build the
     * query's filter.
     */
    public void setDimmer(long id, String mac) {
        dimmerId = id;
        deviceAddress = mac;
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        Bundle args = getArguments();
        // Without arguments the fragment waits for setDimmer to supply the device.
        if (args == null) { return; }

        deviceAddress = args.getString("MacAddress");
        dimmerId = args.getLong("DimmerId");

        if (deviceAddress == null) {
            throw new IllegalArgumentException(
                    "You must supply a zone mac");
        }
        if (dimmerId == Long.MIN_VALUE) {
            throw new IllegalArgumentException(
                    "You must supply a zone id");
        }
    }

    /**
     * Tapping an empty row does nothing; only rows holding an event open the editor, using the
     * row's 1-based number.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View row) {
            DimmerEventListener el = (DimmerEventListener) getActivity();
            if (el == null) { return; }
            int rowIndex = rowIndexForId(row.getId());

            Long eventId = eventIds[rowIndex];
            if (eventId != null) {
                el.editEvent(eventId, (byte) (rowIndex + 1));
            }
        }
    };

    /**
     * Action image taps delete a stored event or add one at an empty row; at row 4 an empty slot
     * calls addEvent with 4.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View action) {
            DimmerEventListener el = (DimmerEventListener) getActivity();
            if (el == null) { return; }
            int rowIndex = rowIndexForView(action);
            Long eventId = eventIds[rowIndex];
            if (eventId != null) {
                el.deleteEvent(eventId);
            } else {
                el.addEvent((byte) (rowIndex + 1));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_dimmer_event,
                container,
                false
        );

        eventTable = (TableLayout) view.findViewById(R.id.tbl_dimmer_event);
        // Fresh empty slots, so clicks before the first load treat every row as empty.
        eventIds = new Long[10];

        for (int i = 1; i < eventTable.getChildCount(); i++) {
            TableRow row = (TableRow) eventTable.getChildAt(i);
            row.setOnClickListener(rowClickListener);

            bindRow(row, false, null, null, null);

            TextView eventNumber =
                    (TextView) row.findViewById(R.id.dimmer_event_cell_number);
            // Shown numbers start at 1 because child 0 is skipped, matching the event numbers the
            // loader uses.
            eventNumber.setText(Integer.toString(i));

            View actionView = row.findViewById(R.id.dimmer_event_action_image);
            actionView.setOnClickListener(actionClickListener);

        }
        return view;
    }
}
