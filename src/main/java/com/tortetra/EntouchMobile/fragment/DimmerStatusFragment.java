/*
 * Shows a dimmer's current light level, keypad lock state and schedule state, each as text plus an
 * icon where applicable. Values are pulled from the hosting activity through DimmerStatusSource
 * each time updateViews runs, not held by the fragment. onCreateView caches the widgets and
 * onViewCreated fills them once; the activity can call updateViews again whenever its data
 * changes, but only after the views exist.
 */
package com.tortetra.EntouchMobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetra.mobile.R;

import java.util.Locale;

import model.KeypadLock;
import model.ProgramPeriod;

public class DimmerStatusFragment extends Fragment {
    public interface DimmerStatusSource {
        ProgramPeriod getScheduleState();
        Integer getLevel();
        KeypadLock getLockState();
    }

    /**
     * Only Unlocked gets the open-lock icon; every other lock value shows as locked.
     */
    private static int lockIconFor(KeypadLock lock) {
        switch (lock) {
            case Unlocked:
                return R.drawable.ic_unlock;
            default:
                return R.drawable.ic_lock;
        }
    }

    private static String lockLabelFor(KeypadLock lock) {
        switch (lock) {
            case Unlocked:
                return "Unlocked";
            default:
                return "Locked";
        }
    }

    /**
     * Only Overridden gets the override icon; every other period shows as on schedule.
     */
    private static int scheduleIconFor(ProgramPeriod schedule) {
        switch (schedule) {
            case Overridden:
                return R.drawable.ic_override;
            default:
                return R.drawable.ic_on_schedule;
        }
    }

    private static String scheduleLabelFor(ProgramPeriod schedule) {
        switch (schedule) {
            case Overridden:
                return "Overridden";
            default:
                return "On Schedule";
        }
    }

    private TextView levelText;
    private TextView lockText;
    private ImageView lockIcon;
    private TextView scheduleText;
    private ImageView scheduleIcon;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateViews();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R.layout.fragment_dimmer_status,
                container,
                false
        );
        levelText = (TextView) view.findViewById(R.id.dimmer_details_txt_current_temp);
        lockText = (TextView) view.findViewById(R.id.dimmer_details_txt_lock_status);
        lockIcon = (ImageView) view.findViewById(R.id.dimmer_details_img_lock_status);
        scheduleText = (TextView) view.findViewById(R.id.dimmer_details_txt_schedule_status);
        scheduleIcon = (ImageView) view.findViewById(R.id.dimmer_details_img_schedule_status);
        return view;
    }

    /**
     * With no attached activity every value stays null, which clears the lock and schedule rows
     * and shows the level as zero.
     */
    public void updateViews() {
        DimmerStatusSource source = (DimmerStatusSource) getActivity();

        Integer level = null;
        KeypadLock lockState = null;
        ProgramPeriod scheduleState = null;
        if (source != null) {
            level = source.getLevel();
            lockState = source.getLockState();
            scheduleState = source.getScheduleState();
        }

        // The doubled percent sign prints a literal one, so a level of 75 reads "75 %".
        levelText.setText(String.format(Locale.US, "%d %%",
                level != null ? level : 0));

        if (lockState != null) {
            lockIcon.setImageResource(lockIconFor(lockState));
            lockText.setText(lockLabelFor(lockState));
        } else {
            // Clearing both icon and label leaves no stale state when the source has nothing to
            // report.
            lockIcon.setImageDrawable(null);
            lockText.setText("");
        }

        if (scheduleState != null) {
            scheduleIcon.setImageResource(scheduleIconFor(scheduleState));
            scheduleText.setText(scheduleLabelFor(scheduleState));
        } else {
            scheduleIcon.setImageDrawable(null);
            scheduleText.setText("");
        }
    }
}
