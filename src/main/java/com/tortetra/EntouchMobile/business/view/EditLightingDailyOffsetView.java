/*
 * Lists one editable time offset for each day of the week, seven rows in a ListView that the
 * inflated layout provides under android.R.id.list. Each row shows the day, its light state and
 * its event as fixed labels from a LightingOffsetProvider. It also has spinners for hours, minutes
 * and before/after, whose changes go to a LightingOffsetHandler. Rows are tagged with their
 * DayOfWeek, and the shared spinner listeners read that tag from the spinner's parent. The
 * updating flag is raised while a row is bound, and the listeners drop callbacks that arrive while
 * it is set.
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
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortetra.mobile.R;

import app.common.DayOfWeek;
import lighting.LightState;

import app.adapters.OffsetAdapters;

import model.ShadeAction;

public class EditLightingDailyOffsetView extends FrameLayout {

    /**
     * Offsets for each day: hours and minutes as ints, plus a flag for before or after the event.
     */
    public interface LightingOffsetProvider {

        boolean isBefore(DayOfWeek day);

        int getOffsetHours(DayOfWeek day);

        ShadeAction getEvent(DayOfWeek day);

        LightState getLightState(DayOfWeek day);

        int getOffsetMinutes(DayOfWeek day);
    }

    public interface LightingOffsetHandler {

        void onMinuteOffsetChanged(DayOfWeek day, int offset);

        void onHourOffsetChanged(DayOfWeek day, int offset);

        void onBeforeChanged(DayOfWeek day, boolean newState);
    }

    private LightingOffsetProvider provider;

    private LightingOffsetHandler handler;

    // set while a row is being bound so spinner callbacks are ignored
    private boolean updating;

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Seven rows when a provider is set and none otherwise, so getView may call the
            // provider without a null check.
            return provider != null ? 7 : 0;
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
                        .inflate(R.layout.row_advanced_lighting_offset, parent, false);
            }

            // Raised before any spinner is touched and lowered only after all three selections are
            // set.
            updating = true;

            // The position maps to a day through DayOfWeek.fromPosition; that day is the tag the
            // listeners read back.
            DayOfWeek day = DayOfWeek.fromPosition(position);
            convertView.setTag(day);

            Spinner hourView = (Spinner) convertView.findViewById(R.id.row_advanced_lighting_offset_hour_spinner);
            Spinner minuteView = (Spinner) convertView.findViewById(R.id.row_advanced_lighting_offset_minute_spinner);
            Spinner beforeAfterView = (Spinner) convertView.findViewById(R.id.row_advanced_lighting_offset_before_after_spinner);
            // New spinner adapters are created on every bind, recycled rows included.
            hourView.setAdapter(new OffsetAdapters.HourAdapter(getContext()));
            minuteView.setAdapter(new OffsetAdapters.MinuteAdapter(getContext()));
            beforeAfterView.setAdapter(new OffsetAdapters.BeforeAfterAdapter(getContext()));

            hourView.setOnItemSelectedListener(hourListener);
            minuteView.setOnItemSelectedListener(minuteListener);
            beforeAfterView.setOnItemSelectedListener(beforeAfterListener);

            TextView dayLabelView = (TextView) convertView.findViewById(R.id.row_advanced_lighting_offset_day_label);
            TextView lightingStateView = (TextView) convertView.findViewById(R.id.row_advanced_lighting_offset_light_state_label);
            TextView scheduleEventView = (TextView) convertView.findViewById(R.id.row_advanced_lighting_offset_event_label);

            dayLabelView.setText(day.toString());
            lightingStateView.setText(provider.getLightState(day).toString());
            scheduleEventView.setText(provider.getEvent(day).toString());

            // Offsets are boxed as Short to match the spinner items, which the listeners also cast
            // to short.
            selectValue(hourView, (short) provider.getOffsetHours(day));
            selectValue(minuteView, (short) provider.getOffsetMinutes(day));
            // isBefore is boxed as Boolean for the before/after spinner.
            selectValue(beforeAfterView, provider.isBefore(day));

            updating = false;
            return convertView;
        }
    };

    public EditLightingDailyOffsetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private AdapterView.OnItemSelectedListener hourListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Ignored without a handler or while a row is being bound. The day comes from the tag
            // of the spinner's parent, so the spinner must be a direct child of the row root.
            if (handler != null && !updating) {
                DayOfWeek day = (DayOfWeek) ((ViewGroup) parent.getParent()).getTag();
                handler.onHourOffsetChanged(day, (short) parent.getItemAtPosition(position));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener minuteListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (handler != null && !updating) {
                DayOfWeek day = (DayOfWeek) ((ViewGroup) parent.getParent()).getTag();
                // Works like the hour listener, for the minute spinner.
                handler.onMinuteOffsetChanged(day, (short) parent.getItemAtPosition(position));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener beforeAfterListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (handler != null && !updating) {
                DayOfWeek day = (DayOfWeek) ((ViewGroup) parent.getParent()).getTag();
                // The selected Boolean item is unboxed and passed as the new before flag.
                handler.onBeforeChanged(day, (boolean) parent.getItemAtPosition(position));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a ListView with id android.R.id.list; the adapter is
        // attached only after inflation.
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
    }

    /**
     * Replaces the data source and rebinds the rows; null empties the list.
     */
    public void setAdapter(LightingOffsetProvider provider) {
        this.provider = provider;
        refresh();
    }

    public void setHandler(LightingOffsetHandler handler) {
        this.handler = handler;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects, without animation, the first adapter item identical (==) to value, or position 0 if
     * none is. Boxed Short and Boolean values match only when they are the same instance as the
     * adapter's item.
     */
    private <V> void selectValue(Spinner spinnerView, V value) {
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
