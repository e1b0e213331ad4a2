package com.tortetra.EntouchMobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.tortetra.mobile.R;

import app.common.DayOfWeek;

import java.util.LinkedList;
import java.util.List;

/**
 * Provides a row of toggle buttons for selecting days of the week.
 */
public class DayListView extends LinearLayout {

    /**
     * Constructs a new instance.
     *
     * @param ctx The Context to use.
     * @param attrs The AttributeSet to use.
     */
    public DayListView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        initButtons(ctx, attrs, 0);
    }

    /**
     *  Initializes subordinate controls.
     *
     * @param ctx The Context to use.
     * @param attrs The AttributeSet to use.
     * @param style The style id to use.
     */
    private void initButtons(Context ctx, AttributeSet attrs, int style) {
        setOrientation(HORIZONTAL);

        // The label order Sunday to Saturday fixes each child index; getSelectedDays and
        // setSelectedDay read buttons by that position.
        int[] labels = new int[]{
                R.string.frg_hvac_schedule_header_sun,
                R.string.frg_hvac_schedule_header_mon,
                R.string.frg_hvac_schedule_header_tue,
                R.string.frg_hvac_schedule_header_wed,
                R.string.frg_hvac_schedule_header_thu,
                R.string.frg_hvac_schedule_header_fri,
                R.string.frg_hvac_schedule_header_sat
        };
        // There must be one entry per label. The ends get left and right cell styles so the row
        // draws as one rounded strip.
        int[] styles = new int[] {
                R.attr.left_cell_style,
                R.attr.center_cell_style,
                R.attr.center_cell_style,
                R.attr.center_cell_style,
                R.attr.center_cell_style,
                R.attr.center_cell_style,
                R.attr.right_cell_style
        };
        // This counter indexes styles in step with labels; it is not a layout weight.
        int weight = 0;
        // One LayoutParams instance is shared by all seven buttons; a weight of 1 each splits the
        // width equally.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        params.weight = 1;

        for (int msg : labels) {
            ToggleButton btn = new ToggleButton(ctx, null, styles[weight]);

            btn.setTextOff(ctx.getString(msg));
            btn.setTextOn(ctx.getString(msg));

            btn.setChecked(false);
            btn.setLayoutParams(params);

            addView(btn);

            weight++;
        }
    }

    /**
     * Gets all days which are currently selected.
     *
     * @return Returns a collection of days.
     */
    public DayOfWeek[] getSelectedDays() {
        List<DayOfWeek> days = new LinkedList<DayOfWeek>();

        for (DayOfWeek day : DayOfWeek.values()) {
            // This assumes day.index matches the button's child position from initButtons.
            ToggleButton day_button = (ToggleButton)getChildAt(day.index);

            if (day_button.isChecked()) {
                days.add(day);
            }
        }

        // The result follows DayOfWeek.values() order and is empty when nothing is checked.
        return days.toArray(new DayOfWeek[days.size()]);
    }

    /**
     * Invalidates the child views once inflation has finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int pos = 0; pos < getChildCount(); pos++) {
            getChildAt(pos).invalidate();
        }
    }

    /**
     * Selects a single day.
     *
     * @param day The day to select.
     */
    public void setSelectedDay(DayOfWeek day) {
        for (DayOfWeek x : DayOfWeek.values()) {
            ToggleButton day_button = (ToggleButton)getChildAt(x.index);

            // Passing null leaves every button unchecked, since no day equals null.
            day_button.setChecked(x == day);
        }
    }
}
