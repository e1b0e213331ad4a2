/*
 * Drives the lighting schedule, relay, alert and sensor graph screens under Robolectric, using the
 * fixtures and view helpers imported from LightingJobsTest and TestHost's settle and await to run
 * pending work between steps. The editor tests share openEditorAndExpectTheHasherStop, which taps
 * a grid cell and then expects the load's background step to fail before the editor fragment is
 * read. Each test builds its own screen from the fixture and checks only what that screen shows or
 * sends.
 */
package com.tortetra.EntouchMobile;

import static com.tortetra.EntouchMobile.LightingJobsTest.addWarehouseController;
import static com.tortetra.EntouchMobile.LightingJobsTest.cell;
import static com.tortetra.EntouchMobile.LightingJobsTest.lightLoads;
import static com.tortetra.EntouchMobile.LightingJobsTest.lightingSchedule;
import static com.tortetra.EntouchMobile.LightingJobsTest.openSchedule;
import static com.tortetra.EntouchMobile.LightingJobsTest.list;
import static com.tortetra.EntouchMobile.LightingJobsTest.rows;
import static com.tortetra.EntouchMobile.LightingJobsTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetra.EntouchMobile.activity.LightLoadActivity;
import com.tortetra.EntouchMobile.activity.LightingScheduleActivity;
import com.tortetra.EntouchMobile.activity.RcLogGraphActivity;
import com.tortetra.EntouchMobile.activity.SensorLogGraphActivity;
import com.tortetra.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.NoSuchAlgorithmException;

import app.dimmer2.AlertListFragment;
import app.dimmer2.LightingDailyOffsetFragment;
import lighting.LightState;
import model.ShadeAction;

/** The rules the lighting and sensor screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LightingRulesTest
{
    // ---- lighting schedule editors ----

    /** A tap on a cell opens the relay's editor; it stops when its load is fingerprinted with widget.Hasher. */
    static View openEditorAndExpectTheHasherStop(LightingScheduleActivity activity, int relay) throws Exception
    {
        // The cell at row 1, column 0 of the given relay is the one whose periods the basic editor
        // test reads back as Monday's.
        cell(activity, relay, 1, 0).performClick();
        // The condition is never met, so this call can only end by throwing; the assertion
        // requires a RuntimeException, and the next line checks that its cause is
        // NoSuchAlgorithmException.
        Throwable stop = assertThrows(RuntimeException.class, () -> TestHost.await(() -> false));
        assertTrue(String.valueOf(stop), stop.getCause() instanceof NoSuchAlgorithmException);
        // Runs the work left after the failure so the fragment tagged "EditFragment" is attached
        // before its view is read.
        TestHost.settle();
        return activity.getSupportFragmentManager().findFragmentByTag("EditFragment").getView();
    }

    /**
     * Renders one of the four period rows as "time on|off", with " skipped" appended when the skip
     * box is checked, for example "12:00 AM off skipped"; a row outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    static String period(View editor, int row)
    {
        ViewGroup period = (ViewGroup) editor.findViewById(new int[] {R.id.trw_edit_lighting_row_1, R.id.trw_edit_lighting_row_2,
            R.id.trw_edit_lighting_row_3, R.id.trw_edit_lighting_row_4}[row]);
        return ((TextView) period.findViewById(R.id.txt_edit_lighting_schedule_time)).getText()
            + (((CompoundButton) period.findViewById(R.id.txt_edit_lighting_schedule_state)).isChecked() ? " on" : " off")
            + (((CompoundButton) period.findViewById(R.id.txt_edit_hvac_schedule_skip)).isChecked() ? " skipped" : "");
    }

    @Test
    public void basicEditorShowsTheTappedDaysPeriodsThenStopsAtTheHasher() throws Exception
    {
        View editor = openEditorAndExpectTheHasherStop(lightingSchedule(), 0);
        assertEquals("Monday", ((TextView) editor.findViewById(R.id.frg_btn_current_day)).getText().toString());
        assertEquals("07:00 AM on", period(editor, 0));
        assertEquals("07:30 PM off", period(editor, 1));
        assertEquals("12:00 AM off skipped", period(editor, 2));
    }

    @Test
    public void advancedEditorShowsItsOwnRelaysPeriodsThenStopsAtTheHasher() throws Exception
    {
        View editor = openEditorAndExpectTheHasherStop(lightingSchedule(), 1);
        // The advanced editor keeps its periods in a ListView that is the first child of its
        // container, and rows flattens that list into one string for a prefix match.
        String periods = rows((ListView) ((ViewGroup) editor.findViewById(R.id.edit_advanced_lighting_schedule)).getChildAt(0));
        assertTrue(periods, periods.startsWith("TurnOn | Sunset | One offset | 0 hr 15 min Before | TurnOff | Sunrise | One offset | 0 hr 15 min After"
            + " | TurnOff | Close | Daily offsets | Edit Custom Offsets"));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_advanced_ignore_astronomic).getVisibility());
    }

    @Test
    public void dailyOffsetsReadNegativeAsBeforeAndPositiveAsAfter() throws Exception
    {
        LightingScheduleActivity activity = lightingSchedule();
        // Seven minute offsets, read from Sunday onward: -90 is shown as 1 hr 30 min Before, 30 as
        // 0 hr 30 min After, and 45 as After on Saturday.
        int[] offsets = {-90, 30, 0, 0, 0, 0, 45};
        // Opens the daily offset dialog for period 2 directly, without a tap in the editor.
        activity.applyOffset(LightState.TurnOff, ShadeAction.Close, offsets, (byte) 2);
        TestHost.settle();

        LightingDailyOffsetFragment daily = (LightingDailyOffsetFragment) activity.getSupportFragmentManager().findFragmentByTag("OffsetFragment");
        String days = rows((ListView) daily.getDialog().findViewById(android.R.id.list));
        assertTrue(days, days.startsWith("Sunday | TurnOff | Close | 1 hr | 30 min | Before | Monday | TurnOff | Close | 0 hr | 30 min | After"));
        // The dialog hands back the same minute values it was given, so signs are not lost by
        // splitting them into hours and minutes.
        assertArrayEquals(offsets, daily.getDailyOffsetMinutes());
        assertEquals(2, daily.getPeriod());
    }

    @Test
    public void theScheduleOfAControllerWithNoRelaysInUseOpensAndRefreshesWithoutPushOrUndo() throws Exception
    {
        LightLoadActivity loads = lightLoads();
        // Adds a controller before the schedule is opened for the entry at index 1; the test
        // expects that controller to have no relays in use.
        addWarehouseController(loads, 0);
        LightingScheduleActivity activity = openSchedule(loads, 1);
        TestHost.settle();

        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        // With nothing pending, both the push and undo items are hidden.
        assertFalse(menu.findItem(R.id.push_pending_schedule).isVisible());
        assertFalse(menu.findItem(R.id.undo_pending_schedule).isVisible());
        // Returns true only if the refresh item is handled; the settle that follows must then
        // finish without throwing.
        assertTrue(menu.performIdentifierAction(R.id.refresh, 0));
        TestHost.settle();
    }

    // ---- schedule grid ----

    @Test
    public void gridDrawsLightsOnOffAndSkippedPeriodsAndAdvancedRelaysEventsWithOffsets() throws Exception
    {
        LightingScheduleActivity activity = lightingSchedule();
        // These cells' periods read 07:00 AM on, 07:30 PM off and 12:00 AM off skipped in the
        // basic editor, so on is drawn at background level 2, off at 1 and skipped at 0.
        assertEquals(2, cell(activity, 0, 1, 0).getBackground().getLevel());
        assertEquals(1, cell(activity, 0, 1, 1).getBackground().getLevel());
        assertEquals(0, cell(activity, 0, 1, 2).getBackground().getLevel());

        // A negative offset is drawn with a minus sign after the event name, matching the editor's
        // 0 hr 15 min Before.
        assertEquals("Sunset - 15 min", ((TextView) cell(activity, 1, 1, 0).findViewById(R.id.cell_advanced_offset)).getText().toString());
        assertEquals("Close + 30 min", ((TextView) cell(activity, 1, 1, 2).findViewById(R.id.cell_advanced_offset)).getText().toString());
        // A zero offset draws the event name alone, with no sign or minutes.
        assertEquals("Close", ((TextView) cell(activity, 1, 0, 2).findViewById(R.id.cell_advanced_offset)).getText().toString());
    }

    // ---- relays ----

    @Test
    public void aCancelledOverrideSendsNothingAndTheSwitchKeepsItsState() throws Exception
    {
        LightLoadActivity activity = lightLoads();
        // Two taps on the first row reach the relay list, which fills in the background, hence the
        // wait for all four relays.
        tap(list(activity), 0);
        tap(list(activity), 0);
        ListView relays = list(activity);
        TestHost.await(() -> relays.getCount() == 4);
        CompoundButton parkingLot = (CompoundButton) relays.getAdapter().getView(0, null, relays).findViewById(R.id.row_light_load_relay_switch);
        assertTrue(parkingLot.isChecked());

        long now = SystemClock.uptimeMillis();
        // The switch is driven by an ACTION_UP touch rather than a click, and the next line
        // depends on that touch raising the confirmation dialog.
        parkingLot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.settle();
        // A cancelled override must not start any service.
        assertNull(shadowOf(TestHost.app()).getNextStartedService());
        // Reads a freshly built row view, so the assertion checks the adapter's data and not only
        // the switch that was touched.
        assertTrue(((CompoundButton) relays.getAdapter().getView(0, null, relays).findViewById(R.id.row_light_load_relay_switch)).isChecked());
    }

    @Test
    public void theAlertsTabListsOnlyTheControllersAlerts() throws Exception
    {
        LightLoadActivity activity = lightLoads();
        tap(list(activity), 0);
        tap(list(activity), 1);
        AlertListFragment alerts = (AlertListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The fragment's arguments restrict the list to alert type 3 for the associated id 501.
        assertEquals(3, alerts.getArguments().getByte("AlertType"));
        assertEquals(501, alerts.getArguments().getLong("AssociatedId"));
        TestHost.settle();
        // No line containing " is above " may appear once the list has loaded.
        assertFalse(TestHost.screenText(activity).contains(" is above "));
    }

    // ---- graphs ----

    @Test
    public void switchingTheSpanQueriesTheNewSpan() throws Exception
    {
        TestHost.signedIn();
        Intent intent = new Intent(TestHost.app(), SensorLogGraphActivity.class)
            .putExtra("FacilityId", 1L).putExtra("FacilityTimeZone", LightingJobsTest.CHICAGO);
        SensorLogGraphActivity activity = Robolectric.buildActivity(SensorLogGraphActivity.class, intent).setup().get();
        // Waits for all three graphs and a first span of at least 23 hours; the next line caps it
        // at 24, so the screen opens on a one-day span.
        TestHost.await(() -> LightingJobsTest.graphCount(activity, R.id.fragment_sensor_log_list) == 3 && span(activity) >= 23);
        assertTrue(span(activity) <= 24);

        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++)
        {
            // Finds the item by its title, so a changed label or a missing item leaves the span
            // unchanged and the wait below fails.
            if ("7 Day View".contentEquals(menu.getItem(i).getTitle()))
            {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
            }
        }
        // More than 144 hours proves that data for the seven-day span was queried and drawn.
        TestHost.await(() -> span(activity) > 6 * 24);
    }

    /** Hours between the first and the last point of the first graph. */
    static long span(SensorLogGraphActivity activity)
    {
        // Uses the first graph's domain values, which are milliseconds.
        long[] times = activity.getGraphData().get(0).domainValues;
        // Integer division rounds down: points 86,400,000 ms apart give 24, points 84,600,000 ms
        // apart give 23; an empty series gives 0.
        return times.length == 0 ? 0 : (times[times.length - 1] - times[0]) / 3600000L;
    }

    @Test
    public void screensRefuseToOpenWithoutTheirDevice()
    {
        // Each screen must throw IllegalArgumentException during setup when its intent carries no
        // device extras.
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(LightLoadActivity.class, new Intent()).setup());
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(LightingScheduleActivity.class, new Intent()).setup());
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(RcLogGraphActivity.class, new Intent()).setup());
    }
}
