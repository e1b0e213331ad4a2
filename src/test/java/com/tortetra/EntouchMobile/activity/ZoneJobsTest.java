/*
 * Walks through the zone screens a user reaches from a facility: zone details, zone settings, the
 * HVAC schedule grid and its advanced editor, HVAC events and graphs. pickZone loads facility,
 * role and zone data through RequestSender, reads the facility's temperature unit and roles from
 * the local table, and gets the launch intent from ZoneDetailsActivity.launch. The details screen
 * built from that intent starts the other screens; their intents are read off its shadow and used
 * to build them. Several tests change the local zone row directly to make it stale, then expect a
 * refresh or a reopen to bring back what the portal holds.
 */
package com.tortetra.EntouchMobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.FacilityRoleRequest;
import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.tortetra.EntouchMobile.TestHost;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.provider.CustomFacilityRequest$Search;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

import app.dimmer2.AlertListFragment;
import app.dimmer2.HvacEventFragment2;
import app.io.RequestSender;
import graph.GraphDataSet;
import model.FacilityRole;
import model.FanMode;
import model.KeypadLock;
import model.TemperatureUnit;

/** The zone jobs as a user does them: details, settings, HVAC schedule, HVAC events, graphs. */
@RunWith(RobolectricTestRunner.class)
public class ZoneJobsTest
{
    /**
     * Signs in and loads the facilities, the facility's roles and zones as the facility screens do.
     */
    static void loadFacility(long facilityId) throws Exception
    {
        TestHost.signedIn();
        CustomFacilityRequest$Search facilities = new CustomFacilityRequest$Search();
        // The facility search is keyed on the signed-in user's id from Settings, so it must run
        // after signedIn.
        facilities.setRecordId(Settings.User.getId(TestHost.app()));
        // The requests run one after another, and each one's success is asserted before the next
        // is sent.
        assertTrue(RequestSender.execute(TestHost.app(), facilities).isSuccessful());
        assertTrue(RequestSender.execute(TestHost.app(), new FacilityRoleRequest.Retrieve(facilityId)).isSuccessful());
        ZoneRequest.Search zones = new ZoneRequest.Search();
        zones.setFacilityId(facilityId);
        assertTrue(RequestSender.execute(TestHost.app(), zones).isSuccessful());
    }

    /** The intent the facility screen starts for a picked zone. */
    static Intent zoneDetails(long zoneId, TemperatureUnit scale, FacilityRole roles)
    {
        // launch starts the details screen from this bare activity; the intent it started is taken
        // back from the shadow instead of being run.
        Activity facilityScreen = Robolectric.buildActivity(Activity.class).setup().get();
        ZoneDetailsActivity.launch(facilityScreen, zoneId, scale, roles, true, true,
            TimeZone.getTimeZone("America/Chicago"), true);
        return shadowOf(facilityScreen).getNextStartedActivity();
    }

    /** Loads the facility and picks the zone with the facility's unit and the user's roles. */
    static Intent pickZone(long facilityId, long zoneId) throws Exception
    {
        loadFacility(facilityId);
        Cursor facility = TableQuery.forTable(EntouchContract.FacilityTable.class)
            .setProjection("TempScale", "Roles").where("_id = ?", facilityId).query(TestHost.app());
        // moveToFirst fails the test when the facility row is missing, before any column is read.
        assertTrue(facility.moveToFirst());
        // TempScale is read as a short and narrowed to a byte for fromCode; Roles is read as a
        // short code for FacilityRole.
        TemperatureUnit scale = TemperatureUnit.fromCode((byte) facility.getShort(0));
        FacilityRole roles = FacilityRole.fromCode(facility.getShort(1));
        facility.close();
        return zoneDetails(zoneId, scale, roles);
    }

    @Test
    public void zoneDetailsShowTheZoneItsStatusesRefreshAndReachItsScreens() throws Exception
    {
        ZoneDetailsActivity details = Robolectric.buildActivity(ZoneDetailsActivity.class, pickZone(1, 1001)).setup().get();
        TestHost.await(() -> TestHost.screenText(details).contains("Lobby"));
        String screen = TestHost.screenText(details);
        // Current temperature, then the cool and heat set points, each with the degree sign of the
        // facility's unit.
        assertTrue(screen, screen.contains("72 ℉\nCool to\n74 ℉\nHeat to\n68 ℉"));
        assertTrue(screen, screen.contains("Occupied") && screen.contains("Unlocked"));

        details.findViewById(R.id.device_status_icon_1).performClick();
        // The first status icon explains itself in a dialog, whose message here is the device's
        // online state.
        assertEquals("Online", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A stale local copy is replaced by the portal's zone on refresh.
        ContentValues stale = new ContentValues();
        stale.put("Temperature", 60);
        TableQuery.forTable(EntouchContract.ZoneTable.class).where("_id = ?", 1001L).update(TestHost.app(), stale);
        // 60 must show first, proving the screen follows the local row, before the refresh
        // replaces it with the portal's 72.
        TestHost.await(() -> TestHost.screenText(details).contains("60 ℉"));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.zone_details_refresh));
        TestHost.await(() -> TestHost.screenText(details).contains("72 ℉"));

        // Menu entries and the screens they start are paired by index, so both arrays must stay in
        // the same order.
        int[] menu = {R.id.zone_details_menu_schedule, R.id.zone_details_menu_change_settings,
            R.id.zone_details_menu_events, R.id.zone_details_menu_graphs};
        Class<?>[] screens = {HvacScheduleActivity.class, ZoneSettingsActivity.class,
            HvacEventActivity.class, ZoneGraphActivity.class};
        for (int i = 0; i < menu.length; i++)
        {
            details.findViewById(menu[i]).performClick();
            // Each click starts one activity and it is consumed here, so the next entry's start is
            // read on its own.
            assertEquals(screens[i].getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        }
        // Alerts opens no new activity: it puts an AlertListFragment into the details screen's own
        // content container.
        details.findViewById(R.id.zone_details_menu_alerts).performClick();
        TestHost.settle();
        Fragment shown = details.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof AlertListFragment);
    }

    @Test
    public void zoneSettingsAreSavedToThePortalAndShowAfterARefresh() throws Exception
    {
        ZoneDetailsActivity details = Robolectric.buildActivity(ZoneDetailsActivity.class, pickZone(1, 1001)).setup().get();
        TestHost.await(() -> TestHost.screenText(details).contains("Lobby"));
        details.findViewById(R.id.zone_details_menu_change_settings).performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        // The zone is made vacant locally before the settings screen opens, so the screen starts
        // in its vacant state.
        ContentValues vacant = new ContentValues();
        vacant.put("Occupancy", 0);
        TableQuery.forTable(EntouchContract.ZoneTable.class).where("_id = ?", 1001L).update(TestHost.app(), vacant);
        ZoneSettingsActivity settings = Robolectric.buildActivity(ZoneSettingsActivity.class, open).setup().get();
        TestHost.settle();

        // The zone is vacant: its set points are offered once it is switched to occupied.
        View duration = settings.findViewById(R.id.fragment_override_duration_spinner);
        // The duration spinner stays hidden while the zone is vacant.
        assertEquals(View.GONE, duration.getVisibility());
        settings.findViewById(R.id.fragment_ibn_switch_to_occupied).performClick();
        // Switching to occupied asks for confirmation first, and the positive button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        assertEquals(View.VISIBLE, duration.getVisibility());
        SeekBar cool = settings.findViewById(R.id.fragment_skb_cool_temp);
        // Two steps up on the cool bar: from the cool set point of 74, the value shown after the
        // refresh below is 76.
        cool.setProgress(cool.getProgress() + 2);
        ((Spinner) settings.findViewById(R.id.fragment_spn_fan_mode)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.fragment_spn_zone_security_lock_mode)).setSelection(1);
        ((EditText) settings.findViewById(R.id.fragment_txt_zone_security_passcode)).setText("4321");
        TestHost.settle();
        // Save goes through the options menu handler, with a RoboMenuItem carrying the save id.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("The zone settings were saved."));

        // The local copy goes stale; a refresh brings back what the portal saved.
        ContentValues stale = new ContentValues();
        stale.put("Occupancy", 0);
        stale.put("CoolSet", 74);
        stale.put("FanMode", 0);
        stale.put("SecurityMode", 0);
        stale.put("Passcode", "1234");
        TableQuery.forTable(EntouchContract.ZoneTable.class).where("_id = ?", 1001L).update(TestHost.app(), stale);
        // A new settings screen on the same intent reads the stale local row.
        ZoneSettingsActivity again = Robolectric.buildActivity(ZoneSettingsActivity.class, open).setup().get();
        // The cool value text is empty on open, before any refresh has run.
        assertEquals("", ((TextView) again.findViewById(R.id.fragment_txt_cool_slider_value)).getText().toString());
        again.onOptionsItemSelected(new RoboMenuItem(R.id.zone_settings_refresh));
        // Refresh asks for confirmation; accepting it loads the zone from the portal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await(() -> "76 ℉".equals(((TextView) again.findViewById(R.id.fragment_txt_cool_slider_value)).getText().toString()));
        TestHost.settle();
        // Selection 1, chosen before the save, comes back as FanMode.On and KeypadLock.Locked, and
        // the passcode as 4321 instead of the stale 1234.
        assertEquals(FanMode.On, ((Spinner) again.findViewById(R.id.fragment_spn_fan_mode)).getSelectedItem());
        assertEquals(KeypadLock.Locked, ((Spinner) again.findViewById(R.id.fragment_spn_zone_security_lock_mode)).getSelectedItem());
        assertEquals("4321", ((EditText) again.findViewById(R.id.fragment_txt_zone_security_passcode)).getText().toString());
    }

    /** The intent the zone's details screen starts for its HVAC schedule. */
    static Intent scheduleIntent(long zoneId) throws Exception
    {
        // Each call loads the facility again through pickZone and builds a new details screen for
        // the zone.
        ZoneDetailsActivity details = Robolectric.buildActivity(ZoneDetailsActivity.class, pickZone(1, zoneId)).setup().get();
        // Graphs is a details menu entry, so its text shows the menu is laid out before the
        // schedule entry is clicked.
        TestHost.await(() -> TestHost.screenText(details).contains("Graphs"));
        TestHost.settle();
        details.findViewById(R.id.zone_details_menu_schedule).performClick();
        return shadowOf(details).getNextStartedActivity();
    }

    /** Opens the HVAC schedule and waits for the week's grid. */
    static HvacScheduleActivity openSchedule(Intent intent)
    {
        HvacScheduleActivity schedule = Robolectric.buildActivity(HvacScheduleActivity.class, intent).setup().get();
        // Text starting with "Heat " marks the week's grid as filled.
        TestHost.await(() -> TestHost.screenText(schedule).contains("Heat "));
        return schedule;
    }

    /** The grid cell of a day (0 Sunday) and period (0 to 3). */
    static View cell(HvacScheduleActivity schedule, int day, int period)
    {
        TableLayout grid = schedule.findViewById(R.id.tbl_hvac_schedule);
        // Row 0 of the table is taken as the header, hence period + 1, and the child index within
        // a row is the day; cell(s, 1, 0) is Monday's first period.
        return ((TableRow) grid.getChildAt(period + 1)).getChildAt(day);
    }

    @Test
    public void hvacScheduleAdvancedEditorSavesAndAReloadShowsItButTheBasicEditorStopsAtItsHasher() throws Exception
    {
        Intent zone1002 = scheduleIntent(1002);
        HvacScheduleActivity advanced = openSchedule(zone1002);
        // Tapping Monday's first period opens the advanced editor for that day.
        cell(advanced, 1, 0).performClick();
        TestHost.settle();
        Button occupied = advanced.findViewById(R.id.advanced_hvac_schedule_occupied_set_points);
        // Set points show as heat/cool, 69°/75°. Two steps up on the cool bar give 69°/77°, with
        // heat unchanged.
        assertEquals("69°/75°", occupied.getText().toString());
        occupied.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar coolBar = picker.findViewById(R.id.skb_cool_set);
        coolBar.setProgress(coolBar.getProgress() + 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        assertEquals("69°/77°", occupied.getText().toString());
        ListView opens = advanced.findViewById(R.id.advanced_hvac_schedule_open_offset_list);
        // Child 2 of the open offset list holds the offset button this test edits, showing 30
        // minutes before.
        Button monday = opens.getChildAt(2).findViewById(R.id.hvac_offset_button);
        assertEquals("0 hr 30 min Before", monday.getText().toString());
        monday.performClick();
        TestHost.settle();
        AlertDialog offset = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) offset.findViewById(R.id.row_advanced_schedule_hour_spinner)).setSelection(1);
        ((Spinner) offset.findViewById(R.id.row_advanced_schedule_minute_spinner)).setSelection(0);
        // Hour spinner at index 1 and minute spinner at 0 give one hour and zero minutes, as the
        // button text then shows.
        offset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        assertEquals("1 hr 0 min Before", monday.getText().toString());
        // onSave is called directly instead of through a menu item.
        advanced.onSave();
        // The offset dialog stays the latest until a new one appears, so the condition skips it
        // and waits for the save result dialog.
        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != offset
            && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals("Schedule successfully updated"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestHost.settle();

        // Reopening with the same intent reloads the schedule; the cell's offset text must read
        // open, then -1 hr on the next line.
        HvacScheduleActivity reloaded = openSchedule(zone1002);
        TestHost.await(() -> ((TextView) cell(reloaded, 1, 0).findViewById(R.id.hvac_cell_advanced_offset)).getText().toString().equals("open\n-1 hr"));
        cell(reloaded, 1, 0).performClick();
        TestHost.settle();
        // The raised cool set point must survive the save and the reload.
        assertEquals("69°/77°", ((Button) reloaded.findViewById(R.id.advanced_hvac_schedule_occupied_set_points)).getText().toString());

        // The basic editor loads the day's periods, then fingerprints them with widget.Hasher,
        // whose digest name is hidden: the editor stops there.
        HvacScheduleActivity basic = openSchedule(scheduleIntent(1001));
        cell(basic, 1, 0).performClick();
        try
        {
            // settle runs the work the click queued, and the failure comes out there as a
            // RuntimeException whose cause is NoSuchAlgorithmException.
            TestHost.settle();
            fail("the basic editor went past Hasher");
        }
        catch (RuntimeException stop)
        {
            assertTrue(stop.getCause() instanceof NoSuchAlgorithmException);
        }
    }

    /** The row of an event period (1 to 10) in the events table. */
    static TableRow eventRow(HvacEventActivity events, int period)
    {
        // Period numbers are used as child indexes directly, so child 0 is not an event row.
        return (TableRow) ((TableLayout) events.findViewById(R.id.tbl_hvac_event)).getChildAt(period);
    }

    static String eventText(HvacEventActivity events, int period)
    {
        TableRow row = eventRow(events, period);
        // A hidden set point cell means an empty period and returns an empty string; otherwise the
        // set point text and the occupancy are joined with one space.
        return row.findViewById(R.id.hvac_event_cell_set_point).getVisibility() != View.VISIBLE ? ""
            : ((TextView) row.findViewById(R.id.hvac_event_cell_set_point)).getText() + " "
                + ((TextView) row.findViewById(R.id.hvac_event_cell_occupancy)).getText();
    }

    /** Saves the open event editor from its menu and confirms the success message. */
    static void saveEvent(HvacEventActivity events)
    {
        // The editor is found by the tag the events screen gives it, its class name.
        HvacEventFragment2 editor = (HvacEventFragment2) events.getSupportFragmentManager()
            .findFragmentByTag(HvacEventFragment2.class.getName());
        // Save goes through the editor fragment's own menu handler.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && "The event was saved.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The neutral button dismisses the success message before the caller goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestHost.settle();
    }

    @Test
    public void hvacEventsAreAddedEditedAndDeleted() throws Exception
    {
        ZoneDetailsActivity details = Robolectric.buildActivity(ZoneDetailsActivity.class, pickZone(1, 1001)).setup().get();
        TestHost.await(() -> TestHost.screenText(details).contains("Graphs"));
        TestHost.settle();
        details.findViewById(R.id.zone_details_menu_events).performClick();
        HvacEventActivity events = Robolectric.buildActivity(HvacEventActivity.class,
            shadowOf(details).getNextStartedActivity()).setup().get();
        // Period 1 starts with heat 66, cool 76 and Vacant.
        TestHost.await(() -> eventText(events, 1).equals("Heat: 66\nCool: 76 Vacant"));

        // Add: the empty second period's action, then set points and occupancy.
        eventRow(events, 2).findViewById(R.id.hvac_event_action_image).performClick();
        TestHost.settle();
        events.findViewById(R.id.txt_edit_hvac_event_set_point).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar heatBar = picker.findViewById(R.id.skb_heat_set);
        // Three steps down on the heat bar; the test fixes only the occupancy it shows, not the
        // exact heat value.
        heatBar.setProgress(heatBar.getProgress() - 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        // One tap on occupancy makes it Vacant here, and the tap in the edit below turns it back
        // to Occupied.
        events.findViewById(R.id.txt_edit_hvac_event_occupancy).performClick();
        saveEvent(events);
        TestHost.await(() -> eventText(events, 2).endsWith(" Vacant") && !eventText(events, 2).isEmpty());

        // Edit: a tap on the row, occupancy back to occupied.
        eventRow(events, 2).performClick();
        TestHost.settle();
        // The set point part is kept, so the edit can be shown to change occupancy only.
        String setPoints = eventText(events, 2).replace(" Vacant", "");
        events.findViewById(R.id.txt_edit_hvac_event_occupancy).performClick();
        saveEvent(events);
        TestHost.await(() -> eventText(events, 2).equals(setPoints + " Occupied"));

        // Delete: the row's action, confirmed.
        eventRow(events, 1).findViewById(R.id.hvac_event_action_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await(() -> eventText(events, 1).isEmpty());
        assertEquals(setPoints + " Occupied", eventText(events, 2));
    }

    @Test
    public void hvacEventsStillShowAfterLeavingTheScreenAndComingBack() throws Exception
    {
        ZoneDetailsActivity details = Robolectric.buildActivity(ZoneDetailsActivity.class, pickZone(1, 1001)).setup().get();
        TestHost.await(() -> TestHost.screenText(details).contains("Graphs"));
        TestHost.settle();
        details.findViewById(R.id.zone_details_menu_events).performClick();
        ActivityController<HvacEventActivity> screen = Robolectric.buildActivity(HvacEventActivity.class,
            shadowOf(details).getNextStartedActivity()).setup();
        HvacEventActivity events = screen.get();
        TestHost.await(() -> eventText(events, 1).equals("Heat: 66\nCool: 76 Vacant"));

        // The user leaves for another app and returns.
        screen.pause().stop().restart().start().resume();
        TestHost.settle();
        // The period must still show after the return, not an empty table.
        assertEquals("Heat: 66\nCool: 76 Vacant", eventText(events, 1));
    }

    /** Titles of the graphs shown, and whether every graph has points spanning at least the given hours. */
    static String graphs(ZoneGraphActivity graphs, int hours)
    {
        StringBuilder titles = new StringBuilder();
        // Each graph is judged on its own, so a single empty or short series adds " (no points)"
        // to its title and breaks the compared text.
        for (GraphDataSet graph : graphs.entries)
        {
            long[] time = graph.domainValues;
            // The first and last domain entries are taken as the ends of the span. For 23 hours
            // the span must reach 23 × 3,600,000 = 82,800,000 ms, and a graph with no times or no
            // values never spans.
            boolean spans = time.length > 0 && graph.values.length > 0 && time[time.length - 1] - time[0] >= hours * 3600000L;
            titles.append(graph.title).append(spans ? "" : " (no points)").append('\n');
        }
        return titles.toString();
    }

    @Test
    public void zoneGraphsShowTheZoneSeriesForOneDayAndForSeven() throws Exception
    {
        ZoneDetailsActivity details = Robolectric.buildActivity(ZoneDetailsActivity.class, pickZone(1, 1001)).setup().get();
        TestHost.await(() -> TestHost.screenText(details).contains("Graphs"));
        TestHost.settle();
        details.findViewById(R.id.zone_details_menu_graphs).performClick();
        ZoneGraphActivity graphs = Robolectric.buildActivity(ZoneGraphActivity.class,
            shadowOf(details).getNextStartedActivity()).setup().get();
        String day = "HVAC Temperature & Set Points\nHVAC Status\nHVAC Energy Management Status\nSensor Temperature\nMotion Status\nHVAC Occupancy / Override Status\n";
        // 23 hours for one day leaves some slack, so a series need not cover a full 24 hours.
        TestHost.await(() -> graphs(graphs, 23).equals(day));

        RoboMenu menu = new RoboMenu(graphs);
        // The menu is built into a RoboMenu, so its items can be searched by title and clicked.
        graphs.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
        {
            // The 7 Day View item is found by its title, and clicking it switches the graphs to
            // that range.
            if ("7 Day View".contentEquals(menu.getItem(i).getTitle()))
                ((RoboMenuItem) menu.getItem(i)).click();
        }
        // Seven days are checked as 6 × 24 = 144 hours, with the same one-period slack as the
        // 23-hour check.
        TestHost.await(() -> graphs(graphs, 6 * 24).equals(day));
    }
}
