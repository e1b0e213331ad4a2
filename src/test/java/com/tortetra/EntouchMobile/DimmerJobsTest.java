/*
 * Drives the dimmer screens the way a user does under Robolectric: sign in, list the facilities,
 * open facility 1 and its dimmers, then open one dimmer and work through its menu. Robolectric
 * does not launch started activities itself. So each screen is built from the intent the previous
 * one started, taken with shadowOf(...).getNextStartedActivity(). TestHost.settle and
 * TestHost.await let background work and posted results finish before each check, and
 * PostingResultReceiverShadow is installed for every test. The helpers find and tap list rows,
 * menu labels, action bar titles and dialog buttons.
 */
package com.tortetra.EntouchMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.activity.DimmerActivity;
import com.tortetra.EntouchMobile.activity.DimmerDetailsActivity;
import com.tortetra.EntouchMobile.activity.DimmerEventActivity;
import com.tortetra.EntouchMobile.activity.DimmerGraphActivity;
import com.tortetra.EntouchMobile.activity.DimmerScheduleActivity;
import com.tortetra.EntouchMobile.activity.DimmerSettingsActivity;
import com.tortetra.EntouchMobile.activity.FacilityInformationActivity;
import com.tortetra.EntouchMobile.provider.CustomFacilityRequest$Search;
import com.tortetra.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.adapters.LoadTabsAdapter;
import app.dimmer2.DimmerSecuritySettingsFragment;
import app.dimmer2.DimmerSettingsFragment;
import app.io.RequestSender;
import com.solvolor.library.common.Restful.Request.DimmerRequest;
import model.DimmerSchedule;
import model.FacilityRole;

/** The dimmer jobs, each as a user does it from a picked facility. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingResultReceiverShadow.class)
public class DimmerJobsTest
{
    /** Signs in, lists the facilities as the home screen does, opens facility 1 and taps Dimmers. */
    static DimmerActivity dimmers() throws Exception
    {
        // Fills the stored facility list the same way the home screen's search does, before any
        // screen opens.
        TestHost.signedIn();
        CustomFacilityRequest$Search search = new CustomFacilityRequest$Search();
        search.setRecordId(Settings.User.getId(TestHost.app()));
        search.setInvited(Boolean.TRUE);
        assertTrue(RequestSender.execute(TestHost.app(), search).isSuccessful());

        FacilityInformationActivity facility = Robolectric.buildActivity(FacilityInformationActivity.class,
            FacilityInformationActivity.createIntent(TestHost.app(), 1)).setup().get();
        // Waits until the facility screen shows its loaded content, so the menu tap acts on a
        // loaded screen.
        TestHost.await(() -> TestHost.screenText(facility).contains("Conference Room"));
        // The Dimmers item goes straight to onOptionsItemSelected as a RoboMenuItem, so no real
        // menu is needed to start DimmerActivity.
        facility.onOptionsItemSelected(new RoboMenuItem(R.id.facility_dimmers));
        DimmerActivity activity = Robolectric.buildActivity(DimmerActivity.class, shadowOf(facility).getNextStartedActivity()).setup().get();
        // Facility 1 is expected to have two dimmers, and the list must reach that count before it
        // is used.
        TestHost.await(() -> list(activity).getCount() == 2);
        return activity;
    }

    /** Opens the Lobby Dimmer (the list's first row) as a tap on it does. */
    static DimmerDetailsActivity lobbyDimmer() throws Exception
    {
        DimmerActivity activity = dimmers();
        ListView list = list(activity);
        // performItemClick is given the adapter's own view for row 0, as a tap would deliver it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        DimmerDetailsActivity details = Robolectric.buildActivity(DimmerDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TestHost.await(() -> TestHost.screenText(details).contains("Lobby Dimmer"));
        return details;
    }

    static ListView list(DimmerActivity activity)
    {
        // The list belongs to the ListFragment placed in android.R.id.content, the activity's root
        // container.
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
    }

    static ListView detailsMenu(DimmerDetailsActivity details)
    {
        // The root view of the details menu fragment is itself the ListView, so the result of
        // getView is cast directly.
        return (ListView) details.getSupportFragmentManager().findFragmentById(R.id.device_details_menu_fragment).getView();
    }

    static List<String> menuLabels(DimmerDetailsActivity details)
    {
        List<String> labels = new ArrayList<>();
        ListView menu = detailsMenu(details);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
        {
            // Labels are read from the adapter's MenuItem2 items, not from row views, so no row
            // has to be laid out.
            labels.add(((LoadTabsAdapter.MenuItem2) menu.getAdapter().getItem(i)).label);
        }
        return labels;
    }

    /** Taps a row of the details menu and returns the screen it starts. */
    static Intent openFromMenu(DimmerDetailsActivity details, String label)
    {
        ListView menu = detailsMenu(details);
        // indexOf gives -1 for a label the menu lacks, and the assertion then fails with that
        // label as its message instead of clicking a wrong row.
        int position = menuLabels(details).indexOf(label);
        assertTrue(label, position >= 0);
        // The click passes a null view and the row's position; the screen it starts is read back
        // after settle.
        menu.performItemClick(null, position, 0);
        TestHost.settle();
        return shadowOf(details).getNextStartedActivity();
    }

    /** Taps the action bar item with the given title. */
    static void tapAction(Activity activity, String title)
    {
        // Invalidating and settling rebuilds the options menu, so items the screen adds after
        // loading are in the toolbar menu searched below.
        activity.invalidateOptionsMenu();
        TestHost.settle();
        // The action bar is the appcompat Toolbar, and its MenuBuilder's performItemAction fires
        // an item the way a tap does.
        MenuBuilder menu = (MenuBuilder) ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem item = menu.getItem(i);
            // Titles must match exactly; contentEquals is used because item titles are
            // CharSequence.
            if (title.contentEquals(item.getTitle()))
            {
                menu.performItemAction(item, 0);
                TestHost.settle();
                return;
            }
        }
        // Reached only when no item has the title, which the failure message then names.
        fail("no action " + title);
    }

    static void clickDialogButton(int which)
    {
        // Acts on the most recent AlertDialog, so it has to be called after the dialog has
        // appeared.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        TestHost.settle();
    }

    @Test
    public void dimmersListTheFacilitysDimmersAndOneShowsItsDetailsMenuByRoleAndRefresh() throws Exception
    {
        DimmerActivity activity = dimmers();
        // The screen text lists the rows in order, one value per line; the second dimmer shows
        // Offline.
        assertTrue(TestHost.screenText(activity).startsWith("Lobby Dimmer\n0\nConference Dimmer\nOffline\n1\n"));

        ListView list = list(activity);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DimmerDetailsActivity details = Robolectric.buildActivity(DimmerDetailsActivity.class, intent).setup().get();
        TestHost.await(() -> TestHost.screenText(details).contains("Lobby Dimmer"));
        // The header shows the level, the lock state and the override state, in that order.
        assertTrue(TestHost.screenText(details).startsWith("Lobby Dimmer\n80 %\nUnlocked\nOn Schedule\n"));
        assertEquals("[Settings, Alerts, Schedule, Events, Graphs]", menuLabels(details).toString());

        // someone else dims the lobby; refresh shows it
        DimmerRequest.Update update = new DimmerRequest.Update("0004A3E10001");
        update.setLightLevel(55);
        assertTrue(RequestSender.execute(TestHost.app(), update).isSuccessful());
        // The level was changed at the portal outside the screen, and only the refresh item makes
        // the details screen fetch it again.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        TestHost.await(() -> TestHost.screenText(details).contains("55 %"));

        // a user who may only view the facility gets no Settings
        intent.putExtra("FacilityRole", FacilityRole.VIEW_FACILITY);
        // The same intent now carries VIEW_FACILITY as its FacilityRole extra, and a new details
        // screen built from it leaves Settings out while the other four entries keep their order.
        DimmerDetailsActivity viewer = Robolectric.buildActivity(DimmerDetailsActivity.class, intent).setup().get();
        TestHost.await(() -> TestHost.screenText(viewer).contains("Lobby Dimmer"));
        assertEquals("[Alerts, Schedule, Events, Graphs]", menuLabels(viewer).toString());
    }

    @Test
    public void dimmerSettingsAreSavedToThePortalAndShownByTheDetailsOnReturn() throws Exception
    {
        DimmerDetailsActivity details = lobbyDimmer();
        // The intent is kept so it can be passed back as the request when the settings result is
        // delivered.
        Intent intent = openFromMenu(details, "Settings");
        DimmerSettingsActivity settings = Robolectric.buildActivity(DimmerSettingsActivity.class, intent).setup().get();
        TestHost.settle();

        // Settings are split into pages, one fragment each, and page finds each by fragment class;
        // the spinner positions match the values in the trailing comments only while the spinner
        // lists keep their order.
        View levelPage = page(settings, DimmerSettingsFragment.class);
        ((Spinner) levelPage.findViewById(R.id.fragment_spn_dimmer_do_override_level)).setSelection(1);   // Override
        ((Spinner) levelPage.findViewById(R.id.fragment_spn_dimmer_light_level)).setSelection(8);         // 60
        ((Spinner) levelPage.findViewById(R.id.fragment_spn_dimmer_hold_duration)).setSelection(1);       // 1 hour
        // The security page has its own hold duration spinner with the same id, which is why each
        // page's view is searched on its own.
        View securityPage = page(settings, DimmerSecuritySettingsFragment.class);
        ((Spinner) securityPage.findViewById(R.id.fragment_spn_dimmer_hold_duration)).setSelection(2);    // 2 hours
        ((Spinner) securityPage.findViewById(R.id.fragment_spn_dimmer_lock_mode)).setSelection(1);        // Locked
        ((TextView) securityPage.findViewById(R.id.fragment_txt_dimmer_security_passcode)).setText("4321");
        TestHost.settle();
        // The confirmation dialog appears only after the save request returns, hence the await.
        tapAction(settings, "Save");
        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("The dimmer settings were saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The neutral button closes the confirmation, and the settings screen then finishes.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(settings.isFinishing());

        // Robolectric does not route results between activities, so the result code and intent of
        // the settings screen are handed to the details screen together with the original request
        // intent.
        shadowOf(details).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // The header now shows the saved level, Locked and Overridden, in its usual order.
        TestHost.await(() -> TestHost.screenText(details).contains("60 %\nLocked\nOverridden\n"));

        // A fresh settings screen shows what was stored: TwoHours in the security page's hold
        // spinner and the passcode back in its field.
        DimmerSettingsActivity again = Robolectric.buildActivity(DimmerSettingsActivity.class, openFromMenu(details, "Settings")).setup().get();
        TestHost.settle();
        View security = page(again, DimmerSecuritySettingsFragment.class);
        assertEquals(DimmerSchedule.TwoHours, ((Spinner) security.findViewById(R.id.fragment_spn_dimmer_hold_duration)).getSelectedItem());
        assertEquals("4321", ((TextView) security.findViewById(R.id.fragment_txt_dimmer_security_passcode)).getText().toString());
    }

    /**
     * Returns the view of the first fragment of the given class that the activity's fragment
     * manager holds, and fails the test if there is none.
     */
    static View page(DimmerSettingsActivity settings, Class<?> fragment)
    {
        for (android.support.v4.app.Fragment f : settings.getSupportFragmentManager().getFragments())
        {
            if (fragment.isInstance(f))
            {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + fragment);
    }

    @Test
    public void aScheduleSlotEditedAndSavedIsShownAfterAReload() throws Exception
    {
        DimmerDetailsActivity details = lobbyDimmer();
        Intent intent = openFromMenu(details, "Schedule");
        DimmerScheduleActivity schedule = Robolectric.buildActivity(DimmerScheduleActivity.class, intent).setup().get();
        // Grid rows are periods and columns are days, so cellText(grid, 0, 1) is period 0 on day
        // 1; the await holds until the schedule has loaded.
        TableLayout grid = schedule.findViewById(R.id.tbl_schedule);
        TestHost.await(() -> cellText(grid, 0, 1).equals("07:00 AM Light Level:\n80%"));
        // Column 0 of a period row has no visible time, so cellText gives an empty string for it.
        assertEquals("", cellText(grid, 0, 0));

        // Monday's first slot: 06:30, 90 %, copied to Tuesday
        ((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
        TestHost.settle();
        // The tap on row 1, column 1 (period 0 on day 1 in cellText's terms) opened the slot
        // editor, and its child 1 is the row of the first slot.
        View editor = schedule.findViewById(R.id.frg_tbl_edit_hvac_schedule);
        ViewGroup slot = (ViewGroup) ((ViewGroup) editor).getChildAt(1);
        slot.findViewById(R.id.txt_edit_dimmer_schedule_date).performClick();
        // The time field opens a TimePickerDialog; updateTime and then the positive button set
        // 06:30 as a user would.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        slot.findViewById(R.id.txt_edit_dimmer_schedule_light_level).performClick();
        // Light levels are picked from a list dialog by item index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((ViewGroup) schedule.findViewById(R.id.schedule_day_list)).getChildAt(2).performClick();
        // Child 2 of the day list is tapped before saving so that the slot is also copied to that
        // day.
        TestHost.settle();
        tapAction(schedule, "Save");
        // Saving removes the editor fragment, so its view disappearing marks the save as done.
        TestHost.await(() -> schedule.findViewById(R.id.frg_tbl_edit_hvac_schedule) == null);

        // A second screen built from the same intent loads the schedule again, so the checks below
        // see the saved data and not the edited views.
        DimmerScheduleActivity reloaded = Robolectric.buildActivity(DimmerScheduleActivity.class, intent).setup().get();
        TableLayout again = reloaded.findViewById(R.id.tbl_schedule);
        TestHost.await(() -> cellText(again, 0, 1).equals("06:30 AM Light Level:\n90%"));
        // Days 1 and 2 both hold the edited slot, while day 3 keeps the original 07:00 at 80%.
        assertEquals("06:30 AM Light Level:\n90%", cellText(again, 0, 2));
        assertEquals("07:00 AM Light Level:\n80%", cellText(again, 0, 3));
    }

    static String cellText(TableLayout grid, int period, int day)
    {
        // Row 0 of the table sits before the periods, so period p is in row p + 1; a cell whose
        // time view is hidden reads as empty.
        ViewGroup cell = (ViewGroup) ((ViewGroup) grid.getChildAt(period + 1)).getChildAt(day);
        TextView time = cell.findViewById(R.id.cell_dimmer_time);
        TextView level = cell.findViewById(R.id.cell_dimmer_light_level);
        return time.getVisibility() != View.VISIBLE ? "" : time.getText() + " " + level.getText();
    }

    @Test
    public void anEventIsAddedEditedAndDeleted() throws Exception
    {
        DimmerDetailsActivity details = lobbyDimmer();
        DimmerEventActivity events = Robolectric.buildActivity(DimmerEventActivity.class, openFromMenu(details, "Events")).setup().get();
        // An existing event with level 40 must be on screen before editing starts, and it must
        // survive the delete at the end.
        TestHost.await(() -> TestHost.screenText(events).contains("Light Level: 40"));

        // add event 2 at 90 %
        View row2 = events.findViewById(R.id.dimmer_event_row_2);
        // On an empty row the action image adds an event; on a filled row the same image deletes
        // it, as the last step shows.
        row2.findViewById(R.id.dimmer_event_action_image).performClick();
        TestHost.settle();
        events.findViewById(R.id.txt_edit_dimmer_event_light_level).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        tapAction(events, "Save");
        // The await matches the exact message, so it waits for the save's own dialog and not for
        // whatever dialog came before.
        TestHost.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
            && "The event was saved.".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        // The row shows the new level once the events reload after the dialog closes.
        TestHost.await(() -> cell(row2, R.id.dimmer_event_cell_set_point).equals("Light Level: 90"));

        // edit it to 70 %
        row2.performClick();
        // A tap on the row itself opens the editor on the existing event.
        TestHost.settle();
        events.findViewById(R.id.txt_edit_dimmer_event_light_level).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        tapAction(events, "Save");
        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        TestHost.await(() -> cell(row2, R.id.dimmer_event_cell_set_point).equals("Light Level: 70"));

        // delete it
        row2.findViewById(R.id.dimmer_event_action_image).performClick();
        // The delete asks for confirmation, and the positive button confirms it.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Once the row is empty, its set point cell is hidden or no longer reads "Light".
        TestHost.await(() -> !cell(row2, R.id.dimmer_event_cell_set_point).startsWith("Light"));
        // Only event 2 is removed; the other event, at level 40, stays.
        assertTrue(TestHost.screenText(events).contains("Light Level: 40"));
    }

    static String cell(View row, int id)
    {
        TextView text = row.findViewById(id);
        // Hidden cells read as empty, so an emptied row compares as an empty string.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    @Test
    public void graphsShowLightLevelAndOverrideForADayAndAWeek() throws Exception
    {
        DimmerDetailsActivity details = lobbyDimmer();
        DimmerGraphActivity graphs = Robolectric.buildActivity(DimmerGraphActivity.class, openFromMenu(details, "Graphs")).setup().get();
        // Graph data arrives after loading, so the await waits until the first series has points.
        TestHost.await(() -> graphs.getGraphData().get(0).domainValues != null && graphs.getGraphData().get(0).domainValues.length > 0);
        assertEquals("Light Level", graphs.getGraphData().get(0).title);
        assertEquals("Override Status", graphs.getGraphData().get(1).title);
        int day = graphs.getGraphData().get(0).domainValues.length;
        // The day series must have between 259 and 289 points; the bounds allow a range rather
        // than one exact count.
        assertTrue("day points " + day, day >= 259 && day <= 289);
        // Both series share one time axis, so their point counts are equal.
        assertEquals(day, graphs.getGraphData().get(1).domainValues.length);

        // The 7 Day View action reloads the graphs over a week.
        tapAction(graphs, "7 Day View");
        TestHost.await(() -> graphs.getGraphData().get(0).domainValues.length > 300);
        // The week series must grow past 300 points and stay at most 337.
        assertTrue(graphs.getGraphData().get(0).domainValues.length <= 337);
        assertFalse(TestHost.screenText(graphs).isEmpty());
    }
}
