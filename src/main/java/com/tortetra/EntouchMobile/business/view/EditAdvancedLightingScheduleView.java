/*
 * Shows an editable list of four lighting schedule events, one row each, in a single ListView that
 * fills this view. Row contents are read from an AdvancedScheduleProvider, and user edits go to an
 * AdvancedScheduleHandler, each keyed by the row position cast to a byte. Every row view is tagged
 * with that byte, and the shared listeners find it by reading the tag of the control's parent.
 * After a light-state change or a custom toggle, that row is rebound in place, because its visible
 * controls and button text depend on those values. setAdapter and refresh rebind all rows.
 */
package com.tortetra.EntouchMobile.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.tortetra.mobile.R;

import lighting.LightState;

import app.adapters.EnumSpinnerAdapter;

import java.util.Locale;

import model.ShadeAction;

public class EditAdvancedLightingScheduleView extends ViewGroup {

    /**
     * Read side for the rows: each method takes the event index, which is the row position 0–3.
     */
    public interface AdvancedScheduleProvider {
        boolean isCustom(byte event);

        int getOffsetHours(byte event);

        LightState getLightState(byte event);

        boolean isOffsetBefore(byte event);

        ShadeAction getEvent(byte event);

        int getOffsetMinutes(byte event);
    }

    /**
     * Receives user edits, each with the row's event index; no callback is made while no handler
     * is set.
     */
    public interface AdvancedScheduleHandler {
        void onCustomToggled(byte event, boolean custom);

        void onLightStateSelected(byte event, LightState state);

        void onCustomOffsetClicked(byte event);

        void onEventSelected(byte event, ShadeAction action);

        void onDefaultOffsetClicked(byte event);
    }

    /**
     * The only child of this view, created in code with the same attrs and style as this view and
     * sized to fill it.
     */
    private ListView listView;

    private AdvancedScheduleProvider provider;

    private AdvancedScheduleHandler handler;

    public EditAdvancedLightingScheduleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditAdvancedLightingScheduleView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        listView = new ListView(context, attrs, style);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The adapter field is already set here, because field initialisers run after super()
        // returns and before the rest of the constructor body; for the same reason getContext()
        // works inside the adapter.
        listView.setAdapter(adapter);
    }

    /**
     * Forwards a selection only when it differs from the last one recorded on the spinner,
     * so the initial selection after binding is ignored.
     */
    private abstract static class SelectionChangeListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> root, View itemView, int position, long id) {
            // The tag holds the last position seen by this spinner. Example: with no tag and
            // position 2, it stores 2 and forwards nothing; a next call with 3 is forwarded, and a
            // further call with 3 is ignored.
            Integer previousSelection = (Integer) root.getTag(R.id.controls_last_state);
            root.setTag(R.id.controls_last_state, position);

            if (previousSelection != null && previousSelection != position) {
                onItemChosen(root, itemView, position, id);
            }
        }

        /**
         * Called only when the selection really changes, with the same arguments onItemSelected
         * received.
         */
        abstract void onItemChosen(AdapterView<?> root, View itemView, int position, long id);

        @Override
        public void onNothingSelected(AdapterView<?> root) {
        }
    }

    /**
     * Binds rows straight from the provider; rows are addressed by position, not by item or id.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        // Both spinner adapters are built once and shared by every row, so all rows list the same
        // ShadeAction and LightState values.
        private SpinnerAdapter eventAdapter = new EnumSpinnerAdapter<>(getContext(), ShadeAction.class);
        private SpinnerAdapter lightStateAdapter = new EnumSpinnerAdapter<>(getContext(), LightState.class);

        @Override
        public int getCount() {
            // Zero rows without a provider, so getView, which calls the provider without a null
            // check, runs only once one is set.
            return provider != null ? 4 : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.row_advanced_lighting_schedule, parent, false);
            }

            // The listeners read this tag back through getParent(), so the controls must be direct
            // children of the row root.
            convertView.setTag((byte) position);

            Spinner lightingStateView = (Spinner) convertView.findViewById(R.id.row_advanced_schedule_light_state_spinner);
            CompoundButton defaultCustomToggle = (CompoundButton) convertView.findViewById(R.id.row_advanced_schedule_default_custom_toggle);
            Spinner scheduleEventView = (Spinner) convertView.findViewById(R.id.row_advanced_schedule_event_spinner);
            Button editCustomOffsetsButton = (Button) convertView.findViewById(R.id.row_advanced_schedule_custom_offsets_button);

            scheduleEventView.setAdapter(eventAdapter);
            lightingStateView.setAdapter(lightStateAdapter);

            // The listeners are shared instances and tell rows apart only through the parent tag
            // set above.
            lightingStateView.setOnItemSelectedListener(lightStateListener);
            scheduleEventView.setOnItemSelectedListener(eventListener);
            defaultCustomToggle.setOnCheckedChangeListener(toggleListener);
            editCustomOffsetsButton.setOnClickListener(customOffsetsListener);

            LightState lightState = provider.getLightState((byte) position);
            boolean customTiming = provider.isCustom((byte) position);

            // NotUsed hides the event spinner, toggle and offsets button but keeps their space
            // (INVISIBLE); the light-state spinner stays visible so the state can be changed
            // again.
            if (lightState == LightState.NotUsed) {
                editCustomOffsetsButton.setVisibility(View.INVISIBLE);
                defaultCustomToggle.setVisibility(View.INVISIBLE);
                scheduleEventView.setVisibility(View.INVISIBLE);
            } else {
                scheduleEventView.setVisibility(View.VISIBLE);
                defaultCustomToggle.setVisibility(View.VISIBLE);
                editCustomOffsetsButton.setVisibility(View.VISIBLE);
                String buttonText;
                // Custom timing shows the stored offset, e.g. 1 hour, 30 minutes, before gives "1
                // hr 30 min Before"; otherwise the button shows a fixed label.
                if (customTiming) {
                    buttonText = new StringBuilder()
                            .append(String.format(Locale.US, "%d hr", provider.getOffsetHours((byte) position)))
                            .append(String.format(Locale.US, " %d min", provider.getOffsetMinutes((byte) position)))
                            .append(provider.isOffsetBefore((byte) position) ? " Before" : " After")
                            .toString();
                } else {
                    buttonText = "Edit Custom Offsets";
                }
                editCustomOffsetsButton.setText(buttonText);
            }
            // Set even for NotUsed rows, so the hidden toggle still matches the provider.
            defaultCustomToggle.setChecked(customTiming);
            // Selections are set without animation; any resulting onItemSelected passes through
            // the SelectionChangeListener filter.
            selectValue(lightingStateView, provider.getLightState((byte) position));
            selectValue(scheduleEventView, provider.getEvent((byte) position));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    };

    /**
     * After the handler stores the new light state, the row is rebound, because the visibility of
     * its other controls depends on it.
     */
    private AdapterView.OnItemSelectedListener lightStateListener = new SelectionChangeListener() {

        @Override
        void onItemChosen(final AdapterView<?> root, View itemView, int position, long id) {
            if (handler != null) {
                byte event = (byte)((ViewGroup) root.getParent()).getTag();
                handler.onLightStateSelected(event, (LightState) root.getItemAtPosition(position));
                refreshRow(event);
            }
        }
    };

    /**
     * An event change does not alter the row's layout, so no rebind follows.
     */
    private AdapterView.OnItemSelectedListener eventListener = new SelectionChangeListener() {
        @Override
        void onItemChosen(AdapterView<?> root, View itemView, int position, long id) {
            if (handler != null) {
                View parentView = (View) root.getParent();
                handler.onEventSelected((byte) parentView.getTag(), (ShadeAction) root.getItemAtPosition(position));
            }
        }
    };

    /**
     * Rebinds after the handler call so the offsets button switches between the stored offset and
     * the fixed label.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (handler != null) {
                byte event = (byte) ((ViewGroup) compoundButton.getParent()).getTag();
                handler.onCustomToggled(event, isChecked);
                refreshRow(event);
            }
        }
    };

    /**
     * Which callback runs depends on the provider's current custom flag for this event, not on the
     * toggle shown on screen.
     */
    private OnClickListener customOffsetsListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (handler != null) {
                byte event = (byte) ((ViewGroup) view.getParent()).getTag();
                if(provider.isCustom(event)) {
                    handler.onCustomOffsetClicked(event);
                } else {
                    handler.onDefaultOffsetClicked(event);
                }
            }
        }
    };

    /**
     * Replaces the data source and rebinds all rows; null empties the list.
     */
    public void setAdapter(AdvancedScheduleProvider provider) {
        this.provider = provider;
        refresh();
    }

    /**
     * Rebinds one row in place by passing its existing view to getView as convertView. Rows off
     * screen are skipped, since they are bound when scrolled into view. Example: with first
     * visible position 1 and position 3, child index 2 is used.
     */
    private void refreshRow(int position) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (position >= first && position <= last) {
            View row = listView.getChildAt(position - first);
            ViewGroup parent = (ViewGroup) row.getParent();
            listView.getAdapter().getView(position, row, parent);
        }
    }

    public void setHandler(AdvancedScheduleHandler handler) {
        this.handler = handler;
    }

    /**
     * Makes the list call getView again for the rows it shows.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The list fills this view exactly, from its top-left corner to its full width and height.
        listView.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view takes its own size from the specs, and the list is measured with the same
        // specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        listView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Selects, without animation, the first adapter item identical (==) to value; enum constants
     * match this way. If no item matches, position 0 is selected.
     */
    private <X> void selectValue(Spinner spinnerView, X value) {
        Adapter adapter = spinnerView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == value) {
                spinnerView.setSelection(i, false);
                return;
            }
        }
        spinnerView.setSelection(0, false);
    }
}
