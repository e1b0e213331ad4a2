/*
 * Fills a weekly HVAC schedule table in which rows are periods and columns are days. loadSchedule
 * restarts loader 0 with a loader built by ScheduleLoader around this fragment as the
 * CommandListener. The results come back through onCommand, which walks the cursor and fills each
 * cell. A cell shows its start time, heat and cool set points, and in Advanced mode an open/close
 * offset. The options menu can switch the schedule type through a dialog, which stores it on the
 * host and reloads, or it can ask the host to refresh. Cell taps report the day and period to the
 * host.
 */
package app.dimmer2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TableRow;
import android.widget.TextView;

import app.cursor.ScheduleCursor;
import app.listener.CommandListener;
import app.loader.ScheduleLoader;

import com.tortetra.EntouchMobile.ui.TableLayoutWithSeparator;
import com.tortetra.mobile.R;

import app.common.TimeFormatter;

import model.Occupancy;
import model.ScheduleType;
import model.TemperatureUnit;

import java.util.Locale;

public class HvacScheduleFragment extends Fragment implements CommandListener {
    /**
     * This is created in onCreate and must exist before onCreateView calls loadSchedule.
     */
    private ScheduleLoader scheduleLoader;
    private TableLayoutWithSeparator tableLayout;

    private void loadSchedule() {
        final HvacScheduleHost host = (HvacScheduleHost) getActivity();
        if (host == null) return;

        String key = host.getScheduleKey();
        ScheduleType st = host.getScheduleType();

        // restartLoader discards any earlier loader with id 0, so a changed key or schedule type
        // takes effect.
        getLoaderManager().restartLoader(0, null,
                scheduleLoader.createLoader(getActivity(), key, st));
    }

    @Override
    public void onCommand(ScheduleCursor scheduleCursor, CommandListener.Options options) {
        final HvacScheduleHost host = (HvacScheduleHost) getActivity();
        final ScheduleType scheduleType = host.getScheduleType();
        // The separator setting is applied before the null check, so it follows the schedule type
        // even when no data is given.
        tableLayout.setEnableSeparator(scheduleType == ScheduleType.Advanced);
        if (scheduleCursor == null) return;

        TemperatureUnit tunit = host.getScheduleSettings();
        while (scheduleCursor.advance()) {
            final byte period = scheduleCursor.getPeriod();
            final byte dayOfWeek = scheduleCursor.getDayOfTheWeek();

            // Row 0 of the table holds the day headers
            final TableRow row = (TableRow) tableLayout.getChildAt(period + 1);
            final View view = row.getChildAt(dayOfWeek);
            final TextView timeView = (TextView) view.findViewById(R.id.hvac_cell_time);
            final TextView heatToView = (TextView) view.findViewById(R.id.hvac_cell_heat_to);
            final TextView coolToView = (TextView) view.findViewById(R.id.hvac_cell_cool_to);
            final TextView offsetView = (TextView) view.findViewById(R.id.hvac_cell_advanced_offset);

            // Each cell's listener is replaced on every load. It captures that cell's day and
            // period and asks for the activity again at tap time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final HvacScheduleHost dc = (HvacScheduleHost) getActivity();
                    if (dc == null) return;

                    dc.onCellSelected(dayOfWeek, period);
                }
            });

            // A skipped cell is blanked and given background level 0. Unskipped cells use level 2
            // when occupied and level 1 otherwise.
            boolean ds = scheduleCursor.isSkipped();
            if (ds) {
                timeView.setText(null);
                heatToView.setText(null);
                coolToView.setText(null);
                offsetView.setText(null);

                offsetView.setVisibility(scheduleType == ScheduleType.Advanced ? View.VISIBLE : View.GONE);
                view.getBackground().setLevel(0);
            } else {
                Occupancy os = scheduleCursor.getOccupancyStatus();
                view.getBackground().setLevel(
                        os == Occupancy.Occupied
                                ? 2
                                : 1);

                short hr = scheduleCursor.getStartHour();
                short mn = scheduleCursor.getStartMinute();
                short ht = scheduleCursor.getHeatSetPoint();
                short ct = scheduleCursor.getCoolSetPoint();

                timeView.setText(TimeFormatter.format(hr, mn));
                // The heat and cool values go through the host's unit setting before being put
                // into the string resources.
                heatToView.setText(
                        getString(R.string.hvac_schedule_heat_set,
                                TemperatureUnit.F.convertAndFormat(tunit, ht)));
                coolToView.setText(
                        getString(R.string.hvac_schedule_cool_set,
                                TemperatureUnit.F.convertAndFormat(tunit, ct)));

                if (scheduleType == ScheduleType.Advanced) {
                    Integer ofs = scheduleCursor.getOffset();
                    offsetView.setVisibility(View.VISIBLE);

                    StringBuilder txt = new StringBuilder();
                    txt.append(scheduleCursor.getOccupancyStatus() == Occupancy.Occupied
                            ? "open"
                            : "close");
                    // A null or zero offset shows only "open" or "close". An offset of -90 adds
                    // "\n-1 hr 30 min", 120 adds "\n+2 hr", and 45 adds "\n+ 45 min".
                    if (ofs != null && ofs != 0) {
                        txt.append(ofs < 0 ? "\n-" : "\n+");
                        if (Math.abs(ofs) > 59) {
                            txt.append(
                                    String.format(Locale.US, "%d hr", Math.abs(ofs) / 60));
                        }

                        if (Math.abs(ofs) % 60 != 0) {
                            txt.append(
                                    String.format(Locale.US, " %d min", Math.abs(ofs) % 60));
                        }
                    }

                    offsetView.setText(txt.toString());
                } else {
                    offsetView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        // The loader wrapper takes this fragment as the listener that receives results in
        // onCommand.
        scheduleLoader = new ScheduleLoader(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.frg_hvac_schedule, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedBundle) {
        final View view = layoutInflater.inflate(R.layout.fragment_hvac_schedule, viewGroup, false);

        tableLayout = (TableLayoutWithSeparator) view.findViewById(R.id.tbl_hvac_schedule);
        setHasOptionsMenu(true);
        // The table reference is set first, because onCommand writes into it as soon as results
        // arrive.
        loadSchedule();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final HvacScheduleHost host = (HvacScheduleHost) getActivity();

        switch (menuItem.getItemId()) {
            case R.id.schedule_advanced_basic:
                new AlertDialog.Builder(getActivity())
                        .setTitle("Schedule Type")
                        .setAdapter(new BaseAdapter() {
                            // The dialog offers exactly these two types, and the one equal to the
                            // host's current type is shown checked.
                            final ScheduleType[] scheduleTypes = {ScheduleType.Advanced, ScheduleType.Traditional};

                            @Override
                            public int getCount() {
                                return scheduleTypes.length;
                            }

                            @Override
                            public Object getItem(int i) {
                                return scheduleTypes[i];
                            }

                            @Override
                            public long getItemId(int i) {
                                return scheduleTypes[i].code;
                            }

                            @Override
                            public View getView(int i, View view, ViewGroup viewGroup) {
                                if (view == null) {
                                    view = LayoutInflater.from(getActivity())
                                            .inflate(android.R.layout.simple_list_item_single_choice, viewGroup, false);
                                }

                                final ScheduleType item = (ScheduleType) getItem(i);
                                CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);
                                textView.setText(item.toString());
                                textView.setChecked(item == host.getScheduleType());
                                return view;
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AlertDialog dlgf = (AlertDialog) dialogInterface;
                                // The chosen type is stored on the host before reloading, because
                                // loadSchedule reads the type back from the host.
                                ScheduleType item = (ScheduleType) dlgf.getListView().getItemAtPosition(i);
                                host.setScheduleType(item);
                                loadSchedule();
                            }
                        })
                        .setNegativeButton(R.string.bttn_cancel, null)
                        .show();
                return true;
            case R.id.refresh:
                host.refresh();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final HvacScheduleHost host = (HvacScheduleHost) getActivity();
        // The type switch is shown only when the host reports Advanced as available.
        menu.findItem(R.id.schedule_advanced_basic).setVisible(host.isAdvancedAvailable());
    }

    public interface HvacScheduleHost {
        String getScheduleKey();

        ScheduleType getScheduleType();

        void setScheduleType(ScheduleType scheduleType);

        TemperatureUnit getScheduleSettings();

        boolean isAdvancedAvailable();

        /**
         * The first argument is the day, and the second is the period that was tapped.
         */
        void onCellSelected(byte dayOfTheWeek, byte ordinal);

        void refresh();
    }
}
