/*
 * Robolectric tests that drive the zone screens and their helpers through the rules they enforce:
 * schedule period order, set-point picker limits, Celsius display, what each facility role may
 * open or edit, refusal of unchanged settings and backward event dates, and a masked passcode
 * surviving a set-point save. Most tests load facility data with ZoneJobsTest helpers, build
 * ZoneDetailsActivity, wait until the zone name shows, then build ZoneSettingsActivity or
 * HvacEventActivity from the intent that screen started. TestHost supplies the application and
 * ways to wait for or settle pending work. dialogMessage reads whatever alert the last step
 * raised, so each check must come after the click meant to raise it.
 */
package com.tortetra.EntouchMobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.tortetra.EntouchMobile.TestHost;
import com.tortetra.EntouchMobile.fragment.EditHvacScheduleFragment.ParcelableScheduleItem;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import app.io.RequestSender;
import app.validation.HvacScheduleValidator;
import dialog.SetPointPickerDialog;
import model.FacilityRole;
import model.TemperatureUnit;

/** The rules the zone screens rest on: schedule order, set-point ranges, units, roles, errors. */
@RunWith(RobolectricTestRunner.class)
public class ZoneRulesTest
{
    /**
     * Roles as raw bitmasks: all four share bit 2, STAFF adds bit 6, MANAGER bit 5, TECHNICIAN
     * bits 6 and 9. In the tests below, VIEWER cannot open zone settings, MANAGER sees set points
     * read-only, and STAFF may move the cool slider while HVAC mode and security stay locked.
     */
    private static final FacilityRole VIEWER = FacilityRole.fromCode((short) (1 << 2));
    private static final FacilityRole STAFF = FacilityRole.fromCode((short) ((1 << 2) | (1 << 6)));
    private static final FacilityRole MANAGER = FacilityRole.fromCode((short) ((1 << 2) | (1 << 5)));
    /** A technician who may also adjust set points. */
    private static final FacilityRole TECHNICIAN = FacilityRole.fromCode((short) ((1 << 2) | (1 << 6) | (1 << 9)));

    /**
     * Reads the message of the most recent alert dialog and assumes one has been shown, which is
     * why the technician test checks that a dialog exists before calling it.
     */
    private static String dialogMessage()
    {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void scheduleValidationNeedsEachDaysPeriodsInTimeOrderSkippedOnesAside()
    {
        // A full week of seven days with four periods each, starting at hours 6, 10, 14 and 18, so
        // every day rises strictly and the validator returns null.
        ParcelableScheduleItem[][] week = new ParcelableScheduleItem[7][4];
        for (byte d = 0; d < 7; d++)
        {
            for (byte p = 0; p < 4; p++)
            {
                week[d][p] = new ParcelableScheduleItem(d, p);
                week[d][p].setStartHour(6 + 4 * p);
            }
        }
        // The validator reads the grid under the Schedule_Items key and, on failure, returns a map
        // from that key to the message.
        Map<String, Object> fields = Collections.singletonMap("Schedule_Items", (Object) week);
        HvacScheduleValidator validator = new HvacScheduleValidator();
        assertNull(validator.validate(TestHost.app(), fields));

        // Day 1, period 2 now starts at 9, before period 1 at 10, so the message names Monday and
        // the two period indices as they stand.
        week[1][2].setStartHour(9);
        assertEquals("Monday: period 2 must start later than period 1.",
            validator.validate(TestHost.app(), fields).get("Schedule_Items"));

        // A skipped period is left out of the order check, so the same early hour passes.
        week[1][2].setSkipped(true);
        assertNull(validator.validate(TestHost.app(), fields));
    }

    @Test
    public void setPointPickerKeepsCoolAboveHeatWithinTheUnitsLimits()
    {
        int[] picked = new int[2];
        // Opens at cool 74 and heat 70 °F; the callback stores what the positive button reports,
        // cool first.
        SetPointPickerDialog picker = new SetPointPickerDialog(Robolectric.buildActivity(ZoneDetailsActivity.class).get(),
            74, 70, TemperatureUnit.F, (cool, heat) -> { picked[0] = cool; picked[1] = heat; });
        picker.show();
        SeekBar heat = picker.findViewById(R.id.skb_heat_set);
        SeekBar cool = picker.findViewById(R.id.skb_cool_set);

        // The user drags heat past cool: cool moves up to stay two degrees above.
        heat.setProgress(80 - TemperatureUnit.F.getRangeLimits()[0]);
        // Heat progress counts from the unit's lower range limit, so 80 °F is 80 minus that limit.
        // The listener is called by hand with fromUser true, as a drag would, so the picker's
        // coupling logic runs.
        shadowOf(heat).getOnSeekBarChangeListener().onProgressChanged(heat, heat.getProgress(), true);
        // and cool past the unit's top: it stops at the limit.
        cool.setProgress(cool.getMax() + 10);
        // The SeekBar clamps the over-range progress to its maximum, so cool lands on the unit's
        // upper set-point limit.
        shadowOf(cool).getOnSeekBarChangeListener().onProgressChanged(cool, cool.getProgress(), true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the button's callback fill the array before it is read.
        TestHost.settle();
        // Cool is pinned at the upper set-point limit rather than pushed past it, while heat keeps
        // its 80.
        assertEquals(TemperatureUnit.F.getSetPointLimits()[1], picked[0]);
        assertEquals(80, picked[1]);

        // Both sliders go to zero. Heat progress counts from the range floor and cool progress
        // from the set-point floor, so the sum below turns each progress back into degrees.
        heat.setProgress(0);
        shadowOf(heat).getOnSeekBarChangeListener().onProgressChanged(heat, 0, true);
        cool.setProgress(0);
        shadowOf(cool).getOnSeekBarChangeListener().onProgressChanged(cool, 0, true);
        // A gap of two degrees shows cool was held two above heat even at the bottom of the range.
        assertEquals(2, (cool.getProgress() + TemperatureUnit.F.getSetPointLimits()[0]) - (heat.getProgress() + TemperatureUnit.F.getRangeLimits()[0]));
    }

    @Test
    public void celsiusFacilitySeesZoneEventAndReadOnlySetPointsInCelsius() throws Exception
    {
        // Facility 1 is loaded first; the wait for the zone name Lobby marks the details screen as
        // filled.
        ZoneJobsTest.loadFacility(1);
        ZoneDetailsActivity details = Robolectric.buildActivity(ZoneDetailsActivity.class,
            ZoneJobsTest.zoneDetails(1001, TemperatureUnit.C, MANAGER)).setup().get();
        TestHost.await(() -> TestHost.screenText(details).contains("Lobby"));
        // Current, cool and heat temperatures all show with the Celsius sign.
        assertTrue(TestHost.screenText(details).contains("22 ℃\nCool to\n23 ℃\nHeat to\n20 ℃"));

        details.findViewById(R.id.zone_details_menu_events).performClick();
        // The activity the click started is built from its own intent, so the test follows the
        // real navigation.
        HvacEventActivity events = Robolectric.buildActivity(HvacEventActivity.class,
            shadowOf(details).getNextStartedActivity()).setup().get();
        // The first event row shows its heat and cool set points in Celsius along with its
        // occupancy word.
        TestHost.await(() -> ZoneJobsTest.eventText(events, 1).equals("Heat: 19\nCool: 24 Vacant"));

        // A manager may not adjust set points: the temperature pane only shows them.
        details.findViewById(R.id.zone_details_menu_change_settings).performClick();
        ZoneSettingsActivity settings = Robolectric.buildActivity(ZoneSettingsActivity.class,
            shadowOf(details).getNextStartedActivity()).setup().get();
        // The cool slider is disabled, but its label still reads the zone's cool set point in
        // Celsius.
        assertFalse(settings.findViewById(R.id.fragment_skb_cool_temp).isEnabled());
        assertEquals("23 ℃", ((TextView) settings.findViewById(R.id.fragment_txt_cool_slider_value)).getText().toString());
    }

    @Test
    public void rolesLimitWhatTheZoneScreensOffer() throws Exception
    {
        ZoneJobsTest.loadFacility(1);
        ZoneDetailsActivity viewer = Robolectric.buildActivity(ZoneDetailsActivity.class,
            ZoneJobsTest.zoneDetails(1001, TemperatureUnit.F, VIEWER)).setup().get();
        TestHost.await(() -> TestHost.screenText(viewer).contains("Lobby"));
        viewer.findViewById(R.id.zone_details_menu_change_settings).performClick();
        // A viewer gets a refusal dialog instead of the settings screen, and no activity is
        // started.
        assertEquals("Your role on this facility may not change the zone's settings.", dialogMessage());
        assertNull(shadowOf(viewer).getNextStartedActivity());

        viewer.findViewById(R.id.zone_details_menu_events).performClick();
        HvacEventActivity events = Robolectric.buildActivity(HvacEventActivity.class,
            shadowOf(viewer).getNextStartedActivity()).setup().get();
        TestHost.await(() -> !ZoneJobsTest.eventText(events, 1).isEmpty());
        // Neither a click on row 1 nor on row 2's action image opens the event editor for a
        // viewer, so its set-point field never appears.
        ZoneJobsTest.eventRow(events, 1).performClick();
        ZoneJobsTest.eventRow(events, 2).findViewById(R.id.hvac_event_action_image).performClick();
        TestHost.settle();
        assertNull(events.findViewById(R.id.txt_edit_hvac_event_set_point));

        // Set points only: the temperature pane is offered, HVAC and security are shown locked.
        Intent staffSettings = new Intent(TestHost.app(), ZoneSettingsActivity.class)
            .putExtra("ZoneId", 1001L).putExtra("FacilityRole", STAFF).putExtra("FacilityTempScale", TemperatureUnit.F);
        // The settings screen is built straight from an intent carrying zone, role and scale
        // extras, without passing through the details screen.
        ZoneSettingsActivity staff = Robolectric.buildActivity(ZoneSettingsActivity.class, staffSettings).setup().get();
        assertTrue(staff.findViewById(R.id.fragment_skb_cool_temp).isEnabled());
        assertFalse(staff.findViewById(R.id.fragment_spn_hvac_mode).isEnabled());
        assertFalse(staff.findViewById(R.id.fragment_spn_zone_security_lock_mode).isEnabled());
        EditText passcode = staff.findViewById(R.id.fragment_txt_zone_security_passcode);
        assertFalse(passcode.isEnabled());
        // The passcode is shown only as a mask and cannot be edited.
        assertEquals("****", passcode.getText().toString());

        // Copies the staff intent's extras and swaps only the role.
        Intent viewerSettings = new Intent(staffSettings).putExtra("FacilityRole", VIEWER);
        ZoneSettingsActivity readOnly = Robolectric.buildActivity(ZoneSettingsActivity.class, viewerSettings).setup().get();
        RoboMenu menu = new RoboMenu(readOnly);
        // A read-only role gets no options items, so no save action exists.
        readOnly.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
    }

    @Test
    public void unchangedSettingsAndBackwardEventsAreNotSent() throws Exception
    {
        ZoneDetailsActivity details = Robolectric.buildActivity(ZoneDetailsActivity.class,
            ZoneJobsTest.pickZone(1, 1001)).setup().get();
        TestHost.await(() -> TestHost.screenText(details).contains("Lobby"));
        details.findViewById(R.id.zone_details_menu_change_settings).performClick();
        ZoneSettingsActivity settings = Robolectric.buildActivity(ZoneSettingsActivity.class,
            shadowOf(details).getNextStartedActivity()).setup().get();
        TestHost.settle();
        // Saving with nothing changed shows a dialog and starts no service, so no request goes
        // out.
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        assertEquals("There are no changes to save.", dialogMessage());
        assertNull(shadowOf(TestHost.app()).getNextStartedService());

        details.findViewById(R.id.zone_details_menu_events).performClick();
        HvacEventActivity events = Robolectric.buildActivity(HvacEventActivity.class,
            shadowOf(details).getNextStartedActivity()).setup().get();
        TestHost.await(() -> !ZoneJobsTest.eventText(events, 1).isEmpty());
        ZoneJobsTest.eventRow(events, 2).findViewById(R.id.hvac_event_action_image).performClick();
        TestHost.settle();
        events.findViewById(R.id.txt_edit_hvac_event_start_date).performClick();
        ShadowDatePickerDialog start = shadowOf((android.app.DatePickerDialog) ShadowDialog.getLatestDialog());
        // Moves the start date one year forward, which here puts the start after the event's end.
        start.getOnDateSetListenerCallback().onDateSet(null, start.getYear() + 1, start.getMonthOfYear(), start.getDayOfMonth());
        // The save item belongs to the event fragment, found with its class name as the tag, so
        // the menu item is handed to it directly.
        events.getSupportFragmentManager().findFragmentByTag(app.dimmer2.HvacEventFragment2.class.getName())
            .onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // The order check refuses the event before any service is started.
        assertEquals("The event must start before it ends.", dialogMessage());
        assertNull(shadowOf(TestHost.app()).getNextStartedService());
    }

    @Test
    public void technicianSavingASetPointLeavesTheZonePasscodeTheMaskHides() throws Exception
    {
        ZoneJobsTest.loadFacility(1);
        ZoneDetailsActivity details = Robolectric.buildActivity(ZoneDetailsActivity.class,
            ZoneJobsTest.zoneDetails(1001, TemperatureUnit.F, TECHNICIAN)).setup().get();
        TestHost.await(() -> TestHost.screenText(details).contains("Lobby"));
        details.findViewById(R.id.zone_details_menu_change_settings).performClick();
        ZoneSettingsActivity settings = Robolectric.buildActivity(ZoneSettingsActivity.class,
            shadowOf(details).getNextStartedActivity()).setup().get();
        TestHost.settle();
        // Even a technician sees only the mask in the passcode field.
        assertEquals("****", ((EditText) settings.findViewById(R.id.fragment_txt_zone_security_passcode)).getText().toString());
        SeekBar cool = settings.findViewById(R.id.fragment_skb_cool_temp);
        // Raising cool by two steps is the only change, so this save does send a request.
        cool.setProgress(cool.getProgress() + 2);
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        // Waits for the save confirmation; the null check keeps dialogMessage from reading a
        // dialog that does not exist yet.
        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && dialogMessage().equals("The zone settings were saved."));

        // The zone as the portal now has it keeps its passcode.
        assertTrue(RequestSender.execute(TestHost.app(), new ZoneRequest.Retrieve("0004A3A10001")).isSuccessful());
        // After the zone is refreshed from the portal, the stored row must hold the real passcode,
        // not the four-asterisk mask, together with the raised cool set point of 76.
        Cursor zone = TableQuery.forTable(EntouchContract.ZoneTable.class).setProjection("Passcode", "CoolSet")
            .where("_id = ?", 1001L).query(TestHost.app());
        assertTrue(zone.moveToFirst());
        assertEquals("1234 76", zone.getString(0) + " " + zone.getInt(1));
        zone.close();
    }
}
