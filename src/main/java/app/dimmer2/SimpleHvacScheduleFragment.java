/*
 * Lets the user mark one occupied span per weekday on a schedule view and pick occupied and vacant
 * cool/heat set points. It then sends the weekly schedule to each row of the zone table. Pressing
 * continue reads each zone's MAC address into a queue and sends one HvacScheduleRequest.Update.
 * Each reply handed to handleResponse sends the next update, and when the queue is empty the
 * hosting ScheduleListener is told. Every update carries the weekly entries built by buildUpdates
 * from the schedule's set points and the two pickers' values, plus the facility temperature scale
 * read when the view is created.
 */
package app.dimmer2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.HvacScheduleRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.ui.HvacScheduleView;
import com.tortetra.EntouchMobile.ui.SimpleHvacSchedule;
import com.tortetra.mobile.R;
import app.util.CursorUtils;
import model.Occupancy;
import model.TemperatureUnit;
import widget.DualSeekBarController;

import java.util.LinkedList;
import java.util.Locale;

public class SimpleHvacScheduleFragment extends ValidatingFragment
{
    public static final String      TAG = "p0.x";
    /**
     * Holds one pair of cool/heat set points and the label that shows them. Clicking the label
     * opens a popup with two sliders, which write back into coolSetPoint and heatSetPoint as they
     * move. buildUpdates reads those fields directly, so whatever the sliders last showed is what
     * gets sent, with no confirm step.
     */
    private static class SetPointPicker implements View.OnClickListener
    {
        private final Context context;
        private int coolSetPoint;
        private int heatSetPoint;
        private TemperatureUnit tempRange;

        /**
         * Recreated on each click; only the latest popup's controller is kept.
         */
        private DualSeekBarController slider;

        public SetPointPicker(TextView label, Context ctx, TemperatureUnit units)
        {
            context = ctx;
            tempRange = units;

            int[] setPointRange = tempRange.getSetPointLimits();
            int[] setRange = tempRange.getRangeLimits();

            // Cool starts at the midpoint of getSetPointLimits and heat at the midpoint of
            // getRangeLimits, using integer division; for example, limits {60, 85} give (60 + 85)
            // / 2 = 72.
            coolSetPoint = (setPointRange[0] + setPointRange[1]) / 2;
            heatSetPoint = (setRange[0] + setRange[1]) / 2;

            label.setOnClickListener(this);
            updateLabel(label);
        }

        private DualSeekBarController.RangeListener createSliderListener(final View dialog, final TextView label)
        {
            return new DualSeekBarController.RangeListener()
            {
                @Override
                public void onRangeChanged(boolean coolSet, int value)
                {
                    // The flag says which slider moved. Both value labels in the popup and the
                    // outer label are refreshed together, so they always show the current pair.
                    if (coolSet)
                        coolSetPoint = value;
                    else
                        heatSetPoint = value;

                    ((TextView)dialog.findViewById(R.id.lbl_cool_set_value))
                            .setText(Integer.toString(coolSetPoint));

                    ((TextView)dialog.findViewById(R.id.lbl_heat_set_value))
                            .setText(Integer.toString(heatSetPoint));

                    updateLabel(label);
                }
            };
        }

        private View.OnTouchListener createOutsideTouchListener(final PopupWindow popup)
        {
            return new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View popupView = popup.getContentView();
                    float x = event.getX();
                    float y = event.getY();

                    // The event coordinates are compared with the content view's left, right, top
                    // and bottom. A touch past any edge dismisses the popup and is consumed; one
                    // inside is passed on to the sliders.
                    boolean consumed = (x < popupView.getLeft() || x > popupView.getRight() || y < popupView.getTop() || y > popupView.getBottom());
                    if (consumed)
                       popup.dismiss();

                    return consumed;
                }
            };
        }

        private void updateLabel(TextView label)
        {
            // Locale.US keeps %d in ASCII digits whatever the device locale.
            label.setText(String.format(Locale.US, "Cool To: %d / Heat To: %d", coolSetPoint, heatSetPoint));
        }

        @Override
        public void onClick(View v)
        {
            TextView label = (TextView)v;

            LayoutInflater inflater = LayoutInflater.from(context);
            View dialog = inflater.inflate(R.layout.dialog_edit_set_point, null);

            SeekBar heatBar = (SeekBar)dialog.findViewById(R.id.skb_heat_set);
            SeekBar coolBar = (SeekBar)dialog.findViewById(R.id.skb_cool_set);

            DualSeekBarController.RangeListener sliderListener = createSliderListener(dialog, label);

            slider = new DualSeekBarController(
                    tempRange,
                    2,
                    coolBar,
                    heatBar);
            slider.setListener(sliderListener);
            // The controller is seeded with the picker's current values, so reopening the popup
            // shows the last choice.
            slider.setRange(-1, -1, -1, -1, coolSetPoint, heatSetPoint);

            // The popup matches the label's width, and the false argument leaves it unfocusable.
            // Outside touches are enabled below so the touch listener can dismiss it.
            PopupWindow popup = new PopupWindow(dialog,
                    label.getWidth(),
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    false);

            dialog.setOnTouchListener(createOutsideTouchListener(popup));
            popup.setOutsideTouchable(true);
            popup.showAsDropDown(v);
        }
    }

    /**
     * Turns a skipped placeholder into a live entry with the given occupancy, the picker's current
     * set points and a start time.
     */
    private static void configureSlot(HvacScheduleRequest.HvacScheduleEntry slot,
                                      Occupancy occu,
                                      SetPointPicker picker,
                                      int hour,
                                      int minute)
    {
        slot.setSkipped(false);
        slot.setOccupancyStatus(occu);
        slot.setCoolSetPoint(picker.coolSetPoint);
        slot.setHeatSetPoint(picker.heatSetPoint);
        slot.setStartHour(hour);
        slot.setStartMinute(minute);
    }

    /**
     * For each day it creates four entries that start skipped and stores all four in the update,
     * so unused slots go out skipped. A first point starts occupancy and a second starts vacancy.
     * fillPrev records that the previous day's last point was 24:00. Example: day 0 with 8:00 and
     * 24:00 gives Occupied 8:00, Vacant 24:00, fillPrev true. Day 1 with 9:00 and 17:00 then gives
     * Vacant 0:00, Occupied 9:00, Vacant 17:00, three entries, the most any day uses. An empty day
     * 1 would give only Vacant 0:00.
     */
    private static void buildUpdates(HvacScheduleRequest.Update update,
                                     HvacScheduleView.SetPoint[][] points,
                                     SetPointPicker occupancy,
                                     SetPointPicker vacancy)
    {
        byte day = 0;
        // A null points array adds no entries at all; a null day counts as having no points.
        int dayLen = (points == null) ? 0 : points.length;
        // Carried across loop iterations and starts false for day 0.
        boolean fillPrev = false;
        for(; day < dayLen; ++day)
        {
            // Build content update package; every entry stays skipped until configured
            HvacScheduleRequest.HvacScheduleEntry[] entries = new HvacScheduleRequest.HvacScheduleEntry[4];
            for (byte i = 0; i < 4; ++i)
            {
                HvacScheduleRequest.HvacScheduleEntry entry = new HvacScheduleRequest.HvacScheduleEntry(day, i);
                entry.setSkipped(true);
                entries[i] = entry;
            }

            int entryCount;
            int dayPointCount;
            HvacScheduleView.SetPoint[] dayPoints = points[day];
            entryCount = 0;
            dayPointCount = (dayPoints == null) ? 0 : dayPoints.length;
            {
                HvacScheduleView.SetPoint curPt = null;
                // Map our SetPoints to schedule entries if available...
                if(dayPointCount > 0)
                {
                    curPt = dayPoints[0];
                    if (fillPrev)
                    {
                        // Occupancy carried over from the previous day simply continues when the first pt is at midnight
                        if (curPt.hour != 0 || curPt.minute != 0)
                        {
                            // Map prev day(s) vacancy filling first update set...
                            HvacScheduleRequest.HvacScheduleEntry curEntry = entries[entryCount++];
                            configureSlot(curEntry, Occupancy.Vacant, vacancy, 0, 0);
                            // Followed by our occupancy
                            curEntry = entries[entryCount++];
                            configureSlot(curEntry, Occupancy.Occupied, occupancy, curPt.hour, curPt.minute);
                        }
                    }
                    else
                    {
                        // Map our first pt to occupancy
                        HvacScheduleRequest.HvacScheduleEntry curEntry = entries[entryCount++];
                        configureSlot(curEntry, Occupancy.Occupied, occupancy, curPt.hour, curPt.minute);
                    }

                    // If we have a second set point, use it to mark our transition to vacancy...
                    if(dayPointCount > 1)
                    {
                        curPt = dayPoints[1];
                        HvacScheduleRequest.HvacScheduleEntry curEntry = entries[entryCount++];
                        configureSlot(curEntry, Occupancy.Vacant, vacancy, curPt.hour, curPt.minute);
                    }

                    // If the last set pt is at midnight, occupancy carries over into the next day...
                    fillPrev = (curPt.hour == 24 && curPt.minute == 0);
                }
                else if(fillPrev)
                {
                    // Previous day ended occupied at midnight, so add the implied vacancy and unset our flag...
                    HvacScheduleRequest.HvacScheduleEntry curEntry = entries[entryCount++];
                    configureSlot(curEntry, Occupancy.Vacant, vacancy, 0, 0);
                    fillPrev = false;
                }
            }

            byte i = 0;
            // All four entries, skipped or not, are set on the update for this day.
            for (; i < 4; ++i)
                update.setEntry(entries[i]);
        }
    }

    private Button          continueButton;
    private SimpleHvacSchedule schedule;
    private TextView        occupiedValue;
    private TextView        vacantValue;
    private SetPointPicker occupiedPicker;
    private SetPointPicker vacantPicker;
    private TemperatureUnit tempScale;

    /**
     * Queue of zone MAC addresses still to update; loadMacAddresses fills it and each
     * sendNextUpdate takes one.
     */
    private LinkedList<String> pendingMacAddresses;

    public interface ScheduleListener
    {
        void onNoPendingUpdates();
    }

    // Loads our MAC addresses and begins updates...
    private void loadMacAddresses()
    {
        String[] projection = {"MiWiMacAddress"};
        Cursor c = null;
        try
        {
            c = TableQuery.forTable(EntouchContract.ZoneTable.class)
                          .setProjection(projection)
                          .query(getActivity());
            pendingMacAddresses = new LinkedList<>();
            // push adds at the head and pop takes from the head, so zones are updated in the
            // reverse of cursor order.
            while(c.moveToNext())
                pendingMacAddresses.push(c.getString(0));
        }
        finally
        {
            CursorUtils.close(c);
        }

        // Sends only the first update; each later one is sent when a reply reaches handleResponse.
        sendNextUpdate();
    }

    private boolean sendNextUpdate()
    {
        // false tells handleResponse that every queued zone has been sent.
        if (pendingMacAddresses.isEmpty())
            return false;

        HvacScheduleRequest.Update update = new HvacScheduleRequest.Update(pendingMacAddresses.pop());
        // The schedule is read again for each zone, so edits made while updates are in progress
        // reach later zones.
        HvacScheduleView.SetPoint[][] points = new HvacScheduleView.SetPoint[7][];
        for (int day = 0; day < 7; ++day)
            points[day] = schedule.getSetPoints(day);
        buildUpdates(update, points, occupiedPicker, vacantPicker);
        update.setTemperature(tempScale);
        ((EntouchActivity)getActivity()).sendRequest(update);

        return true;
    }

    private HvacScheduleView.OnDaySelectedListener daySelectionListener =
            new HvacScheduleView.OnDaySelectedListener()
            {
                // Taps are ignored; long-press is the only edit gesture.
                @Override public void onTimeSelected(int day, int hour, int minute) { }
                @Override public void onTimeLongPressed(int day, int hour, int minute)
                {
                    if ((hour < 0) || (hour == 0 && minute < 0)) //check for invalid time
                        return;

                    // Adding always stores two points, so a day holds at most one span. A press
                    // inside it offers removal; a press outside offers adding only while the day
                    // has fewer than two points.
                    final HvacScheduleView.SetPoint[] dayPts = schedule.getSetPoints(day);
                    final boolean timeSpanActive = schedule.isActiveAt(day, hour, minute);
                    if (dayPts.length >= 2 && !timeSpanActive) //don't allow user to select more than two ranges on a day
                        return;

                    showEditDialog(timeSpanActive, day, hour, minute);
                }
            };

    private void showEditDialog(final boolean timeSpanActive, final int day, final int hour, final int minute) {
        // One dialog serves both actions; the title, message and button ids all switch on
        // timeSpanActive.
        int dialogTitleId = timeSpanActive ? R.string.frg_simple_hvac_remove_title : R.string.frg_simple_hvac_add_title;
        int dialogMessageId = timeSpanActive ? R.string.frg_simple_hvac_remove_message : R.string.frg_simple_hvac_add_message;
        int positiveTextId = timeSpanActive ? R.string.bttn_remove : R.string.bttn_add;

        new AlertDialog.Builder(getActivity())
                .setTitle(String.format(getString(dialogTitleId), schedule.getDayName(day)))
                .setMessage(dialogMessageId)
                .setPositiveButton(positiveTextId,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (timeSpanActive) {
                                    // Removal clears the whole day, not just the pressed span.
                                    schedule.clearDay(day);
                                } else {
                                    // A new span runs from the pressed time to 24:00, which makes
                                    // buildUpdates carry occupancy into the next day.
                                    HvacScheduleView.SetPoint[] pts = new HvacScheduleView.SetPoint[2];

                                    HvacScheduleView.SetPoint startTime = new HvacScheduleView.SetPoint();
                                    startTime.hour = (byte) hour;
                                    startTime.minute = (byte) minute;
                                    pts[0] = startTime;

                                    HvacScheduleView.SetPoint endTime = new HvacScheduleView.SetPoint();
                                    endTime.hour = (byte) 24;
                                    endTime.minute = (byte) 0;
                                    pts[1] = endTime;

                                    schedule.setSetPoints(day, pts);
                                }
                            }
                        })
                .setNegativeButton(R.string.bttn_cancel, null)
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_simple_hvac_schedule, container, false);

        // The scale must be read before the pickers are built, because their starting values come
        // from its limits.
        Cursor c = null;
        try
        {
            c = TableQuery.forTable(EntouchContract.FacilityTable.class).setProjection("TempScale").query(getActivity());
            // Without a facility row the scale is read as a null code, which gives Fahrenheit.
            tempScale = TemperatureUnit.fromCode(c.moveToFirst() ? (byte)c.getShort(0) : null);
        }
        finally { CursorUtils.close(c); }

        continueButton = (Button) v.findViewById(R.id.bttn_continue);
        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts the chain of zone updates; pressing again replaces the queue with a fresh
                // list from the table.
                loadMacAddresses();
            }
        });

        schedule = (SimpleHvacSchedule) v.findViewById(R.id.schedule);
        schedule.setOnDaySelected(daySelectionListener);

        // Bind our set point labels
        occupiedValue = (TextView) v.findViewById(R.id.spn_occupied_value);
        vacantValue = (TextView) v.findViewById(R.id.spn_vacant_value);

        occupiedPicker = new SetPointPicker(occupiedValue, getActivity(), tempScale);
        vacantPicker = new SetPointPicker(vacantValue, getActivity(), tempScale);

        return (v);
    }

    @Override
    public void handleResponse(iRequest req, iResponse resp)
    {
        // The activity must implement ScheduleListener or the cast fails. Every reply, whatever
        // its type, advances the queue.
        ScheduleListener listener = (ScheduleListener)getActivity();
        if(listener == null)
            return;

        if (sendNextUpdate() == false)
            listener.onNoPendingUpdates();
    }
}
