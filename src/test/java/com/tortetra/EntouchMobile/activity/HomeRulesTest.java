/*
 * Checks the rules behind the home screen rather than whole user jobs: row counts that must not
 * grow on reload or return, alert filters by unit type, which drawer entries each user group sees,
 * customer search grouping, and passcode form errors. Lookups and taps go through HomeJobsTest's
 * static helpers. The alerts helper hosts an AlertListFragment in a bare FragmentActivity, with
 * the arguments a facility, zone or device screen passes. Each test signs in, sets the user group
 * or impersonated user through Settings before building RootActivity, and builds a fresh one when
 * the group changes partway.
 */
package com.tortetra.EntouchMobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.tortetra.EntouchMobile.TestHost;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.fragment.AdvancedSearchFragment;
import com.tortetra.EntouchMobile.fragment.CustomerSearchFragment;
import com.tortetra.EntouchMobile.fragment.FacilityListFragment;
import com.tortetra.EntouchMobile.provider.EntouchContract.AlertTable;
import com.tortetra.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dimmer2.AlertListFragment;
import standin.PortalStandIn;

/** The rules the home screen, drawer, alert list, customer search and passcode form rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest
{
    /** The alert list as a facility, zone or device screen shows it, with its type and unit id. */
    static FragmentActivity alerts(int type, long id)
    {
        // The int type is narrowed to a byte, so only values up to 127 keep their value; the tests
        // pass 1, 4 and 5.
        Bundle args = new Bundle();
        args.putByte("AlertType", (byte) type);
        args.putLong("AssociatedId", id);
        AlertListFragment fragment = new AlertListFragment();
        fragment.setArguments(args);
        // A plain FragmentActivity is enough to host the list, with no drawer or home screen
        // around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists before the caller reads the
        // screen.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TestHost.settle();
        return host;
    }

    @Test
    public void facilityListKeepsOneRowPerFacilityAcrossReloadsAndOnComingBack() throws Exception
    {
        TestHost.signedIn();
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        RootActivity activity = controller.get();
        View loading = activity.findViewById(R.id.loading_overlay);
        // An overlay that is GONE and at least one row mark the first load as done. Later loads
        // can still follow, hence the settles after it.
        TestHost.await(() -> loading.getVisibility() == View.GONE && HomeJobsTest.list(activity).getCount() > 0);
        // The extra settles give any repeated load the chance to add duplicate rows before the
        // count is pinned at two.
        for (int i = 0; i < 3; i++)
        {
            TestHost.settle();
        }
        assertEquals(2, HomeJobsTest.list(activity).getCount());

        // A one-element array lets the anonymous observer raise a counter the lambda below reads,
        // since captured locals must be effectively final.
        int[] reloads = {0};
        // The observer counts data changes; the return must cause at least one, so the second
        // count checks a real reload and not an untouched list.
        HomeJobsTest.list(activity).getAdapter().registerDataSetObserver(new DataSetObserver()
        {
            @Override
            public void onChanged()
            {
                reloads[0]++;
            }
        });
        // This stop and restart is what must trigger the counted reload.
        controller.pause().stop().restart().start().resume();
        TestHost.await(() -> reloads[0] > 0);
        // Still two after the reload: the reload replaces rows and does not append them.
        assertEquals(2, HomeJobsTest.list(activity).getCount());
    }

    @Test
    public void alertListStillShowsTheAlertsWhenTheUserComesBack() throws Exception
    {
        TestHost.signedIn();
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        RootActivity activity = controller.get();
        HomeJobsTest.pick(activity, R.id.slide_menu_alert_item);
        TestHost.await(() -> HomeJobsTest.list(activity).getCount() == 5);
        TestHost.settle();

        controller.pause().stop().restart().start().resume();
        TestHost.settle();
        // The five rows, headings and alerts as in HomeJobsTest, must survive the return without
        // the list being emptied.
        assertEquals(5, HomeJobsTest.list(activity).getCount());
        assertTrue(TestHost.screenText(activity).contains("Lobby is above 85 F"));
    }

    @Test
    public void alertTypesFilterByTheirUnitAndSensorAlertsStayWithinTheUserAndFacility() throws Exception
    {
        TestHost.signedIn();
        // A sensor alert for facility 2 that belongs to user 999 goes straight into the alert
        // table. The signed-in user's sensor list must not show it.
        ContentValues other = new ContentValues();
        other.put("FacilityId", 2);
        other.put("RsmId", 9);
        other.put("isActive", 1);
        other.put("_CurrentUserId", 999);
        other.put("Description", "Another user's sensor alert");
        TestHost.app().getContentResolver().insert(AlertTable.CONTENT_URI, other);

        // Type 4 with id 1 lists sensor alerts: the freezer alert must show, and the lobby alert,
        // which the zone list below shows, must not.
        FragmentActivity sensors = alerts(4, 1);
        TestHost.await(() -> TestHost.screenText(sensors).contains("Walk-in Freezer is above 10 F"));
        assertFalse(TestHost.screenText(sensors).contains("Another user's sensor alert"));
        assertFalse(TestHost.screenText(sensors).contains("Lobby is above 85 F"));

        // Type 1 with zone id 1001 lists that zone's alerts, here the lobby alert followed by the
        // zone's name.
        FragmentActivity zone = alerts(1, 1001);
        TestHost.await(() -> TestHost.screenText(zone).contains("Lobby is above 85 F\nLobby\n"));
        assertFalse(TestHost.screenText(zone).contains("Walk-in Freezer"));

        // Type 5 with id 702 finds no rows, so the list shows its empty text.
        FragmentActivity dimmer = alerts(5, 702);
        TestHost.settle();
        assertTrue(TestHost.screenText(dimmer).contains("No alerts"));
    }

    @Test
    public void customerUserSeesOnlyTheCustomerSwitchUntilAPickAndSuperUsersAlsoAdvancedSearch() throws Exception
    {
        TestHost.signedIn();
        // With group 8 and no customer picked, the home screen opens on customer search and the
        // drawer offers only the switch.
        Settings.User.setUserGroup(TestHost.app(), (byte) 8);
        RootActivity customer = Robolectric.buildActivity(RootActivity.class).setup().get();
        assertTrue(HomeJobsTest.content(customer) instanceof CustomerSearchFragment);
        View drawer = HomeJobsTest.drawer(customer);
        // Map, list, alerts and advanced search must all be GONE before a pick.
        for (int entry : new int[] {R.id.slide_menu_map_item, R.id.slide_menu_list_item, R.id.slide_menu_alert_item, R.id.slide_menu_advanced_search})
        {
            assertEquals(View.GONE, drawer.findViewById(entry).getVisibility());
        }
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.slide_menu_switch_customer).getVisibility());

        ListView customers = (ListView) HomeJobsTest.content(customer).getView();
        TestHost.await(() -> customers.getCount() == 3);
        // Picking a customer, the second row here, makes the facility list entry visible in the
        // same drawer.
        HomeJobsTest.tapRow(customers, 1);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.slide_menu_list_item).getVisibility());

        // Group 2 is checked on a new RootActivity, whose drawer must show advanced search.
        Settings.User.setUserGroup(TestHost.app(), (byte) 2);
        RootActivity superUser = Robolectric.buildActivity(RootActivity.class).setup().get();
        assertEquals(View.VISIBLE, HomeJobsTest.drawer(superUser).findViewById(R.id.slide_menu_advanced_search).getVisibility());
    }

    @Test
    public void customerSearchGroupsByPriorityForGroups2And7AndItsSearchFieldPicksByEMail() throws Exception
    {
        TestHost.signedIn();
        // Group 7 gets the grouped view, an ExpandableListView whose three collapsed group rows
        // are the priority groups.
        Settings.User.setUserGroup(TestHost.app(), (byte) 7);
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        ExpandableListView groups = (ExpandableListView) HomeJobsTest.content(activity).getView();
        // getCount counts the rows currently listed, which are only the three group headers while
        // nothing is expanded.
        TestHost.await(() -> groups.getCount() == 3);
        assertTrue(TestHost.screenText(activity).contains("Priority Group 1\nPriority Group 2\nPriority Group 3\n"));

        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.customer_search_input);
        search.setText("beacon");
        // Typing filters the field's adapter down to a single match for this text.
        TestHost.await(() -> search.getAdapter().getCount() == 1);
        // The id argument is 0, yet 202 ends up stored, so the listener does not take the customer
        // id from that argument.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestHost.await(() -> HomeJobsTest.content(activity) instanceof FacilityListFragment);
        assertEquals(202L, Settings.User.getImpersonatedUserId(TestHost.app()).longValue());
    }

    @Test
    public void customerListIsShownAgainWhenTheUserComesBackFromAdvancedSearch() throws Exception
    {
        TestHost.signedIn();
        // Group 1 opens on a plain ListView of three customers.
        Settings.User.setUserGroup(TestHost.app(), (byte) 1);
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        TestHost.await(() -> ((ListView) HomeJobsTest.content(activity).getView()).getCount() == 3);
        HomeJobsTest.pick(activity, R.id.slide_menu_advanced_search);
        // Back from advanced search must return to the customer list with its rows, not to an
        // empty view.
        activity.onBackPressed();
        TestHost.settle();
        assertTrue(HomeJobsTest.content(activity) instanceof CustomerSearchFragment);
        assertEquals(3, ((ListView) HomeJobsTest.content(activity).getView()).getCount());
    }

    @Test
    public void advancedSearchManageReplyThatArrivesAfterTheDetailsAreClosedOpensNothing() throws Exception
    {
        TestHost.signedIn();
        Settings.User.setUserGroup(TestHost.app(), (byte) 2);
        Settings.User.setImpersonatedUserId(TestHost.app(), 101L);
        RootActivity activity = HomeJobsTest.home(1);
        HomeJobsTest.pick(activity, R.id.slide_menu_advanced_search);
        AutoCompleteTextView query = (AutoCompleteTextView) activity.findViewById(R.id.customer_search_input);
        query.setText("denver");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.await(() -> HomeJobsTest.list(activity).getCount() == 1);
        HomeJobsTest.tapRow(HomeJobsTest.list(activity), 0);

        // Manage is clicked and the details closed at once, before its reply is handled.
        HomeJobsTest.find(HomeJobsTest.content(activity).getView(), "Manage").performClick();
        activity.onBackPressed();
        TestHost.settle();
        assertTrue(HomeJobsTest.content(activity) instanceof AdvancedSearchFragment);
        // With the details gone, the late reply must start no facility screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void changePasscodeShowsMissingFieldsAndThePortalsRefusalAndStaysOpen() throws Exception
    {
        PortalStandIn portal = TestHost.signedIn();
        ChangePasscodeActivity change = Robolectric.buildActivity(ChangePasscodeActivity.class).setup().get();
        // Saving an empty form lists each missing field in a single message.
        change.findViewById(R.id.save).performClick();
        String missing = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(missing, missing.contains("Enter your current passcode.") && missing.contains("Enter a new passcode."));

        ((EditText) change.findViewById(R.id.activity_change_password_original)).setText("Wrong-1");
        ((EditText) change.findViewById(R.id.activity_change_password_new)).setText("Rainy-Day-7");
        ((EditText) change.findViewById(R.id.activity_change_passcode_confirm_label)).setText("Rainy-Day-7");
        change.findViewById(R.id.save).performClick();
        TestHost.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
            .equals("The current passcode is not correct."));
        // The neutral button dismisses the refusal, and the screen must stay open for another try.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertFalse(change.isFinishing());
        // The old passcode still signs in, so the refused change left the account as it was.
        assertNotNull(portal.signIn(portal.accountEmail(), portal.accountPasscode()));
    }
}
