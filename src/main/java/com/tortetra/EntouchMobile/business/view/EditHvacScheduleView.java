/*
 * Shows a table of four HVAC schedule periods below a header row, filled from an
 * HvacScheduleProvider, and reports taps to an HvacScheduleHandler. onFinishInflate wires the
 * inflated children once: header cells become underlined help links, and each cell of rows 1–4 is
 * tagged with its period index 0–3, with cells of known ids also getting a listener. refreshRows
 * then writes each period's set points, occupancy, skip state and time range into those rows,
 * using defaults when no provider is set. The listeners read the index back from the view's tag
 * and do nothing while no handler is set.
 */
package com.tortetra.EntouchMobile.business.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortetra.mobile.R;

import app.common.TimeFormatter;

import app.util.CursorUtils;

import model.Occupancy;
import model.TemperatureUnit;

public class EditHvacScheduleView extends TableLayout {

    /**
     * Period data by index 0–3; start and end times are shorts formatted by TimeFormatter.
     */
    public interface HvacScheduleProvider {

        TemperatureUnit getTemperatureUnit();

        short getEndTime(byte period);

        byte getHeatSetPoint(byte period);

        boolean isSkipped(byte period);

        byte getCoolSetPoint(byte period);

        Occupancy getOccupancy(byte period);

        short getStartTime(byte period);
    }

    /**
     * onHelpClicked receives a topic number chosen from the tapped header cell; the other
     * callbacks receive the period index.
     */
    public interface HvacScheduleHandler {

        void onOccupancyClicked(byte index);

        void onDateClicked(byte index);

        void onSetPointClicked(byte index);

        void onHelpClicked(int help);

        void onSkipChanged(byte index, boolean value);
    }

    private HvacScheduleProvider provider;

    private HvacScheduleHandler handler;

    /**
     * Shared by every date cell; the period index comes from the tag set in onFinishInflate.
     */
    private OnClickListener dateClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (handler != null) {
                byte index = (byte) v.getTag();
                handler.onDateClicked(index);
            }
        }
    };

    private OnClickListener occupancyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (handler != null) {
                byte index = (byte) v.getTag();
                handler.onOccupancyClicked(index);
            }
        }
    };

    private OnClickListener setPointClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (handler != null) {
                byte index = (byte) v.getTag();
                handler.onSetPointClicked(index);
            }
        }
    };

    /**
     * The checkbox is restyled on every change, even without a handler; only the callback needs
     * one.
     */
    private CompoundButton.OnCheckedChangeListener skipToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CursorUtils.updateCheckedStyle(buttonView);
            if (handler != null) {
                byte index = (byte) buttonView.getTag();
                handler.onSkipChanged(index, isChecked);
            }
        }
    };

    private OnClickListener helpClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (handler != null) {
                Integer help = null;
                // Maps header cell ids to topic numbers: time 0, set point 1, occupancy 2, skip 3.
                // Any other id leaves help null, so nothing is sent.
                switch (v.getId()) {
                    case R.id.txt_edit_hvac_schedule_help_time:
                        help = 0;
                        break;
                    case R.id.txt_edit_hvac_schedule_help_set_point:
                        help = 1;
                        break;
                    case R.id.txt_edit_hvac_schedule_help_skip:
                        help = 3;
                        break;
                    case R.id.txt_edit_hvac_schedule_help_occupancy_help:
                        help = 2;
                        break;
                }
                if (help != null)
                    handler.onHelpClicked(help);
            }
        }
    };

    public EditHvacScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshRows() {
        // Without a provider, the unit falls back to F, and every period shows as skipped and
        // vacant, with start and end times of zero.
        final TemperatureUnit unit = this.provider != null ? this.provider.getTemperatureUnit() : TemperatureUnit.F;

        // without a provider, rows show the midpoints of the unit's ranges
        final byte defaultLow = (byte) ((unit.getRangeLimits()[0] + unit.getRangeLimits()[1]) / 2);
        // Heat uses the range limits and cool uses the set-point limits; integer division
        // truncates, so limits of 55 and 90 would give 72.
        final byte defaultHigh = (byte) ((unit.getSetPointLimits()[0] + unit.getSetPointLimits()[1]) / 2);

        // Table rows 1–4 hold periods 0–3 and row 0 is the header, so the layout must have at
        // least five rows.
        for (byte time = 0; time < 4; time++) {
            TableRow row = (TableRow) getChildAt(time + 1);

            boolean skipped = this.provider == null || this.provider.isSkipped(time);
            Occupancy occupancy = this.provider != null ? this.provider.getOccupancy(time) : Occupancy.Vacant;
            byte heat = this.provider != null ? this.provider.getHeatSetPoint(time) : defaultLow;
            byte cool = this.provider != null ? this.provider.getCoolSetPoint(time) : defaultHigh;
            short startDate = this.provider != null ? this.provider.getStartTime(time) : 0;
            short endDate = this.provider != null ? this.provider.getEndTime(time) : 0;

            TextView setPoint = (TextView) row.findViewById(R.id.txt_edit_hvac_schedule_set_point);
            setPoint.setText(TimeFormatter.formatSetPoint(heat, cool));

            TextView occupancyView = (TextView) row.findViewById(R.id.txt_edit_hvac_schedule_occupancy);
            occupancyView.setText(occupancy.toString());

            CheckBox skip = (CheckBox) row.findViewById(R.id.txt_edit_hvac_schedule_skip);
            skip.setChecked(skipped);

            TextView dateView = (TextView) row.findViewById(R.id.txt_edit_hvac_schedule_date);
            dateView.setText(TimeFormatter.format(startDate, endDate));
            // Restyled here as well, because the checked-change listener runs only when setChecked
            // actually changes the state.
            CursorUtils.updateCheckedStyle(skip);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assumes child 0 is the header row and that every header cell is a TextView.
        TableRow headerRow = (TableRow) getChildAt(0);
        for (byte column = 0; column < headerRow.getChildCount(); column++) {
            TextView headerCell = (TextView) headerRow.getChildAt(column);
            // The header text is copied into a SpannableString and underlined over its whole
            // length.
            SpannableString spanString = new SpannableString(headerCell.getText().toString());
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            headerCell.setText(spanString);
            headerCell.setOnClickListener(helpClickListener);
        }
        // Every cell is tagged, with or without a listener, so each one carries its period index.
        for (byte time = 0; time < 4; time++) {
            TableRow row = (TableRow) getChildAt(time + 1);
            for (int i = 0; i < row.getChildCount(); i++) {
                View rowCell = row.getChildAt(i);
                rowCell.setTag(time);

                OnClickListener listener = null;
                switch (rowCell.getId()) {
                    case R.id.txt_edit_hvac_schedule_date:
                        listener = dateClickListener;
                        break;
                    case R.id.txt_edit_hvac_schedule_occupancy:
                        listener = occupancyClickListener;
                        break;
                    case R.id.txt_edit_hvac_schedule_set_point:
                        listener = setPointClickListener;
                        break;
                    // The skip checkbox gets a checked-change listener instead of a click
                    // listener, so listener stays null and the click step below is skipped.
                    case R.id.txt_edit_hvac_schedule_skip:
                        ((CheckBox) rowCell).setOnCheckedChangeListener(skipToggleListener);
                        break;
                }
                if (listener != null)
                    rowCell.setOnClickListener(listener);
            }
        }
    }

    /**
     * Sets the source and redraws all four rows at once; null shows the defaults.
     */
    public void setAdapter(HvacScheduleProvider provider) {
        this.provider = provider;
        refreshRows();
    }

    public void setOnEditHvacHandler(HvacScheduleHandler handler) {
        this.handler = handler;
    }
}
