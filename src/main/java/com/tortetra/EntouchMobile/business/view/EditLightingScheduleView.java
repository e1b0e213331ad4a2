/*
 * Shows four schedule rows for one relay, taken from a LightingScheduleSource, and reports edits
 * to a ScheduleEditListener. After inflation, onFinishInflate finds each of the four rows by id
 * and attaches shared listeners to its time text and its two toggle buttons. refreshRows later
 * copies hours, minutes, state and skip flags from the source into those same rows. Each listener
 * turns the touched view into a row index through rowIndexOf and passes that index along with the
 * source's relay id.
 */
package com.tortetra.EntouchMobile.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortetra.mobile.R;

import app.common.TimeFormatter;
import app.util.CursorUtils;

public class EditLightingScheduleView extends TableLayout {
    public EditLightingScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Supplies the row values. refreshRows does nothing while this is null, and the listeners read
     * its relay id each time they fire.
     */
    private LightingScheduleSource lightingScheduleSource;
    private ScheduleEditListener scheduleEditListener;

    /**
     * One instance serves the time text of all four rows. The row is recovered from the clicked
     * view's parent, so the text view must be a direct child of its row.
     */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (EditLightingScheduleView.this.scheduleEditListener != null) {
                EditLightingScheduleView.this.scheduleEditListener.onTimeClicked(
                        EditLightingScheduleView.this.lightingScheduleSource.getRelayId(),
                        EditLightingScheduleView.this.rowIndexOf(view));
            }
        }
    };

    // Maps a view inside one of the four rows to its row index, or -1 if the row is unknown
    private byte rowIndexOf(View subView) {
        byte rowIdx = -1;

        // Only the direct parent is checked. A view nested one level deeper sees an inner group's
        // id, which matches no case and gives -1.
        ViewGroup rowView = (ViewGroup)subView.getParent();

        int rowId = rowView.getId();

        // For example, a view whose parent has id trw_edit_lighting_row_3 yields 2, the same
        // instance index that refreshRows passes to the source for that row.
        switch (rowId) {
            case R.id.trw_edit_lighting_row_1:
                rowIdx = 0;
                break;

            case R.id.trw_edit_lighting_row_2:
                rowIdx = 1;
                break;

            case R.id.trw_edit_lighting_row_3:
                rowIdx = 2;
                break;

            case R.id.trw_edit_lighting_row_4:
                rowIdx = 3;
                break;
        }

        return rowIdx;
    }

    /**
     * Attached to each row's txt_edit_hvac_schedule_skip button in onFinishInflate. It restyles
     * the button and reports onSkipChanged.
     */
    private CompoundButton.OnCheckedChangeListener stateChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
            // The restyle runs even when no edit listener is set, so the button's look follows
            // every change of its checked value.
            CursorUtils.updateCheckedStyle(cb);

            if (EditLightingScheduleView.this.scheduleEditListener != null) {
                EditLightingScheduleView.this.scheduleEditListener.onSkipChanged(
                        isChecked,
                        EditLightingScheduleView.this.lightingScheduleSource.getRelayId(),
                        EditLightingScheduleView.this.rowIndexOf(cb));
            }
        }
    };

    /**
     * Attached to each row's txt_edit_lighting_schedule_state button in onFinishInflate. It
     * reports onStateChanged with the new checked value.
     */
    private CompoundButton.OnCheckedChangeListener skipChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
            if (EditLightingScheduleView.this.scheduleEditListener != null) {
                EditLightingScheduleView.this.scheduleEditListener.onStateChanged(
                        isChecked,
                        EditLightingScheduleView.this.lightingScheduleSource.getRelayId(),
                        EditLightingScheduleView.this.rowIndexOf(cb));
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Position i in this array is the instance index 0 to 3 that rowIndexOf returns for the
        // same row.
        int[] rowIds = new int[] { R.id.trw_edit_lighting_row_1,
                R.id.trw_edit_lighting_row_2,
                R.id.trw_edit_lighting_row_3,
                R.id.trw_edit_lighting_row_4};


        for (byte i = 0; i < 4; i++)
        {
            int rowId = rowIds[i];
            // Expects the inflated layout to hold all four rows, each with the three child views
            // looked up below.
            ViewGroup rowView = (ViewGroup)findViewById(rowId);

            View currentTextView = rowView.findViewById(R.id.txt_edit_lighting_schedule_time);
            currentTextView.setOnClickListener(this.timeClickListener);

            CompoundButton currentStateButton = (CompoundButton)rowView.findViewById(R.id.txt_edit_lighting_schedule_state);
            currentStateButton.setOnCheckedChangeListener(skipChangedListener);

            currentStateButton = (CompoundButton)rowView.findViewById(R.id.txt_edit_hvac_schedule_skip);
            currentStateButton.setOnCheckedChangeListener(stateChangedListener);
        }
    }

    public void refreshRows() {
        if (this.lightingScheduleSource != null) {

            // Read once per refresh and passed to every getter, so all four rows show the same
            // relay.
            byte relayId = this.lightingScheduleSource.getRelayId();

            int[] rowIds = new int[] { R.id.trw_edit_lighting_row_1,
                    R.id.trw_edit_lighting_row_2,
                    R.id.trw_edit_lighting_row_3,
                    R.id.trw_edit_lighting_row_4};


            for (byte i = 0; i < 4; i++)
            {
                int rowId = rowIds[i];

                short hours = lightingScheduleSource.getHours(relayId, i);

                short minutes = lightingScheduleSource.getMinutes(relayId, i);

                ViewGroup rowView = (ViewGroup)findViewById(rowId);

                TextView currentTextView = (TextView) rowView.findViewById(R.id.txt_edit_lighting_schedule_time);
                currentTextView.setText(TimeFormatter.format(hours, minutes));

                CompoundButton currentStateButton = (CompoundButton)rowView.findViewById(R.id.txt_edit_lighting_schedule_state);
                // setChecked fires the attached listener when the value actually changes, so a
                // refresh can itself call onStateChanged or onSkipChanged on a set edit listener.
                currentStateButton.setChecked(lightingScheduleSource.getState(relayId, i));

                currentStateButton = (CompoundButton)rowView.findViewById(R.id.txt_edit_hvac_schedule_skip);
                currentStateButton.setChecked(lightingScheduleSource.isSkipped(relayId, i));

                // If setChecked changed the skip value, the listener has already restyled the
                // button; this call also covers the case where the value stayed the same.
                CursorUtils.updateCheckedStyle(currentStateButton);
            }
        }
    }

    public void setLightingScheduleAdapter(LightingScheduleSource source) {
        this.lightingScheduleSource = source;
        // Fills the rows immediately from the new source. A null source leaves the rows as they
        // were.
        this.refreshRows();
    }

    /**
     * Replaces any earlier listener. With null, edits are no longer reported.
     */
    public void setOnEditLightScheduleHander(ScheduleEditListener scheduleEditListener) {
        this.scheduleEditListener = scheduleEditListener;
    }

    /**
     * instanceId is the row index 0 to 3 from rowIndexOf, or -1 when the view's parent is not one
     * of the four rows.
     */
    public interface ScheduleEditListener {
        void onTimeClicked(byte relayId, byte instanceId);
        void onSkipChanged(boolean state, byte relayId, byte instanceId);
        void onStateChanged(boolean state, byte relayId, byte instanceId);
    }

    /**
     * Queried with the relay id from getRelayId and a row index 0 to 3. The hours and minutes are
     * shown through TimeFormatter.
     */
    public interface LightingScheduleSource {
        short getHours(byte relayId, byte instanceId);
        short getMinutes(byte relayId, byte instanceId);

        boolean getState(byte relayId, byte instanceId);

        boolean isSkipped(byte relayId, byte instanceId);

        byte getRelayId();
    }
}
