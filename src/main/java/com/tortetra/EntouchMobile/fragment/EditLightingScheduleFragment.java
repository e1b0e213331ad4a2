/*
 * Edits the lighting schedule of one relay on one device as seven days by four periods. Each slot
 * has a skip flag, an on/off state, an hour and a minute, held in parallel arrays. A fresh
 * fragment fills the arrays with defaults and then loads the stored rows once through a loader,
 * while a recreated one restores them from its saved bundle. The schedule view reads the arrays
 * through scheduleAdapter and writes edits back through scheduleEditListener. buildRequest turns
 * the arrays into an update request, sendSchedule validates each day, and hasUnsavedChanges
 * compares a hash of the arrays with the one taken after loading.
 */
package com.tortetra.EntouchMobile.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.solvolor.library.common.Restful.Request.EntouchRequestBase;
import com.solvolor.library.common.Restful.Request.LightingScheduleRequest;
import com.tortetra.EntouchMobile.business.view.EditLightingScheduleView;
import com.tortetra.EntouchMobile.business.view.EditLightingScheduleView.LightingScheduleSource;
import com.tortetra.EntouchMobile.business.view.EditLightingScheduleView.ScheduleEditListener;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.provider.EntouchContract.LightingScheduleTable;
import com.tortetra.EntouchMobile.ui.DayListView;
import com.tortetra.mobile.R;

import app.common.DayOfWeek;
import widget.Hasher;
import app.validation.ScheduleSubmitter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EditLightingScheduleFragment extends BaseEditScheduleFragment {


    private EditLightingScheduleView scheduleView;

    private Button currentDayButton;
    private DayListView dayList;
    private int relayNumber;

    /**
     * These arrays are indexed [day code][period], with day codes 0–6 and periods 0–3. The loader,
     * the bundle code, buildRequest and sendSchedule all walk the four arrays together.
     */
    private boolean[][] skipped = new boolean[7][4];
    private boolean[][] lightsOn = new boolean[7][4];

    private short[][] hours = new short[7][4];
    private short[][] minutes = new short[7][4];
    private boolean advancedSupported;
    /**
     * Holds the hash of the arrays as loaded or restored, and hasUnsavedChanges compares a fresh
     * hash against it.
     */
    private String savedState ="";



    // Fingerprint of the whole schedule, compared against savedState to detect edits.
    private String serializeState(){

        // Each slot adds two booleans and two shorts in day-then-period order, so any changed
        // flag, state or time changes what is hashed.
        Hasher.HashBuilder hasher = Hasher.newBuilder();

        for (int dayOfWeek=0; dayOfWeek < 7; dayOfWeek++){

            boolean[] daySkipped = skipped[dayOfWeek];
            boolean[] onAtTime = lightsOn[dayOfWeek];
            short[] hour = hours[dayOfWeek];
            short[] minute = minutes[dayOfWeek];

            for (int timeOfDay = 0; timeOfDay < 4; timeOfDay++){

                hasher.putBoolean(daySkipped[timeOfDay]);
                hasher.putBoolean(onAtTime[timeOfDay]);
                hasher.putShort(hour[timeOfDay]);
                hasher.putShort(minute[timeOfDay]);
            }
        }

        return hasher.build();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each day's four arrays go under keys like "Hours-3", which onCreate reads back with the same
        // Locale.US format.
        super.onSaveInstanceState(outState);
        for (int dayOfWeek=0; dayOfWeek < 7; dayOfWeek++) {
            outState.putBooleanArray(String.format(Locale.US, "Skipped-%d",dayOfWeek),skipped[dayOfWeek]);
            outState.putBooleanArray(String.format(Locale.US, "LightsOn-%d",dayOfWeek),lightsOn[dayOfWeek]);
            outState.putShortArray(String.format(Locale.US, "Hours-%d",dayOfWeek),hours[dayOfWeek]);
            outState.putShortArray(String.format(Locale.US, "Minutes-%d",dayOfWeek),minutes[dayOfWeek]);
        }
        outState.putString("SavedState", savedState);

    }

    private android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =
            new android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {


                    int iDays = data.getColumnIndex("DayOfWeek");
                    int iPeriod = data.getColumnIndex("Period");
                    int iHour = data.getColumnIndex("Hour");
                    int iMinutes = data.getColumnIndex("Minutes");
                    int iIsOn = data.getColumnIndex("IsOn");



                    // Rows missing from the cursor keep the defaults set in onCreate, so those slots
                    // stay skipped.
                    while (data.moveToNext()){


                        short dayOfWeek = data.getShort(iDays);
                        short timeOfDay = data.getShort(iPeriod);

                        // IsOn is stored as a number, and only 1 counts as on.
                        boolean isOn = data.getShort(iIsOn)==1;
                        lightsOn[dayOfWeek][timeOfDay] = isOn;

                        // A null hour or minute marks the slot skipped and zeroes its time, so the
                        // time picker for that slot opens at 0:00.
                        boolean shouldSkip = data.isNull(iHour) || data.isNull(iMinutes);
                        skipped[dayOfWeek][timeOfDay] = shouldSkip;

                        if (shouldSkip){

                            hours[dayOfWeek][timeOfDay]=0;
                            minutes[dayOfWeek][timeOfDay]=0;
                        }
                        else{

                            hours[dayOfWeek][timeOfDay] = data.getShort(iHour);
                            minutes[dayOfWeek][timeOfDay] = data.getShort(iMinutes);
                        }
                    }

                    // The view does not exist yet if the load finishes before onCreateFormView. In
                    // that case onViewCreated refreshes the rows later through setCurrentDay.
                    if (scheduleView!= null) {

                        scheduleView.refreshRows();
                    }

                    // Hashing right after the load makes the loaded schedule the baseline, so
                    // hasUnsavedChanges stays false until the user edits something.
                    savedState= serializeState();
                    // Destroying loader 0 after this result means the arrays are filled from the
                    // table once and are not replaced by later results.
                    getLoaderManager().destroyLoader(0);
                }

                @Override
                public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

                }

                @Override
                public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // Rows are limited to this device and relay; relayNumber must already be set
                    // by onCreate when the loader is created.
                    return TableQuery.forTable(LightingScheduleTable.class)
                            .where("MiWiMacAddress = ? And RelayPosition = ?", getMiwiAddress(), relayNumber)
                            .orderBy("DayOfWeek", true)
                            .loader(getActivity());

                }
            };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the subclass override so the button label, day list and rows match the day restored
        // in onCreate.
        setCurrentDay(getCurrentDay());
    }

    @Override
    protected View onCreateFormView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialogView = inflater.inflate(R.layout.fragment_edit_lighting_schedule, container, false);

        scheduleView = (EditLightingScheduleView) dialogView.findViewById(R.id.frg_tbl_edit_hvac_schedule);
        scheduleView.setOnEditLightScheduleHander(scheduleEditListener);

        scheduleView.setLightingScheduleAdapter(scheduleAdapter);

        currentDayButton = (Button) dialogView.findViewById(R.id.frg_btn_current_day);
        currentDayButton.setOnClickListener(currentDayClickListener);

        dayList = (DayListView) dialogView.findViewById(R.id.schedule_day_list);




        return dialogView;
    }

    @Override
    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = super.buildDialog(savedInstanceState);

        // advancedSupported is set in onCreate from the arguments before the dialog is built. The
        // host activity must implement AdvancedScheduleListener for the cast in the click handler.
        if (advancedSupported) {

            builder.setNegativeButton("Advanced", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AdvancedScheduleListener) getActivity()).onAdvancedClicked();
                }
            });
        }

        return builder;
    }

    @Override
    public EntouchRequestBase buildRequest() {

        DayOfWeek currentDay = getCurrentDay();
        LightingScheduleRequest.Update request = new LightingScheduleRequest.Update(getMiwiAddress());
        // Sorting lets binarySearch find a day, and a negative result means that day is not
        // selected.
        DayOfWeek[] selectedDays = dayList.getSelectedDays();
        Arrays.sort(selectedDays);


        for (DayOfWeek day: DayOfWeek.values()){

            for (byte timeOfDay = 0; timeOfDay < 4; timeOfDay++){

                // Selected days take the current day's values, while other days keep their own.
                // For example, editing Monday with Monday and Wednesday selected sends Monday's
                // four slots for Wednesday as well.
                byte dow = Arrays.binarySearch(selectedDays, day)<0? day.code: currentDay.code;

                // A skipped slot sends a null hour and minute, but its on/off state is sent either
                // way.
                Short hour = null;
                Short minute = null;
                if (!skipped[dow][timeOfDay]){

                    hour= hours[dow][timeOfDay];
                    minute = minutes[dow][timeOfDay];
                }


                // Only relays 0–3 have a setter, so any other relayNumber leaves the request with
                // no slots set.
                switch (relayNumber){

                    case 0:

                        request.setRelay0Schedule(day.code, timeOfDay, hour, minute, lightsOn[dow][timeOfDay]);
                        break;

                    case 1:

                        request.setRelay1Schedule(day.code, timeOfDay, hour, minute, lightsOn[dow][timeOfDay]);
                        break;

                    case 2:

                        request.setRelay2Schedule(day.code, timeOfDay, hour, minute, lightsOn[dow][timeOfDay]);
                        break;

                    case 3:

                        request.setRelay3Schedule(day.code, timeOfDay, hour, minute, lightsOn[dow][timeOfDay]);
                        break;
                }

            }
        }

        return request;
    }

    @Override
    public boolean hasUnsavedChanges() {

        String newState = serializeState();
        // Equal hashes mean no change. A restored fragment compares against the hash saved in its
        // bundle.
        return newState.compareTo(savedState)!=0;
    }

    /**
     * Called from onViewCreated and from the day picker, both of which run after onCreateFormView
     * has set scheduleView, currentDayButton and dayList, which this override uses.
     */
    @Override
    void setCurrentDay(DayOfWeek currentDay) {

        super.setCurrentDay(currentDay);
        scheduleView.refreshRows();
        currentDayButton.setText(getCurrentDay().toString());
        dayList.setSelectedDay(currentDay);
    }

    @Override
    public String sendSchedule() {

        ScheduleSubmitter submitter = new ScheduleSubmitter();
        // One array of four slot times, in minutes after midnight, is refilled for each day. For
        // example, 7:30 becomes 7 * 60 + 30 = 450, and a skipped slot becomes null.
        Integer[] items=new Integer[4];
        Map<String, Object> params = new HashMap<>();

        for (DayOfWeek day:DayOfWeek.values()){


            for (int hour = 0; hour < 4; hour++){

                if (skipped[day.code][hour]){

                    items[hour]=null;
                }
                else {

                    items[hour] = hours[day.code][hour] * 60 + minutes[day.code][hour];
                }
            }

            params.put("Schedule_Items", items);
            // Days are validated in code order, and the loop stops at the first day that yields
            // any message.
            Map<String, String> results =submitter.validate(getActivity(), params);
            if (results == null || results.size()==0){

                continue;
            }

            // Returns the message under the first key the result map's key set yields. The null
            // below is reached only when every day passes.
            return results.get(results.keySet().toArray()[0]);
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        relayNumber = getArguments().getInt("RELAY_NUMBER", 0);
        advancedSupported = getArguments().getBoolean("ADVANCED_SCHEDULE_SUPPORTED", false);

        // With saved state, the arrays come from the bundle and no load runs. Otherwise defaults
        // are set and the table is loaded.
        if (savedInstanceState != null){
            for (int dayOfWeek=0; dayOfWeek < 7; dayOfWeek++) {

                // Arrays come back under the keys written in onSaveInstanceState, replacing the default rows.
                skipped[dayOfWeek] = savedInstanceState.getBooleanArray(String.format(Locale.US, "Skipped-%d",dayOfWeek));
                lightsOn[dayOfWeek] = savedInstanceState.getBooleanArray(String.format(Locale.US, "LightsOn-%d",dayOfWeek));
                hours[dayOfWeek] = savedInstanceState.getShortArray(String.format(Locale.US, "Hours-%d",dayOfWeek));
                minutes[dayOfWeek] = savedInstanceState.getShortArray(String.format(Locale.US, "Minutes-%d",dayOfWeek));
            }
            savedState = savedInstanceState.getString("SavedState");

        }
        else {

            for (int day=0; day< 7; day++){
                for (int t=0; t < 4; t++){

                    skipped[day][t] = true;
                    lightsOn[day][t] = false;
                    minutes[day][t] = 0;
                    // The defaults are 7:00, 12:00, 17:00 and 22:00 for periods 0–3 (7 + t * 5),
                    // all marked skipped until the load fills in stored rows.
                    hours[day][t] = (short) (7 + t * 5);
                }
            }
            // restartLoader discards any earlier loader 0, so a fresh fragment reads the table
            // again rather than reusing an old result.
            getLoaderManager().restartLoader(0,null,loaderCallbacks);
        }

        // Save and Advanced go in the options menu only when the fragment is embedded rather than
        // shown as a dialog. As a dialog, the dialog's buttons carry them instead.
        setHasOptionsMenu(!getShowsDialog());

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (advancedSupported) {

            MenuItem advanced = menu.add("Advanced");
            // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the item in the action bar.
            MenuItemCompat.setShowAsAction(advanced, 2);

            advanced.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ((AdvancedScheduleListener) getActivity()).onAdvancedClicked();
                    return true;
                }
            });
        }


        MenuItem save = menu.add(R.string.save);
        MenuItemCompat.setShowAsAction(save, 2);
        save.setIcon(android.R.drawable.ic_menu_save);
        save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((AdvancedScheduleListener) getActivity()).onSave();
                // Returning false leaves the click unconsumed, so the menu's normal dispatch, such
                // as onOptionsItemSelected, still runs.
                return false;
            }
        });

    }

    /**
     * Reads go straight to the live arrays, so edits made through scheduleEditListener appear on
     * the next refreshRows.
     */
    LightingScheduleSource scheduleAdapter = new LightingScheduleSource() {

        @Override
        public short getMinutes(byte day, byte timeOfDay) {
            return minutes[day][timeOfDay];
        }

        @Override
        public boolean isSkipped(byte day, byte timeOfDay) {
            return skipped[day][timeOfDay];
        }

        @Override
        public short getHours(byte day, byte timeOfDay) {
            return hours[day][timeOfDay];
        }

        @Override
        public byte getRelayId() {
            return getCurrentDay().code;
        }

        @Override
        public boolean getState(byte day, byte timeOfDay) {
            return lightsOn[day][timeOfDay];
        }
    };

    private View.OnClickListener currentDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            showDayPicker();
        }
    };

    public interface AdvancedScheduleListener extends BaseEditScheduleFragment.SaveListener{

        void onAdvancedClicked();
    }


    ScheduleEditListener scheduleEditListener =
            new ScheduleEditListener() {
                @Override
                public void onTimeClicked(final byte day, final byte timeOfDay) {

                    // The picker opens at the slot's stored time in 12-hour mode. A chosen time is
                    // written back and the rows are redrawn.
                    TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {

                            // Hours 0–23 and minutes 0–59 fit in a byte, so these casts keep the
                            // picked values.
                            hours[day][timeOfDay] = (byte) hour;
                            minutes[day][timeOfDay] = (byte) minute;
                            scheduleView.refreshRows();
                        }
                    }, hours[day][timeOfDay], minutes[day][timeOfDay], false);
                    dialog.show();

                }

                @Override
                public void onStateChanged(boolean checked, byte day, byte timeOfDay) {

                    // State and skip edits only update the arrays, and the view is not refreshed
                    // here.
                    lightsOn[day][timeOfDay]=checked;
                }

                @Override
                public void onSkipChanged(boolean checked, byte day, byte timeOfDay) {

                    skipped[day][timeOfDay]=checked;
                }
            };


}
