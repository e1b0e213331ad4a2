/*
 * Edits the advanced lighting schedule of one relay as four periods, each with an event, a light
 * state, and either a single offset in minutes or seven day offsets, all held in the shared
 * offsets array. On a fresh start a loader fills that array from the provider table. After a
 * restart it comes back from the saved instance state instead. The schedule view reads the array
 * through advancedScheduleProvider and writes user edits back through offsetListener. A
 * fingerprint taken after loading is compared in hasUnsavedChanges, and buildRequest turns the
 * array into an update request for the selected relay. The hosting activity is cast to
 * AdvancedLightingScheduleHost wherever it is called, so it must implement that interface.
 */
package com.tortetra.EntouchMobile.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.AdvancedLightingScheduleRequest;
import com.solvolor.library.common.Restful.Request.EntouchRequestBase;
import com.tortetra.EntouchMobile.business.view.EditAdvancedLightingScheduleView;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import java.util.HashMap;
import java.util.Map;

import widget.Hasher;
import lighting.LightState;
import model.ShadeAction;
import app.validation.ScheduleItemsRenderer;

public class EditAdvancedLightingScheduleFragment extends BaseEditScheduleFragment implements OffsetPickerFragment.OffsetReceiver {

    /**
     * One schedule period as edited on screen; it is Parcelable so that edits survive in the
     * fragment's saved state.
     */
    public static class LightingScheduleOffset implements Parcelable {
        public int offsetMinutes = 0;
        /**
         * Seven entries, one per day, all zero until loaded or set.
         */
        public int[] dayOffsets = {0,0,0,0,0,0,0};
        public ShadeAction event = ShadeAction.Open;
        public LightState lightState = LightState.NotUsed;
        // true when the per-day offsets are used instead of the single offset
        public boolean useDayOffsets = false;

        /**
         * Android finds this creator through the CREATOR field when it rebuilds the array from a
         * Bundle.
         */
        public static Parcelable.Creator<LightingScheduleOffset> CREATOR
                = new Parcelable.Creator<LightingScheduleOffset>() {
            @Override
            public LightingScheduleOffset createFromParcel(Parcel in) {
                return new LightingScheduleOffset(in);
            }

            @Override
            public LightingScheduleOffset[] newArray(int size) {
                return new LightingScheduleOffset[size];
            }
        };

        public LightingScheduleOffset() {

        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them; changing one side without
         * the other corrupts every later field. readIntArray fills the existing seven-element
         * array rather than making a new one.
         */
        private LightingScheduleOffset(Parcel in) {
            offsetMinutes = in.readInt();
            in.readIntArray(dayOffsets);
            event = (ShadeAction)in.readSerializable();
            lightState = (LightState)in.readSerializable();
            useDayOffsets = in.readByte() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(offsetMinutes);
            dest.writeIntArray(dayOffsets);
            dest.writeSerializable(event);
            dest.writeSerializable(lightState);
            // A boolean is stored as one byte, 1 for true and 0 for false, and read back by
            // comparing with 1.
            dest.writeByte(useDayOffsets ? (byte)1 : 0);
        }
    }

    public interface AdvancedLightingScheduleHost extends SaveListener {
        void showTraditionalSchedule();
        void applyOffset(LightState lightState, ShadeAction event, int[] sequence, byte period);
    }

    /**
     * Fingerprint of the last loaded or restored schedule; it stays empty until the loader
     * finishes, so any fingerprint built before then counts as a change.
     */
    private String savedState = "";
    private LightingScheduleOffset[] offsets;
    private int relayNumber = 0;
    private CompoundButton ignoreCheckBox;
    private TextView ignoreLabel;
    private boolean ignoreWhenClosed;
    /**
     * Null until onCreateFormView runs; setSequenceOffsets checks for this before refreshing.
     */
    private EditAdvancedLightingScheduleView scheduleView;
    /**
     * Keeps ignoreWhenClosed in step with the checkbox; setChecked from code also fires it, but
     * with the value already held.
     */
    private CompoundButton.OnCheckedChangeListener ignoreCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ignoreWhenClosed = isChecked;
        }
    };
    private boolean advancedSupported;
    /**
     * The last cursor applied to offsets, so that a cursor delivered again does not overwrite the
     * user's edits.
     */
    private Cursor appliedCursor;

    // Builds a fingerprint of the current schedule, used to detect unsaved changes
    private String buildSavedState() {
        // Values go in a fixed order: the ignore flag, then for each period its minutes, day
        // offsets, event code, daily flag and, when relayOn is not null, the relay state.
        // Reordering them changes every fingerprint, so a saved fingerprint would no longer match.
        Hasher.HashBuilder stateBuilder = Hasher.newBuilder();
        stateBuilder.putBoolean(ignoreWhenClosed);
        for (LightingScheduleOffset offset : offsets) {
            stateBuilder.putInt(offset.offsetMinutes);
            stateBuilder.putInts(offset.dayOffsets);
            stateBuilder.update(offset.event.code);
            stateBuilder.putBoolean(offset.useDayOffsets);
            Boolean isOn = offset.lightState.relayOn;
            if (isOn != null) {
                stateBuilder.putBoolean(isOn);
            }
        }
        return stateBuilder.build();
    }

    // The ignore option only applies to astronomic (sunrise/sunset) events
    private void updateVisibility() {
        // INVISIBLE rather than GONE, so the layout keeps its space while hidden.
        int visibility = View.INVISIBLE;
        for (LightingScheduleOffset offset : offsets) {
            if (offset.event == ShadeAction.Sunrise || offset.event == ShadeAction.Sunset) {
                visibility = View.VISIBLE;
                break;
            }
        }
        ignoreLabel.setVisibility(visibility);
        ignoreCheckBox.setVisibility(visibility);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putParcelableArray("Offsets", offsets);
        outState.putString("SavedState", savedState);
        outState.putBoolean("IgnoreWhenClosed", ignoreWhenClosed);
    }

    @Override
    protected View onCreateFormView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_advanced_light_schedule, container, false);
        scheduleView =  (EditAdvancedLightingScheduleView)view.findViewById(R.id.edit_advanced_lighting_schedule);
        ignoreLabel = (TextView)view.findViewById(R.id.label_advanced_ignore_astronomic);
        ignoreCheckBox = (CompoundButton)view.findViewById(R.id.edit_advanced_ignore_astronomic);

        scheduleView.setHandler(offsetListener);
        ignoreCheckBox.setOnCheckedChangeListener(ignoreCheckedListener);

        updateVisibility();
        // On restore, onCreate has already refilled offsets from the Bundle and started no loader,
        // so the adapter is attached here; otherwise onLoadFinished attaches it.
        if (savedInstanceState != null) {
            scheduleView.setAdapter(advancedScheduleProvider);
            ignoreCheckBox.setChecked(ignoreWhenClosed);
        }
        return view;
    }

    @Override
    protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = super.buildDialog(savedInstanceState);
        // The switch back to the traditional schedule is offered only when the arguments flagged
        // advanced schedules as supported.
        if (advancedSupported) {
            dialog.setNegativeButton("Traditional", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((AdvancedLightingScheduleHost) getActivity()).showTraditionalSchedule();
                }
            });
        }
        return dialog;
    }

    @Override
    public EntouchRequestBase buildRequest() {
        AdvancedLightingScheduleRequest.Update request = new AdvancedLightingScheduleRequest.Update(getMiwiAddress());
        // Walks periods 0 to 3, so offsets must hold at least four entries. relayNumber picks
        // which relay's setters receive them; any value outside 0 to 3 leaves the request without
        // relay data.
        for (byte period = 0; period < 4; ++period) {
            LightingScheduleOffset offset = offsets[period];

            // A period with useDayOffsets true sends its seven day offsets; otherwise it sends
            // offsetMinutes, a single signed offset.
            boolean daily = offset.useDayOffsets;
            switch (relayNumber) {
                case 0:
                    // The same ignore flag is set on each of the four passes; it is one value for
                    // the whole relay.
                    request.setRelay0Ignored(ignoreWhenClosed);
                    if (daily) {
                        request.setRelay0DailyOffsets(period, offset.event, offset.lightState.relayOn, offset.dayOffsets);
                    } else {
                        request.setRelay0Offset(period, offset.event, offset.lightState.relayOn, offset.offsetMinutes);
                    }
                    break;
                case 1:
                    request.setRelay1Ignored(ignoreWhenClosed);
                    if (daily) {
                        request.setRelay1DailyOffsets(period, offset.event, offset.lightState.relayOn, offset.dayOffsets);
                    } else {
                        request.setRelay1Offset(period, offset.event, offset.lightState.relayOn, offset.offsetMinutes);
                    }
                    break;
                case 2:
                    request.setRelay2Ignored(ignoreWhenClosed);
                    if (daily) {
                        request.setRelay2DailyOffsets(period, offset.event, offset.lightState.relayOn, offset.dayOffsets);
                    } else {
                        request.setRelay2Offset(period, offset.event, offset.lightState.relayOn, offset.offsetMinutes);
                    }
                    break;
                case 3:
                    request.setRelay3Ignored(ignoreWhenClosed);
                    if (daily) {
                        request.setRelay3DailyOffsets(period, offset.event, offset.lightState.relayOn, offset.dayOffsets);
                    } else {
                        request.setRelay3Offset(period, offset.event, offset.lightState.relayOn, offset.offsetMinutes);
                    }
                    break;
            }
        }
        return request;
    }

    @Override
    public boolean hasUnsavedChanges() {
        // Any difference between the current fingerprint and savedState counts as a change,
        // including the case where savedState is still empty.
        return buildSavedState().compareTo(savedState) != 0;
    }

    @Override
    public String sendSchedule() {
        // Validates the offsets and sends nothing itself; it returns one message from the
        // renderer, or null when there is nothing to report.
        ScheduleItemsRenderer renderer = new ScheduleItemsRenderer();
        Map<String, Object> scheduleDetails = new HashMap<String, Object>();
        scheduleDetails.put("Schedule_Items", offsets);
        Map<String, String> renderInfo = renderer.validate(getActivity(), scheduleDetails);
        if (renderInfo != null && renderInfo.size() != 0) {
            Object[] keys = renderInfo.keySet().toArray();
            // Only one message is returned: the value under the first key in the map's iteration
            // order.
            return renderInfo.get(keys[0]);
        }
        return null;
    }

    public void setSequenceOffsets(byte period, int[] sequenceOffsets) {
        // Stores the given array itself in place of the period's day offsets, and period must lie
        // within 0 to 3.
        offsets[period].dayOffsets = sequenceOffsets;
        if (scheduleView != null) {
            scheduleView.refresh();
        }
    }

    @Override
    public void onOffsetPicked(int minutes, Bundle args) {
        // PERIOD is the key put into the picker's arguments by onCustomOffsetClicked. It tells which
        // period receives the picked minutes.
        int period = args.getInt("PERIOD");
        offsets[period].offsetMinutes = minutes;
        scheduleView.refresh();
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        // The column order here sets the cursor indexes 0 to 11 that onLoadFinished reads, so both
        // must change together.
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return TableQuery.forTable(EntouchContract.AdvancedLightingScheduleTable.class)
                    .setProjection("Period", "IsRelayOn", "Event", "OffsetDaily", "Offset1", "Offset2", "Offset3",
                            "Offset4", "Offset5", "Offset6", "Offset7", "IgnoreWhenClosed")
                    .where("MiWiMacAddress = ? And RelayPosition = ?",
                            getMiwiAddress(),
                            relayNumber
                    )
                    .orderBy("Period", true)
                    .loader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Loaders can hand back the same cursor again, for example when the fragment is
            // reattached; skipping it keeps unsaved edits.
            if (data == appliedCursor) {
                return;
            }
            appliedCursor = data;
            // A new cursor starts before its first row, so moveToNext visits every row returned
            // for this address and relay.
            while (data.moveToNext()) {
                short period = data.getShort(0);
                Boolean isOn = data.isNull(1) ? null : data.getInt(1) == 1;
                Integer event = data.isNull(2) ? null : data.getInt(2);
                Integer slope = data.isNull(3) ? null : data.getInt(3);

                // The Period column is used directly as an index, so stored periods must be 0 to
                // 3.
                LightingScheduleOffset offset = offsets[period];
                // A null IsRelayOn maps to NotUsed, 1 to TurnOn and any other value to TurnOff.
                offset.lightState = isOn == null ? LightState.NotUsed :
                        isOn ? LightState.TurnOn : LightState.TurnOff;
                // A null OffsetDaily marks a period that uses the seven day offsets. For example,
                // OffsetDaily -30 gives useDayOffsets false and offsetMinutes -30, while null
                // gives true and 0.
                offset.useDayOffsets = slope == null;
                offset.offsetMinutes = slope == null ? 0 : slope;
                offset.event = ShadeAction.fromCode(event);
                // Null day columns become zero offsets.
                offset.dayOffsets[0] = data.isNull(4) ? 0 : data.getInt(4);
                offset.dayOffsets[1] = data.isNull(5) ? 0 : data.getInt(5);
                offset.dayOffsets[2] = data.isNull(6) ? 0 : data.getInt(6);
                offset.dayOffsets[3] = data.isNull(7) ? 0 : data.getInt(7);
                offset.dayOffsets[4] = data.isNull(8) ? 0 : data.getInt(8);
                offset.dayOffsets[5] = data.isNull(9) ? 0 : data.getInt(9);
                offset.dayOffsets[6] = data.isNull(10) ? 0 : data.getInt(10);
                // Read on every row, so the value from the last period row is the one kept.
                ignoreWhenClosed = !data.isNull(11) && data.getShort(11) == 1;
            }

            scheduleView.setAdapter(advancedScheduleProvider);
            ignoreCheckBox.setChecked(ignoreWhenClosed);
            updateVisibility();
            // Taking the fingerprint after all fields are applied makes hasUnsavedChanges false
            // right after a load.
            savedState = buildSavedState();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            relayNumber = arguments.getInt("RELAY_NUMBER", relayNumber);
            advancedSupported = getArguments().getBoolean("ADVANCED_SCHEDULE_SUPPORTED", false);
        }

        if (savedInstanceState != null) {
            // getParcelableArray returns a Parcelable array that cannot be cast to the subtype
            // array, so each element is cast and copied into a new array.
            Parcelable[] parcelables = savedInstanceState.getParcelableArray("Offsets");
            offsets = new LightingScheduleOffset[parcelables.length];
            for (int i = 0; i < parcelables.length; i++) {
                offsets[i] = (LightingScheduleOffset) parcelables[i];
            }
            savedState = savedInstanceState.getString("SavedState");
            ignoreWhenClosed = savedInstanceState.getBoolean("IgnoreWhenClosed");
        } else {
            // Four empty periods stand in until the loader fills them; the loader starts only
            // here, so a restored fragment keeps its edited values instead of reloading.
            offsets = new LightingScheduleOffset[] {
                    new LightingScheduleOffset(),
                    new LightingScheduleOffset(),
                    new LightingScheduleOffset(),
                    new LightingScheduleOffset()
            };
            getLoaderManager().initLoader(0, null, loaderCallbacks);
        }

        // The menu is only used when not shown as a dialog; the dialog has its own buttons
        setHasOptionsMenu(!getShowsDialog());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Shown only when advanced schedules were flagged as supported.
        if (advancedSupported) {
            MenuItem traditionalMode = menu.add("Traditional");
            MenuItemCompat.setShowAsAction(traditionalMode, MenuItem.SHOW_AS_ACTION_ALWAYS);
            traditionalMode.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    ((AdvancedLightingScheduleHost)getActivity()).showTraditionalSchedule();
                    return true;
                }
            });
        }

        MenuItem save = menu.add(R.string.save);
        MenuItemCompat.setShowAsAction(save, MenuItem.SHOW_AS_ACTION_ALWAYS);
        save.setIcon(android.R.drawable.ic_menu_save);
        save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ((AdvancedLightingScheduleHost)getActivity()).onSave();
                // Returning false lets the normal menu handling continue after the host's onSave.
                return false;
            }
        });
    }

    /**
     * Receives edits from the schedule view and writes them straight into offsets; each period
     * argument indexes that array.
     */
    EditAdvancedLightingScheduleView.AdvancedScheduleHandler offsetListener = new EditAdvancedLightingScheduleView.AdvancedScheduleHandler() {
        @Override
        public void onCustomToggled(byte period, boolean isCustom) {
            // The view's custom flag is the inverse of useDayOffsets.
            offsets[period].useDayOffsets = !isCustom;
        }

        @Override
        public void onCustomOffsetClicked(byte period) {
            LightingScheduleOffset offset = offsets[period];
            Bundle args = new Bundle();
            args.putInt("Offset", offset.offsetMinutes);
            // The tag and PERIOD go to the picker; onOffsetPicked later reads PERIOD back to find
            // the period to update.
            args.putString("Receiver", getTag());
            args.putInt("PERIOD", period);
            OffsetPickerFragment offsetPickerFragment = new OffsetPickerFragment();
            offsetPickerFragment.setArguments(args);
            offsetPickerFragment.show(getFragmentManager(), "");
        }

        @Override
        public void onDefaultOffsetClicked(byte period) {
            AdvancedLightingScheduleHost scheduleHost = (AdvancedLightingScheduleHost)getActivity();
            LightingScheduleOffset offset = offsets[period];
            // Passes the period's current light state, event and day-offset array to the host
            // together with its period number.
            scheduleHost.applyOffset(offset.lightState, offset.event, offset.dayOffsets, period);
        }

        @Override
        public void onEventSelected(byte period, ShadeAction event) {
            offsets[period].event = event;
            // Changing an event can add or remove the last sunrise or sunset event, which decides
            // whether the ignore option is visible.
            updateVisibility();
        }

        @Override
        public void onLightStateSelected(byte period, LightState lightState) {
            offsets[period].lightState = lightState;
        }
    };

    /**
     * Read-only view of offsets for the schedule view, which calls it once its adapter is set and
     * again on refresh.
     */
    EditAdvancedLightingScheduleView.AdvancedScheduleProvider advancedScheduleProvider = new EditAdvancedLightingScheduleView.AdvancedScheduleProvider() {
        @Override
        public int getOffsetHours(byte period) {
            // Hours and minutes are shown without sign, and isOffsetBefore carries the direction. For
            // example, -90 gives 1 hour, 30 minutes, before; 90 gives the same digits, after.
            return Math.abs(offsets[period].offsetMinutes)  / 60;
        }

        @Override
        public int getOffsetMinutes(byte period) {
            // Taking the absolute value first keeps the result non-negative; Java's remainder
            // keeps the sign, so -90 % 60 would give -30, while abs(-90) % 60 gives 30.
            return Math.abs(offsets[period].offsetMinutes) % 60;
        }

        @Override
        public boolean isCustom(byte period) {
            // This is the inverse of useDayOffsets, mirroring onCustomToggled.
            return !offsets[period].useDayOffsets;
        }

        @Override
        public boolean isOffsetBefore(byte period) {
            // A zero offset counts as after, not before.
            return offsets[period].offsetMinutes < 0;
        }

        @Override
        public ShadeAction getEvent(byte period) {
            return offsets[period].event;
        }

        @Override
        public LightState getLightState(byte period) {
            return offsets[period].lightState;
        }
    };
}
