/*
 * Lets the user edit a weekly HVAC schedule that is held in memory as a grid of seven days by four
 * periods of ParcelableScheduleItem. A loader reads the stored non-advanced rows for the unit's
 * MiWi address into that grid. A hash of the freshly loaded grid becomes the baseline that
 * hasUnsavedChanges compares against. EditHvacScheduleView reads the current day's row through
 * editAdapter and reports taps to editListener, which edits the grid and refreshes the rows.
 * buildRequest turns the grid into an update request, copying the current day onto every day
 * picked in the day list, while onSaveInstanceState and onCreate carry the grid and the baseline
 * across recreation.
 */
package com.tortetra.EntouchMobile.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.solvolor.library.common.Restful.Request.EntouchRequestBase;
import com.solvolor.library.common.Restful.Request.HvacScheduleRequest;
import com.tortetra.EntouchMobile.business.view.EditHvacScheduleView;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.ui.DayListView;
import com.tortetra.mobile.R;

import app.common.DayOfWeek;

import android.support.v4.content.Loader;

import app.converter.EntityConverter;

import model.Occupancy;
import model.TemperatureUnit;

import app.validation.HvacScheduleValidator;

import widget.Hasher;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EditHvacScheduleFragment extends HvacScheduleBaseFragment
{

    /**
     * Indexed as [day index][period]. onCreate sizes it 7 by 4 and either fills each cell with a
     * default item or restores each day from the saved Bundle.
     */
    private ParcelableScheduleItem[][] schedule;
    private Button currentDayButton;
    private DayListView dayList;
    private EditHvacScheduleView editView;
    /**
     * Hash of the schedule as last loaded from the database. It is null until the first load
     * finishes, or when restored as null, and while it is null hasUnsavedChanges reports false.
     */
    private String savedSettings;
    /**
     * The last cursor whose rows were copied into the schedule, kept so that a second delivery of
     * the same cursor can be ignored.
     */
    private Cursor appliedCursor;

    private View.OnClickListener currentDayClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showDayPicker();
        }
    };

    /**
     * Read side for EditHvacScheduleView: every getter looks up the period in the current day's
     * row, so switching the current day changes what all the rows show.
     */
    EditHvacScheduleView.HvacScheduleProvider editAdapter = new EditHvacScheduleView.HvacScheduleProvider()
    {
        @Override
        public TemperatureUnit getTemperatureUnit()
        {
            return getFacilityTempScale();
        }

        @Override
        public boolean isSkipped(byte period)
        {
            return schedule[getCurrentDay().index][period].isSkipped();
        }

        @Override
        public Occupancy getOccupancy(byte period)
        {
            return schedule[getCurrentDay().index][period].getOccupancyStatus();
        }

        @Override
        public short getStartTime(byte period)
        {
            return (short) schedule[getCurrentDay().index][period].getStartHour();
        }

        @Override
        public short getEndTime(byte period)
        {
            return (short) schedule[getCurrentDay().index][period].getStartMinute();
        }

        @Override
        public byte getCoolSetPoint(byte period)
        {
            return (byte) schedule[getCurrentDay().index][period].getCoolSetPoint();
        }

        @Override
        public byte getHeatSetPoint(byte period)
        {
            return (byte) schedule[getCurrentDay().index][period].getHeatSetPoint();
        }
    };

    /**
     * Write side for EditHvacScheduleView: each callback edits the current day's entry for the
     * given period, and where the shown values change it refreshes the rows.
     */
    EditHvacScheduleView.HvacScheduleHandler editListener = new EditHvacScheduleView.HvacScheduleHandler()
    {
        @Override
        public void onDateClicked(final byte period)
        {
            final TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener()
            {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute)
                {
                    setStartTime(hour, minute, period);
                }
            };

            final HvacScheduleRequest.HvacScheduleEntry scheduleItem =
                    schedule[getCurrentDay().index][period];

            // The picker opens on the entry's current start time, and the false argument turns off
            // 24-hour mode. The chosen time reaches the entry only through setStartTime.
            final TimePickerDialog dialog = new TimePickerDialog(getActivity(),
                    listener, scheduleItem.getStartHour(), scheduleItem.getStartMinute(), false);
            dialog.show();
        }

        @Override
        public void onSkipChanged(byte period, boolean isChecked)
        {
            schedule[getCurrentDay().index][period].setSkipped(isChecked);
        }

        @Override
        public void onOccupancyClicked(byte period)
        {
            final HvacScheduleRequest.HvacScheduleEntry scheduleItem =
                    schedule[getCurrentDay().index][period];

            Occupancy occupancy = scheduleItem.getOccupancyStatus();
            // Two-way toggle: Occupied becomes Vacant, and any other status, including Vacant,
            // becomes Occupied.
            occupancy = occupancy == Occupancy.Occupied ? Occupancy.Vacant : Occupancy.Occupied;

            scheduleItem.setOccupancyStatus(occupancy);
            editView.refreshRows();
        }

        @Override
        public void onSetPointClicked(byte period)
        {
            showSetPointDialog(period);
        }

        @Override
        public void onHelpClicked(int field)
        {
            // The same field index picks both the title and the message, so the two string arrays
            // must list the help topics in the same order.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getResources()
                            .getStringArray(R.array.edit_hvac_schedule_help_titles)[field])
                    .setMessage(getResources()
                            .getStringArray(R.array.edit_hvac_schedule_help_messages)[field])
                    .setNeutralButton(R.string.bttn_ok, null);

            builder.show();
        }
    };

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            // Rows come ordered by day and then by period. Each row carries its own day and
            // period, which onLoadFinished uses directly as grid indices, so those values must
            // stay within 0..6 and 0..3.
            return TableQuery.forTable(EntouchContract.HvacScheduleTable.class)
                    .setProjection(new String[]{
                            "Period",
                            "DayOfTheWeek",
                            "CoolSetPoint",
                            "HeatSetPoint",
                            "IsSkipped",
                            "StartHour",
                            "StartMinute",
                            "OccupancyStatus"
                    })
                    .where("MiWiMacAddress = ?", getMiwiAddress())
                    .andWhere("IsAdvanced = 0")
                    .orderByEach(new String[]{"DayOfTheWeek", "Period"}, new boolean[]{true, true})
                    .loader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            // Without this guard, a redelivered cursor would add no rows but would still rebuild
            // savedSettings from the already edited grid, and hasUnsavedChanges would then report
            // no changes.
            if (data == appliedCursor)
            {
                return;
            }
            appliedCursor = data;
            final TemperatureUnit unit = getFacilityTempScale();
            // Column numbers follow the projection order above. Any day and period pair missing
            // from the cursor keeps its default or restored values.
            while (data.moveToNext())
            {
                final byte period = (byte) data.getShort(0);
                final byte dayIndex = (byte) data.getShort(1);

                final HvacScheduleRequest.HvacScheduleEntry item = schedule[dayIndex][period];

                // Stored setpoints are passed through TemperatureUnit.F.convert with the facility
                // scale, the same scale editAdapter reports to the view, before they enter the
                // grid.
                item.setCoolSetPoint(TemperatureUnit.F.convert(unit, data.getShort(2)));
                item.setHeatSetPoint(TemperatureUnit.F.convert(unit, data.getShort(3)));
                item.setSkipped(data.getShort(4) == 1);
                item.setStartHour(data.getInt(5));
                item.setStartMinute(data.getInt(6));

                // A NULL occupancy column is passed on as a null code rather than being read as 0,
                // which leaves Occupancy.fromCode to decide the status.
                final Byte oStatus =
                        data.isNull(7) ? null : (byte) data.getShort(7);

                item.setOccupancyStatus(
                        Occupancy.fromCode(oStatus)
                );

                // Out-of-range times are reset rather than rejected: a stored hour of 25 or -1
                // becomes 0 while 24 is let through, and a minute of 60 becomes 0.
                if (item.getStartHour() < 0 || item.getStartHour() > 24)
                    item.setStartHour(0);

                if (item.getStartMinute() < 0 || item.getStartMinute() > 59)
                    item.setStartMinute(0);
            }
            // The baseline is taken only after every row is applied and clamped, so an untouched
            // schedule hashes equal to it.
            savedSettings = buildSettingsString();
            editView.refreshRows();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {

        }
    };

    /**
     * Walks every entry in a fixed order, day by day and then period by period, feeding each field
     * into one hash so that any edit changes the string. Each entry needs a non-null occupancy
     * status, because its code is read.
     */
    private String buildSettingsString()
    {
        Hasher.HashBuilder builder = Hasher.newBuilder();
        for (int d = 0; d < schedule.length; ++d)
        {
            ParcelableScheduleItem[] dayItems = schedule[d];
            for (int p = 0; p < dayItems.length; ++p)
            {
                HvacScheduleRequest.HvacScheduleEntry entry = dayItems[p];
                builder.update(entry.getDayOfWeek());
                builder.update(entry.getPeriod());
                builder.putInt(entry.getCoolSetPoint());
                builder.putInt(entry.getHeatSetPoint());
                builder.putInt(entry.getStartHour());
                builder.putInt(entry.getStartMinute());
                builder.update(entry.getOccupancyStatus().code);
                builder.putBoolean(entry.isSkipped());
            }
        }
        return builder.build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Each day goes under its own key, and onCreate reads the same seven keys back in the same
        // day order.
        outState.putString("SavedSettingsString", savedSettings);
        outState.putParcelableArray("ScheduleItems1", schedule[0]);
        outState.putParcelableArray("ScheduleItems2", schedule[1]);
        outState.putParcelableArray("ScheduleItems3", schedule[2]);
        outState.putParcelableArray("ScheduleItems4", schedule[3]);
        outState.putParcelableArray("ScheduleItems5", schedule[4]);
        outState.putParcelableArray("ScheduleItems6", schedule[5]);
        outState.putParcelableArray("ScheduleItems7", schedule[6]);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Re-applying the current day once the form exists brings the day button, the day list and
        // the rows into line with it.
        setCurrentDay(getCurrentDay());
    }

    @Override
    protected View onCreateFormView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.fragment_edit_hvac_schedule, container, false);

        // setCurrentDay and the edit callbacks use the three views found here, so they must exist
        // before either of those runs.
        dayList = (DayListView) root.findViewById(R.id.schedule_day_list);

        currentDayButton = (Button) root.findViewById(R.id.frg_btn_current_day);
        currentDayButton.setOnClickListener(currentDayClickListener);

        editView = (EditHvacScheduleView) root.findViewById(R.id.frg_tbl_edit_hvac_schedule);
        editView.setOnEditHvacHandler(editListener);
        editView.setAdapter(editAdapter);

        return root;
    }

    @Override
    public EntouchRequestBase buildRequest()
    {
        HvacScheduleRequest.Update request = new HvacScheduleRequest.Update(getMiwiAddress());

        request.setTemperature(getFacilityTempScale());

        // schedule values for the current day
        final DayOfWeek currentDay = getCurrentDay();
        final ParcelableScheduleItem[] currentDayItems = schedule[currentDay.index];

        // Sorting makes the binarySearch below a valid membership test; on an unsorted array it
        // could miss a selected day.
        DayOfWeek[] selected = dayList.getSelectedDays();
        Arrays.sort(selected);

        for (DayOfWeek day : DayOfWeek.values())
        {
            // If the day to be updated is selected, use the current day's items.
            // Otherwise, use the items already set for that day.
            final ParcelableScheduleItem[] itemsToUse;
            if (Arrays.binarySearch(selected, day) >= 0)
                itemsToUse = currentDayItems;
            else
                itemsToUse = schedule[day.index];

            for (int period = 0; period < itemsToUse.length; ++period)
            {
                // copyForDay restamps each entry with the target day and leaves the grid
                // unchanged. For example, if the current day has index 1 and the day with index 3
                // is selected, the request gets index 1's four entries tagged with index 3.
                request.setEntry(itemsToUse[period].copyForDay(day));
            }
        }

        return request;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A non-null grid means this instance already holds its schedule, so neither the defaults
        // nor the Bundle replace it.
        if (schedule == null)
        {
            schedule = new ParcelableScheduleItem[7][4];

            // Without saved state, create a default item for every day and period.
            if (savedInstanceState == null)
            {
                for (byte d = 0; d < 7; ++d)
                {
                    for (byte i = 0; i < 4; ++i)
                    {
                        // Default items carry only their day and period; the loader fills in the
                        // other fields.
                        schedule[d][i] = new ParcelableScheduleItem(d, i);
                    }
                }
            } else
            {
                savedSettings = savedInstanceState.getString("SavedSettingsString");

                // Relies on the Bundle holding all seven arrays written by onSaveInstanceState.
                // EntityConverter is given the item class so that each day comes back as a
                // ParcelableScheduleItem array.
                schedule[0] = EntityConverter.convert(ParcelableScheduleItem.class, savedInstanceState.getParcelableArray("ScheduleItems1"));
                schedule[1] = EntityConverter.convert(ParcelableScheduleItem.class, savedInstanceState.getParcelableArray("ScheduleItems2"));
                schedule[2] = EntityConverter.convert(ParcelableScheduleItem.class, savedInstanceState.getParcelableArray("ScheduleItems3"));
                schedule[3] = EntityConverter.convert(ParcelableScheduleItem.class, savedInstanceState.getParcelableArray("ScheduleItems4"));
                schedule[4] = EntityConverter.convert(ParcelableScheduleItem.class, savedInstanceState.getParcelableArray("ScheduleItems5"));
                schedule[5] = EntityConverter.convert(ParcelableScheduleItem.class, savedInstanceState.getParcelableArray("ScheduleItems6"));
                schedule[6] = EntityConverter.convert(ParcelableScheduleItem.class, savedInstanceState.getParcelableArray("ScheduleItems7"));
            }
        }
    }

    @Override
    public boolean hasUnsavedChanges()
    {
        // With no baseline yet, nothing counts as changed. Otherwise the hash of the current grid
        // is compared with the hash taken when loading finished.
        if (savedSettings == null)
            return false;
        String currentSettings = buildSettingsString();

        if (currentSettings == null)
            return false;

        return !currentSettings.equals(savedSettings);
    }

    @Override
    void setCurrentDay(DayOfWeek currentDay)
    {
        // Needs onCreateFormView to have run first, because it touches editView, currentDayButton
        // and dayList.
        super.setCurrentDay(currentDay);
        editView.refreshRows();
        currentDayButton.setText(currentDay.toString());
        dayList.setSelectedDay(currentDay);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The loader starts on a first creation, or on a restore saved before the first load
        // finished. Otherwise the Bundle already holds the edited schedule, and reloading would
        // overwrite it.
        if (savedInstanceState == null || savedInstanceState.getString("SavedSettingsString") == null)
            getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public String sendSchedule()
    {
        // The whole 7 by 4 grid goes to the validator under the key Schedule_Items. When the
        // result map is non-empty, the string stored under that key is returned; otherwise the
        // method returns null.
        Map<String, Object> entityMap = new HashMap<String, Object>();
        entityMap.put("Schedule_Items", schedule);

        final HvacScheduleValidator serializer = new HvacScheduleValidator();
        final Map<String, String> serialStrings = serializer.validate(getActivity(), entityMap);
        if (serialStrings != null && serialStrings.size() > 0)
            return serialStrings.get("Schedule_Items");

        return null;
    }

    /**
     * A HvacScheduleEntry that can be stored in a Bundle.
     */
    public static class ParcelableScheduleItem extends HvacScheduleRequest.HvacScheduleEntry
            implements Parcelable
    {
        public ParcelableScheduleItem(byte dayOfWeek, byte period)
        {
            super(dayOfWeek, period);
        }

        /**
         * Builds a separate item for the given day that keeps this item's period and copies all
         * its other fields, so buildRequest can reuse one day's values without touching the grid.
         */
        public ParcelableScheduleItem copyForDay(DayOfWeek day)
        {
            final ParcelableScheduleItem copy =
                    new ParcelableScheduleItem(day.index, getPeriod());

            copy.setHeatSetPoint(getHeatSetPoint());
            copy.setCoolSetPoint(getCoolSetPoint());
            copy.setStartHour(getStartHour());
            copy.setStartMinute(getStartMinute());
            copy.setOccupancyStatus(getOccupancyStatus());
            copy.setSkipped(isSkipped());

            return copy;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // The write order is day, period, heat, cool, hour, minute, occupancy, skipped.
            // createFromParcel must read in exactly this order, or fields land in the wrong
            // setters.
            dest.writeByte(getDayOfWeek());
            dest.writeByte(getPeriod());
            dest.writeInt(getHeatSetPoint());
            dest.writeInt(getCoolSetPoint());
            dest.writeInt(getStartHour());
            dest.writeInt(getStartMinute());
            dest.writeSerializable(getOccupancyStatus());
            // Skipped is stored as a single byte: 1 for true and 0 for false.
            dest.writeByte((byte) (isSkipped() ? 1 : 0));
        }

        public static final Parcelable.Creator<ParcelableScheduleItem> CREATOR =
                new Parcelable.Creator<ParcelableScheduleItem>()
                {
                    public ParcelableScheduleItem createFromParcel(Parcel in)
                    {
                        // The two bytes passed to the constructor are the day and the period, read
                        // first to match the first two writes.
                        ParcelableScheduleItem item =
                                new ParcelableScheduleItem(in.readByte(), in.readByte());
                        item.setHeatSetPoint(in.readInt());
                        item.setCoolSetPoint(in.readInt());
                        item.setStartHour(in.readInt());
                        item.setStartMinute(in.readInt());
                        item.setOccupancyStatus((Occupancy) in.readSerializable());
                        item.setSkipped(in.readByte() == 1);
                        return item;
                    }

                    public ParcelableScheduleItem[] newArray(int size)
                    {
                        return new ParcelableScheduleItem[size];
                    }
                };
    }

    @Override
    protected int[] getSetPointsForMode(DayOfWeek day, int period)
    {
        // Returns cool at index 0 and heat at index 1, the same cool-then-heat order that
        // applySetPointPick takes its arguments in.
        HvacScheduleRequest.HvacScheduleEntry se = schedule[day.index][period];
        final int[] setPoints = new int[2];
        setPoints[0] = se.getCoolSetPoint();
        setPoints[1] = se.getHeatSetPoint();
        return setPoints;
    }

    @Override
    protected void applySetPointPick(DayOfWeek day, int period, int cool, int heat)
    {
        HvacScheduleRequest.HvacScheduleEntry se = schedule[day.index][period];
        se.setCoolSetPoint(cool);
        se.setHeatSetPoint(heat);
        editView.refreshRows();
    }

    void setStartTime(int hour, int minute, byte period)
    {
        // Uses the current day rather than a day argument, so the time lands on whichever day is
        // showing when the picker is confirmed.
        HvacScheduleRequest.HvacScheduleEntry se = schedule[getCurrentDay().index][period];
        se.setStartHour(hour);
        se.setStartMinute(minute);
        editView.refreshRows();
    }

}
