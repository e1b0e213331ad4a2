/*
 * Edits an existing HVAC event or creates a new one, working either as a dialog or as an embedded
 * fragment with a save menu item. onCreate reads the arguments, and an EventId argument switches
 * the fragment into edit mode. buildView fills the fields with defaults and hooks each label to a
 * picker. Each picker writes its field, sets dirty and calls refreshLabels. In edit mode a loader
 * then overwrites the defaults with the stored row. saveEvent checks that start is not after end
 * and sends either an update or a create request through the host activity. buildView must run
 * before onActivityCreated, because refreshLabels there needs the label views.
 */
package app.dimmer2;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solvolor.library.common.Restful.Request.HvacEventRequest;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import android.support.v4.content.Loader;
import model.TemperatureUnit;
import dialog.SetPointPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HvacEventFragment2 extends DialogFragment {

    /**
     * Indices 0 to 4 of this projection are read directly by eventLoaderCallbacks.
     */
    private static final String[] EVENT_PROJECTION = new String[] {
        "StartDateTime",
        "EndDateTime",
        "CoolSetPoint",
        "HeatSetPoint",
        "IsOccupied"
    };

    /**
     * Null means a new event is being created; otherwise it is the id of the row being edited.
     */
    private Long eventId;
    private Date startDateTime;
    private Date endDateTime;
    private byte coolSetPoint;
    private byte heatSetPoint;
    private boolean occupied;
    /**
     * Period and zoneMac are sent only with a create request.
     */
    private byte period;
    private String zoneMac;

    private TextView startDateText;
    private TextView startTimeText;
    private TextView endDateText;
    private TextView endTimeText;
    private TextView setPointText;
    private TextView occupancyText;

    private TemperatureUnit facilityTempScale = TemperatureUnit.F;
    private TemperatureUnit zoneTempScale = TemperatureUnit.F;

    /**
     * True after any user edit; it decides whether the back key is passed to the activity.
     */
    public boolean dirty = false;

    /**
     * Opens a date picker seeded with the current start date. Choosing a different day replaces
     * the year, month and day but keeps the time of day. Choosing the same day changes nothing and
     * leaves dirty untouched. Calendar months and DatePicker months are both zero-based, so no
     * offset is needed.
     */
    private View.OnClickListener startDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(startDateTime);

                    if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month
                            && cal.get(Calendar.DATE) == dayOfMonth) {
                        return;
                    }

                    dirty = true;
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DATE, dayOfMonth);

                    startDateTime = cal.getTime();
                    refreshLabels();
                }
            };

            Calendar cal = Calendar.getInstance(Locale.US);

            cal.setTime(startDateTime);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, 
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

            dialog.show();
        }
    };

    /**
     * Replaces only the hour and minute; seconds and milliseconds carry over, so a start at
     * 10:30:45 set to 11:00 becomes 11:00:45.
     */
    private View.OnClickListener startTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(startDateTime);

                    if (cal.get(Calendar.HOUR_OF_DAY) == hour && cal.get(Calendar.MINUTE) == minute) {
                        return;
                    }

                    dirty = true;
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);

                    startDateTime = cal.getTime();
                    refreshLabels();
                }
            };

            Calendar cal = Calendar.getInstance(Locale.US);

            cal.setTime(startDateTime);

            // The false flag gives a 12-hour picker, matching the "hh:mm a" label format.
            TimePickerDialog dialog = new TimePickerDialog(getActivity(), listener, 
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);

            dialog.show();
        }
    };

    /**
     * Same as the start date picker, applied to endDateTime.
     */
    private View.OnClickListener endDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(endDateTime);

                    if (cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month
                            && cal.get(Calendar.DATE) == dayOfMonth) {
                        return;
                    }

                    dirty = true;
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DATE, dayOfMonth);

                    endDateTime = cal.getTime();
                    refreshLabels();
                }
            };

            Calendar cal = Calendar.getInstance(Locale.US);

            cal.setTime(endDateTime);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, 
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

            dialog.show();
        }
    };

    /**
     * Same as the start time picker, applied to endDateTime.
     */
    private View.OnClickListener endTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(endDateTime);

                    if (cal.get(Calendar.HOUR_OF_DAY) == hour && cal.get(Calendar.MINUTE) == minute) {
                        return;
                    }

                    dirty = true;
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);

                    endDateTime = cal.getTime();
                    refreshLabels();
                }
            };

            Calendar cal = Calendar.getInstance(Locale.US);

            cal.setTime(endDateTime);

            TimePickerDialog dialog = new TimePickerDialog(getActivity(), listener, 
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);

            dialog.show();
        }
    };

    /**
     * The picker shows and returns values in the facility scale while the fields hold Fahrenheit.
     * The listener's parameters shadow the fields, so the fields are reached through
     * HvacEventFragment2.this.
     */
    private View.OnClickListener setPointClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SetPointPickerDialog.SetPointListener listener = new SetPointPickerDialog.SetPointListener() {
                @Override
                public void onSetPointsSelected(int coolSetPoint, int heatSetPoint) {
                    // Turns the picked facility-scale values back into Fahrenheit, the reverse of
                    // the conversion used to seed the picker below.
                    coolSetPoint = facilityTempScale.convert(TemperatureUnit.F, coolSetPoint);
                    heatSetPoint = facilityTempScale.convert(TemperatureUnit.F, heatSetPoint);

                    // Comparison happens after conversion, so reselecting the shown values does
                    // not mark the event dirty.
                    if (HvacEventFragment2.this.coolSetPoint == coolSetPoint && HvacEventFragment2.this.heatSetPoint == heatSetPoint) {
                        return;
                    }

                    dirty = true;
                    HvacEventFragment2.this.coolSetPoint = (byte) coolSetPoint;
                    HvacEventFragment2.this.heatSetPoint = (byte) heatSetPoint;
                    refreshLabels();
                }
            };

            int cool = TemperatureUnit.F.convert(facilityTempScale, coolSetPoint);
            int heat = TemperatureUnit.F.convert(facilityTempScale, heatSetPoint);
            SetPointPickerDialog dialog = new SetPointPickerDialog(getActivity(), cool, heat, facilityTempScale, listener);

            dialog.show();
        }
    };

    private View.OnClickListener occupancyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap flips occupancy and marks dirty, even when a second tap restores the
            // original value.
            dirty = true;
            occupied = !occupied;
            refreshLabels();
        }
    };

    /**
     * Loads the event being edited. If a row is found it replaces the defaults from buildView;
     * with no row the defaults stay. Either way the labels are refreshed.
     */
    private LoaderManager.LoaderCallbacks<Cursor> eventLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
            if (cursor.moveToFirst()) {
                // Set points are read by index per EVENT_PROJECTION and narrowed to bytes; the
                // date columns are epoch milliseconds.
                coolSetPoint = (byte) cursor.getShort(2);
                heatSetPoint = (byte) cursor.getShort(3);
                startDateTime = new Date(cursor.getLong(0));
                endDateTime = new Date(cursor.getLong(1));
                // Only a stored 1 counts as occupied; any other value means vacant.
                occupied = cursor.getShort(4) == 1;
            }

            refreshLabels();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> arg0) {
        }

        @Override
        public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
            return TableQuery.forTable(EntouchContract.HvacEventTable.class)
                .where("_id = ?", eventId)
                .setProjection(EVENT_PROJECTION)
                .loader(getActivity());
        }
    };

    /**
     * Inflates the editor and resets every field to defaults each time it runs. Because of that
     * reset, loaded values must arrive after it.
     */
    private View buildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_hvac_event, container, false);
        int[] limits = TemperatureUnit.F.getRangeLimits();
        int[] setPoints = TemperatureUnit.F.getSetPointLimits();

        // Start in the middle of each allowed range
        coolSetPoint = (byte) ((setPoints[1] - setPoints[0]) / 2 + setPoints[0]);
        heatSetPoint = (byte) ((limits[1] - limits[0]) / 2 + limits[0]);
        occupied = true;

        Calendar cal = Calendar.getInstance();

        startDateTime = cal.getTime();
        // The default event lasts one hour from now.
        cal.add(Calendar.HOUR, 1);
        endDateTime = cal.getTime();

        startDateText = (TextView) view.findViewById(R.id.txt_edit_hvac_event_start_date);
        startTimeText = (TextView) view.findViewById(R.id.txt_edit_hvac_event_start_time);
        endDateText = (TextView) view.findViewById(R.id.txt_edit_hvac_event_end_date);
        endTimeText = (TextView) view.findViewById(R.id.txt_edit_hvac_event_end_time);
        setPointText = (TextView) view.findViewById(R.id.txt_edit_hvac_event_set_point);
        occupancyText = (TextView) view.findViewById(R.id.txt_edit_hvac_event_occupancy);

        startDateText.setOnClickListener(startDateClickListener);
        startTimeText.setOnClickListener(startTimeClickListener);
        endDateText.setOnClickListener(endDateClickListener);
        endTimeText.setOnClickListener(endTimeClickListener);
        setPointText.setOnClickListener(setPointClickListener);
        occupancyText.setOnClickListener(occupancyClickListener);

        return view;
    }

    private void saveEvent() {
        // The host must be the activity type that can send requests, or this cast throws; it is
        // null when detached.
        EntouchActivity activity = (EntouchActivity) getActivity();

        if (activity == null) {
            return;
        }

        // Equal start and end times pass; only a start strictly after the end shows the error and
        // sends nothing.
        if (startDateTime.after(endDateTime)) {
            new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_error)
                .setMessage(R.string.edit_hvac_event_error_msg)
                .setNeutralButton(R.string.bttn_ok, null)
                .show();

            return;
        }

        HvacEventRequest request;

        // An update carries the existing id. A create has no id but also sends the period and zone
        // MAC from the arguments. Both send set points converted from Fahrenheit into the facility
        // scale and tagged with that scale.
        if (eventId != null) {
            HvacEventRequest.Update upd = new HvacEventRequest.Update(eventId);

            upd.setCoolSetPoint((byte) TemperatureUnit.F.convert(facilityTempScale, coolSetPoint));
            upd.setHeatSetPoint((byte) TemperatureUnit.F.convert(facilityTempScale, heatSetPoint));
            upd.setStartDate(startDateTime);
            upd.setEndDate(endDateTime);
            upd.setOccupiedStatus(occupied);
            upd.setTempScale(facilityTempScale);

            request = upd;
        }
        else {
            HvacEventRequest.Create create = new HvacEventRequest.Create();

            create.setCoolSetPoint((byte) TemperatureUnit.F.convert(facilityTempScale, coolSetPoint));
            create.setHeatSetPoint((byte) TemperatureUnit.F.convert(facilityTempScale, heatSetPoint));
            create.setStartDate(startDateTime);
            create.setEndDate(endDateTime);
            create.setOccupiedStatus(occupied);
            create.setTempScale(facilityTempScale);
            create.setEventPeriod(period);
            create.setZoneMacAddress(zoneMac);

            request = create;
        }

        activity.sendRequest(request);
    }

    private void refreshLabels() {
        // One formatter is reused: first with month abbreviation, two-digit day and four-digit
        // year, then switched to 12-hour time with an AM/PM marker, such as 02:05 PM.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

        startDateText.setText(dateFormat.format(startDateTime));
        endDateText.setText(dateFormat.format(endDateTime));
        dateFormat.applyPattern("hh:mm a");
        startTimeText.setText(dateFormat.format(startDateTime));
        endTimeText.setText(dateFormat.format(endDateTime));
        occupancyText.setText(getString(occupied ? R.string.edit_hvac_event_occupied : R.string.edit_hvac_event_vacant));

        // The fields hold Fahrenheit values; labels show them in the facility scale.
        int heatSetPoint = TemperatureUnit.F.convert(facilityTempScale, this.heatSetPoint);
        int coolSetPoint = TemperatureUnit.F.convert(facilityTempScale, this.coolSetPoint);
        // The string takes the heat set point first and the cool set point second.
        setPointText.setText(getString(R.string.edit_hvac_event_set_points, heatSetPoint, coolSetPoint));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Dialog mode: the content comes from buildView, and the positive button saves.
        return new AlertDialog.Builder(getActivity())
            .setView(buildView(LayoutInflater.from(getActivity()), null, savedInstanceState))
            .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveEvent();
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Once something was edited, the back key is handed to the activity
                    if (dirty && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        getActivity().onBackPressed();
                        return true;
                    }

                    return false;
                }
            })
            .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only edit mode loads from the database; a new event keeps the defaults.
        if (eventId != null) {
            getLoaderManager().initLoader(0, null, eventLoaderCallbacks);
        }

        // The save menu item is offered only when embedded, because the dialog has its own save
        // button.
        if (!getShowsDialog()) {
            setHasOptionsMenu(true);
        }

        // Shows the defaults at once; the loader, if started, refreshes again when the row
        // arrives.
        refreshLabels();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fragment stays in create mode with Fahrenheit scales.
        Bundle args = getArguments();

        if (args != null) {
            facilityTempScale = (TemperatureUnit) args.getSerializable("FacilityTempScale");
            zoneTempScale = (TemperatureUnit) args.getSerializable("ZoneTempScale");
            period = args.getByte("Period");
            // -1 is the default for a missing EventId and marks create mode, so it is turned into
            // null.
            eventId = args.getLong("EventId", -1);

            if (eventId == -1) {
                eventId = null;
            }

            zoneMac = args.getString("ZoneMac");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.frg_edit_hvac_event, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // In dialog mode the content lives in the dialog from onCreateDialog, so no view is
        // returned here.
        if (!getShowsDialog()) {
            view = buildView(inflater, container, savedInstanceState);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The save item from the embedded-mode menu runs the same save as the dialog's button.
        if (id == R.id.save) {
            saveEvent();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
