/*
 * Shows a 4-by-7 grid of dimmer schedule entries, rows being periods and columns days of the week,
 * and reports a tapped cell to the hosting activity, which must implement DimmerScheduleHost.
 * updateSchedule copies the host's entries into the schedule array by period and day. Then, if the
 * view exists, it paints each cell's background level, time and light level. onViewCreated calls
 * it, so the grid is filled as soon as the table is inflated.
 */
package app.dimmer2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortetra.EntouchMobile.entity.DimmerScheduleEntity;
import com.tortetra.EntouchMobile.ui.TableLayoutWithSeparator;
import com.tortetra.mobile.R;
import app.common.TimeFormatter;

import java.lang.reflect.Array;
import java.util.Locale;

public class DimmerScheduleFragment extends Fragment {
    /**
     * Indexed [period][dayOfWeek], matching y then x in the grid; a slot stays null until the host
     * supplies an entry for it.
     */
    private DimmerScheduleEntity[][] schedule;

    public DimmerScheduleFragment() {
        // Array.newInstance with two lengths builds the 4x7 array, and its elements start null.
        schedule = (DimmerScheduleEntity[][]) Array.newInstance(DimmerScheduleEntity.class, 4, 7);
    }

    /**
     * x is the day column and y the period row, so the lookup swaps them into [y][x].
     */
    private void onCellClicked(int x, int y) {
        DimmerScheduleHost activity = (DimmerScheduleHost)getActivity();
        activity.onScheduleSelected(schedule[y][x]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_dimmer_schedule, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dimmer_schedule, container, false);
        ViewGroup table = (ViewGroup)view.findViewById(R.id.tbl_schedule);
        for (int y = 0; y < 4; ++y) {
            // The first table row is the header
            ViewGroup row = (ViewGroup)table.getChildAt(y + 1);
            for (int x = 0; x < 7; ++x) {
                final int cellX = x;
                final int cellY = y;
                // The loop variables are copied into finals so each listener keeps its own cell
                // coordinates.
                row.getChildAt(x).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCellClicked(cellX, cellY);
                    }
                });
            }
        }

        return view;
    }

    public void updateSchedule() {
        DimmerScheduleHost activity = (DimmerScheduleHost)getActivity();
        if (activity == null) {
            return;
        }

        // A later entry for the same slot overwrites an earlier one. The data is stored even when
        // no view exists yet, so onViewCreated still shows it.
        for (DimmerScheduleEntity schedule : activity.getSchedules()) {
            this.schedule[schedule.period][schedule.dayOfWeek] = schedule;
        }

        View v = getView();
        if (v == null){
            return;
        }

        ViewGroup table = (TableLayoutWithSeparator)v.findViewById(R.id.tbl_schedule);
        for (int y = 0; y < 4; ++y) {
            ViewGroup row = (ViewGroup)table.getChildAt(y + 1);
            for (int x = 0; x < 7; ++x) {
                View cell = row.getChildAt(x);
                TextView txtTime = (TextView)cell.findViewById(R.id.cell_dimmer_time);
                TextView txtLevel = (TextView)cell.findViewById(R.id.cell_dimmer_light_level);

                DimmerScheduleEntity s = schedule[y][x];
                // Skipped entries clear the background level and hide both labels, while the cell
                // still reacts to taps.
                boolean blank = s.skipped;
                Drawable d = cell.getBackground();
                if (blank) {
                    d.setLevel(0);
                    txtTime.setVisibility(View.INVISIBLE);
                    txtLevel.setVisibility(View.INVISIBLE);
                } else {
                    // The cell background's drawable level is set to the light level.
                    d.setLevel(s.lightLevel);
                    txtTime.setVisibility(View.VISIBLE);
                    txtLevel.setVisibility(View.VISIBLE);
                    // Text turns black above level 45 and white at or below it: 46 gives black, 45
                    // gives white.
                    txtTime.setTextColor(s.lightLevel > 45 ? Color.BLACK : Color.WHITE);
                    txtLevel.setTextColor(s.lightLevel > 45 ? Color.BLACK : Color.WHITE);
                    txtTime.setText(TimeFormatter.format(s.hour, s.minutes));
                    // Level 60 renders as "Light Level:" with "60%" on the next line; %% prints
                    // the percent sign.
                    txtLevel.setText(String.format(Locale.US, "Light Level:\n%d%%", s.lightLevel));
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateSchedule();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }

        DimmerScheduleHost activity = (DimmerScheduleHost)getActivity();
        // When the fragment is detached the refresh call is skipped, but the item still counts as
        // handled.
        if (activity != null) {
            activity.onRefreshRequested();
        }
        return true;
    }

    public static interface DimmerScheduleHost {
        public void onScheduleSelected(DimmerScheduleEntity entity);
        public DimmerScheduleEntity[] getSchedules();
        public void onRefreshRequested();
    }

}
