/*
 * Runs the lighting and remote sensor jobs end to end under Robolectric, each starting from a
 * signed-in TestHost and a screen opened for facility 1 in the Chicago time zone. The helpers let
 * a screen's own static start method build its intent and then start it separately. They also read
 * and tap list rows by rebuilding row views from the adapter, and read stored controller columns
 * back from the content tables. Loading and saving finish asynchronously, so each step waits on a
 * visible condition through TestHost.await before it asserts. Later steps then check both the
 * screen text and the stored table values.
 */
package com.tortetra.EntouchMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.activity.LightLoadActivity;
import com.tortetra.EntouchMobile.activity.LightingScheduleActivity;
import com.tortetra.EntouchMobile.activity.RcLogGraphActivity;
import com.tortetra.EntouchMobile.activity.RemoteSensorActivity;
import com.tortetra.EntouchMobile.activity.SensorLogGraphActivity;
import com.tortetra.EntouchMobile.provider.CustomFacilityRequest$Search;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

import app.dimmer2.LightLoadFragment;
import app.dimmer2.LoadTabsFragment;
import app.io.RequestSender;
import graph.GraphDataSet;
import model.TemperatureUnit;

/** The lighting and remote sensor jobs, each as a user does it from a picked facility. */
@RunWith(RobolectricTestRunner.class)
public class LightingJobsTest
{
    /**
     * Passed as the facility time zone to every start method and intent in these tests.
     */
    static final TimeZone CHICAGO = TimeZone.getTimeZone("America/Chicago");

    /** The intent the screen's caller builds, as started from another screen. */
    static Intent started(Consumer<Activity> caller)
    {
        // A plain throwaway activity acts as the caller. Robolectric records the intent it starts
        // instead of launching it, and getNextStartedActivity hands that intent back.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        caller.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    static ListView list(FragmentActivity activity)
    {
        // Whatever fragment sits in the content container must be a ListFragment, otherwise the
        // cast throws. Tapping rows swaps that fragment, so call this again after each navigation
        // step.
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
    }

    /** The shown texts of every row of the list, on screen or scrolled away, joined with " | ". */
    static String rows(ListView list)
    {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
        {
            // Passing null as the convert view makes the adapter build a fresh row for each
            // position. A ListView holds child views only for rows on screen, so this also reaches
            // rows scrolled away.
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts)
    {
        // Skips the whole subtree of a hidden or gone view, so text the user cannot see never
        // enters the joined result.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Checked before ViewGroup. Any TextView subclass, such as a button or a switch, adds its
        // own text here.
        if (view instanceof TextView)
        {
            texts.add(((TextView) view).getText().toString());
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void tap(ListView list, int position)
    {
        // Clicks with a newly built view plus the row's position and id, as a real tap would.
        // settle then lets the resulting fragment changes and UI work run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        TestHost.settle();
    }

    static LightLoadActivity lightLoads() throws Exception
    {
        TestHost.signedIn();
        LightLoadActivity activity = Robolectric.buildActivity(LightLoadActivity.class,
            started(from -> LightLoadActivity.start(from, 1, CHICAGO))).setup().get();
        // Facility 1 starts with exactly one lighting controller, so the screen is ready once that
        // row is listed.
        TestHost.await(() -> list(activity).getCount() == 1);
        return activity;
    }

    @Test
    public void lightingLoadsShowTheControllerItsTabsAndARelaySwitchedAfterTheConfirm() throws Exception
    {
        LightLoadActivity activity = lightLoads();
        assertTrue(TestHost.screenText(activity).contains("Lighting Controller"));

        // Tapping the controller row replaces the list with its tabs. The shown text is the tab
        // labels, with the alert count 0 under Alerts.
        tap(list(activity), 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoadTabsFragment);
        assertTrue(TestHost.screenText(activity).contains("Zones\nAlerts\n0\nSchedule\nGraphs\n"));

        // Tab 0, Zones, opens the controller's relays, and four of them are expected.
        tap(list(activity), 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LightLoadFragment);
        ListView relays = list(activity);
        TestHost.await(() -> relays.getCount() == 4);
        // Row 1 is the relay checked here. Its switch starts off.
        CompoundButton signage = (CompoundButton) relays.getAdapter().getView(1, null, relays).findViewById(R.id.row_light_load_relay_switch);
        assertEquals(false, signage.isChecked());

        long now = SystemClock.uptimeMillis();
        // A bare ACTION_UP at (0, 0) counts as a tap on the switch, but the switch stays off until
        // the confirm dialog's positive button is pressed.
        signage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(false, signage.isChecked());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The row is rebuilt from the adapter on each check, so the new state comes from the data
        // behind the list rather than from the view that was touched.
        TestHost.await(() -> ((CompoundButton) relays.getAdapter().getView(1, null, relays)
            .findViewById(R.id.row_light_load_relay_switch)).isChecked());
    }

    /** A second controller of the facility, stored as a search stores it, listed after the first. */
    static void addWarehouseController(LightLoadActivity loads, int relaysInUse)
    {
        // FacilityId 1 ties the new row to the facility on screen. Only the first relay gets a
        // name, Loading Bay, which the next test looks for.
        ContentValues warehouse = new ContentValues();
        warehouse.put("FacilityId", 1);
        warehouse.put("Name", "Warehouse Controller");
        warehouse.put("MacAddress", "0004A3B10002");
        warehouse.put("RelaysInUse", relaysInUse);
        warehouse.put("Relay1Name", "Loading Bay");
        TableQuery.forTable(EntouchContract.LightLoadTable.class).insert(TestHost.app(), warehouse);
        // Inserting into the table is enough for the open list to grow to two rows, with no
        // request sent.
        TestHost.await(() -> list(loads).getCount() == 2);
    }

    @Test
    public void aSecondControllerShowsItsOwnRelaysAfterTheFirstWasOpened() throws Exception
    {
        LightLoadActivity activity = lightLoads();
        addWarehouseController(activity, 1);

        // Opens the first controller's Zones tab and waits for its four relays, then goes back
        // twice, past the tabs, to the two-row controller list.
        tap(list(activity), 0);
        tap(list(activity), 0);
        TestHost.await(() -> list(activity).getCount() == 4);
        activity.onBackPressed();
        activity.onBackPressed();
        TestHost.await(() -> list(activity).getCount() == 2);
        // Opens the second controller's relays. Its list must show Loading Bay and none of the
        // first controller's relays, such as Parking Lot.
        tap(list(activity), 1);
        tap(list(activity), 0);
        ListView relays = list(activity);
        TestHost.await(() -> relays.getCount() > 0);
        String shown = rows(relays);
        assertTrue(shown, shown.contains("Loading Bay") && !shown.contains("Parking Lot"));
    }

    /** The schedule screen of the controller at the given row, opened from its Schedule tab. */
    static LightingScheduleActivity openSchedule(LightLoadActivity loads, int row)
    {
        tap(list(loads), row);
        // Position 2 is the Schedule tab, after Zones and Alerts. It starts an activity instead of
        // swapping a fragment, so the recorded intent is built here.
        tap(list(loads), 2);
        return Robolectric.buildActivity(LightingScheduleActivity.class,
            shadowOf(loads).getNextStartedActivity()).setup().get();
    }

    /** The controller's schedule screen, opened from its Schedule tab. */
    static LightingScheduleActivity lightingSchedule() throws Exception
    {
        LightingScheduleActivity activity = openSchedule(lightLoads(), 0);
        // The schedule is ready only once both a clock time and a sunset-relative period are on
        // screen.
        TestHost.await(() -> TestHost.screenText(activity).contains("07:30 PM") && TestHost.screenText(activity).contains("Sunset - 15 min"));
        return activity;
    }

    static String controller(String column)
    {
        // Reads the column from the first row the query returns and gives it back as a string, so
        // stored integers compare as "0" or "1". With no rows, moveToFirst fails and getString
        // throws.
        Cursor c = TableQuery.forTable(EntouchContract.LightLoadTable.class).setProjection(column).query(TestHost.app());
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void lightingScheduleShowsEachRelaysPeriodsAndPushesOrUndoesAPendingSchedule() throws Exception
    {
        LightingScheduleActivity activity = lightingSchedule();
        String parkingLot = TestHost.screenText(activity);
        // The pager opens on relay 1, Parking Lot, whose period runs from 07:00 AM to 07:30 PM.
        assertTrue(parkingLot, parkingLot.contains("Parking Lot\n") && parkingLot.contains("07:00 AM\n07:30 PM\n"));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.light_schedule_pager);
        // Pager position n shows relay n + 1. Position 2 is relay 3, Lobby Lights, which has an
        // unpushed schedule, and undoing it stores 0 in Relay3ScheduleType.
        pager.setCurrentItem(2, false);
        TestHost.settle();
        assertTrue(TestHost.screenText(activity).contains("Lobby Lights (Unpushed Changes)"));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.undo_pending_schedule));
        TestHost.await(() -> !TestHost.screenText(activity).contains("Lobby Lights (Unpushed Changes)"));
        assertEquals("0", controller("Relay3ScheduleType"));

        // Position 3 is relay 4. Pushing its pending schedule clears every "(Unpushed Changes)"
        // label and stores 1 in Relay4ScheduleType.
        pager.setCurrentItem(3, false);
        TestHost.settle();
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.push_pending_schedule));
        TestHost.await(() -> !TestHost.screenText(activity).contains("(Unpushed Changes)"));
        assertEquals("1", controller("Relay4ScheduleType"));
    }

    /** The cell of a day and period on the page of the relay shown at that pager position. */
    static View cell(LightingScheduleActivity activity, int relay, int day, int period)
    {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.light_schedule_pager);
        // The pager holds only the pages it has built, in no fixed child order, so each page's
        // table is matched by the relay number in its tag.
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            ViewGroup table = (ViewGroup) pager.getChildAt(i).findViewById(R.id.lighting_schedule_table);
            if (table != null && Integer.valueOf(relay).equals(table.getTag()))
            {
                // Row period + 1 is used because the table's first row is skipped, and the day
                // picks the column within that row.
                return ((ViewGroup) table.getChildAt(period + 1)).getChildAt(day);
            }
        }
        // Also reached when the relay's page has not been built by the pager yet.
        throw new AssertionError("no page for relay " + relay);
    }

    @Test
    public void relayGraphsShowEachRelaysOnAndScheduleStateOverTheSpan() throws Exception
    {
        LightLoadActivity loads = lightLoads();
        tap(list(loads), 0);
        // Position 3 is the Graphs tab, which starts the relay graph activity through a recorded
        // intent.
        tap(list(loads), 3);
        RcLogGraphActivity activity = Robolectric.buildActivity(RcLogGraphActivity.class,
            shadowOf(loads).getNextStartedActivity()).setup().get();
        // One graph for each of the controller's four relays, in relay order from Parking Lot to
        // Office Lights.
        TestHost.await(() -> graphCount(activity, R.id.fragment_rc_log_graph_list) == 4);

        List<GraphDataSet> graphs = activity.getGraphData();
        assertEquals("Parking Lot", graphs.get(0).title);
        assertEquals("Office Lights", graphs.get(3).title);
        GraphDataSet parkingLot = graphs.get(0);
        assertEquals("On", parkingLot.series[0].getTitle());
        assertEquals("On Schedule", parkingLot.series[1].getTitle());
        // The On series holds both 0 and 1 over the span, while the On Schedule series holds only
        // 1.
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), new HashSet<>(Arrays.asList(parkingLot.values[0])));
        assertEquals(Collections.singleton(1), new HashSet<>(Arrays.asList(parkingLot.values[1])));
        long now = System.currentTimeMillis();
        for (long t : parkingLot.domainValues)
        {
            // Every sample lies within the last 25 hours: 25 × 3,600,000 ms = 90,000,000 ms before
            // now, up to now.
            assertTrue(t >= now - 25 * 3600000L && t <= now);
        }
    }

    static int graphCount(FragmentActivity activity, int fragmentId)
    {
        // Throws if the fragment is not in the activity or has no view yet.
        View view = activity.getSupportFragmentManager().findFragmentById(fragmentId).getView();
        return ((ListView) view.findViewById(android.R.id.list)).getCount();
    }

    @Test
    public void remoteSensorsShowModulesBatteryZoneSensorsTheirAlertsAndSensorGraphs() throws Exception
    {
        TestHost.signedIn();
        // Runs the facility search and the zone search directly, so their data is already stored
        // before the sensor screen opens. Both must succeed.
        CustomFacilityRequest$Search facilities = new CustomFacilityRequest$Search();
        facilities.setRecordId(Settings.User.getId(TestHost.app()));
        assertTrue(RequestSender.execute(TestHost.app(), facilities).isSuccessful());
        ZoneRequest.Search zones = new ZoneRequest.Search();
        zones.setFacilityId(1L);
        assertTrue(RequestSender.execute(TestHost.app(), zones).isSuccessful());

        RemoteSensorActivity activity = Robolectric.buildActivity(RemoteSensorActivity.class,
            started(from -> RemoteSensorActivity.start(from, 1, TemperatureUnit.F, CHICAGO))).setup().get();
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        // The menu shows Sensor Status, Alerts with a count of 1, and Graphs, in that order.
        TestHost.await(() -> TestHost.screenText(activity).contains("Sensor Status\nAlerts\n1\nGraphs\n"));

        tap(menu, 0);
        ListView sensors = (ListView) activity.findViewById(R.id.activity_remote_sensor_content).findViewById(android.R.id.list);
        TestHost.await(() -> rows(sensors).contains("Loading Dock"));
        assertEquals("Kitchen Sensors | 1 | Walk-in Freezer | -4 \u2109 | Back Door | Closed | Reach-in Cooler | 36 \u2109"
            + " | Kitchen Humidity | 48 \u2109 | Loading Dock | 0 | Battery Percentage | 1.10V, 43% | Dock Door | On"
            + " | Lobby | 1 | Return Air | 71 \u2109 | Conference Room | 0 | Return Air | 71 \u2109 | Supply Air | 58 \u2109",
            rows(sensors));

        // Back returns from the content to the menu, so the menu's rows can be tapped again.
        activity.onBackPressed();
        tap(menu, 1);
        TestHost.await(() -> TestHost.screenText(activity).contains("Walk-in Freezer is above 10 F"));
        // Only the freezer's alert is listed, and the Lobby threshold alert is not.
        assertFalse(TestHost.screenText(activity).contains("Lobby is above 85 F"));

        activity.onBackPressed();
        tap(menu, 2);
        SensorLogGraphActivity graphs = Robolectric.buildActivity(SensorLogGraphActivity.class,
            shadowOf(activity).getNextStartedActivity()).setup().get();
        // Three graphs, one per sensor kind, and the first has more than 200 points, so the logs
        // have loaded beyond a first partial fill.
        TestHost.await(() -> graphCount(graphs, R.id.fragment_sensor_log_list) == 3
            && graphs.getGraphData().get(0).domainValues.length > 200);
        List<String> titles = new ArrayList<>();
        for (GraphDataSet graph : graphs.getGraphData())
        {
            titles.add(graph.title + " " + Arrays.toString(graph.seriesNames));
            // In each graph the first series has one value per timestamp on the shared axis.
            assertEquals(graph.domainValues.length, graph.values[0].length);
        }
        // Sorted because the graphs' order on screen is not part of the check.
        Collections.sort(titles);
        assertEquals("[Door [Back Door, Dock Door], Humidity [Kitchen Humidity], Temperature [Walk-in Freezer, Reach-in Cooler]]",
            titles.toString());
    }

    @Test
    public void aSensorMissingAReadingHasNoValueAtThatTimeWhileTheOtherSensorsKeepTheirTimes() throws Exception
    {
        TestHost.signedIn();
        // Started straight from an intent carrying the extras the screen reads: a long facility id
        // and the facility time zone.
        SensorLogGraphActivity activity = Robolectric.buildActivity(SensorLogGraphActivity.class, new Intent(TestHost.app(), SensorLogGraphActivity.class)
            .putExtra("FacilityId", 1L).putExtra("FacilityTimeZone", CHICAGO)).setup().get();
        TestHost.await(() -> graphCount(activity, R.id.fragment_sensor_log_list) == 3 && activity.getGraphData().get(0).domainValues.length > 200);
        // A minute after the first reading, between two of the five-minute readings: only the freezer has one.
        long between = activity.getGraphData().get(0).domainValues[0] + 60000;
        // Looks up the freezer's entry id, which the new log row needs as its foreign key.
        Cursor freezer = TableQuery.forTable(EntouchContract.SensorEntryTable.class).setProjection("_id")
            .where("SensorName = ?", "Walk-in Freezer").query(TestHost.app());
        freezer.moveToFirst();
        ContentValues reading = new ContentValues();
        reading.put("fk_EntryId", freezer.getLong(0));
        freezer.close();
        reading.put("LogDate", between);
        reading.put("Value", -3);
        reading.put("IsConnected", 1);
        TableQuery.forTable(EntouchContract.SensorLogEntryTable.class).bulkInsert(TestHost.app(), Collections.singletonList(reading));
        // The new time lands at index 1 of the shared axis. For example, a first reading at t0
        // gives the axis t0, t0 + 60000, then the five-minute readings.
        TestHost.await(() -> activity.getGraphData().get(0).domainValues[1] == between);

        for (GraphDataSet graph : activity.getGraphData())
        {
            for (Number[] series : graph.values)
            {
                // Every series still has one slot for each time, including the sensors that have
                // no reading at the new time.
                assertEquals(graph.title, graph.domainValues.length, series.length);
            }
            if (graph.title.equals("Temperature"))
            {
                // At index 1, the freezer series holds the inserted -3, and the cooler series
                // holds null instead of a repeated or made-up value.
                assertEquals(-3, graph.values[0][1]);
                assertNull(graph.values[1][1]);
            }
        }
    }
}
