/*
 * Drives the signed-in home screen through Robolectric the way a user would: each test signs in,
 * builds RootActivity or an account screen, taps drawer entries, rows, menu items and dialog
 * buttons, and then checks the fragment in the content container, the visible text, or the next
 * intent the screen started. HomeRulesTest reuses the static helpers here for lookups and taps. A
 * screen reached through open is built from the intent its starter recorded.
 * getNextStartedActivity removes that intent from the starter's queue, so tests read starts in the
 * order the taps caused them.
 */
package com.tortetra.EntouchMobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetra.EntouchMobile.TestHost;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.fragment.AdvancedSearchFragment;
import com.tortetra.EntouchMobile.fragment.CustomerSearchFragment;
import com.tortetra.EntouchMobile.fragment.FacilityListFragment;
import com.tortetra.EntouchMobile.provider.EntouchContract.FacilityTable;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dimmer2.AlertListFragment;
import app.dimmer2.FacilityMapFragment;
import dialog.ProgressDialogFragment;
import standin.PortalStandIn;

/**
 * The home screen, drawer, search, account and log-out jobs, each as a user does it after signing
 * in. Edit profile has no test: its screen stops in onCreate at the state query of
 * widget/LocationSpinners, whose hidden column ("") is left as the code has it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest
{
    // ---- helpers ----

    /** The home screen as the sign-in screen opens it, once its first screen shows its rows. */
    static RootActivity home()
    {
        // Two matches the two facility rows the first test reads on screen after
        // TestHost.signedIn; tests that narrow the list to one customer call home(1) instead.
        return home(2);
    }

    static RootActivity home(int facilities)
    {
        // setup() runs create, start, resume and visible, so the activity's fragments are attached
        // before the condition below is first checked.
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Both parts of the condition matter: the container can hold another fragment first, or a
        // facility list whose rows are still loading. With a wrong expected count the condition
        // never becomes true.
        TestHost.await(() -> content(activity) instanceof FacilityListFragment
            && ((ListFragment) content(activity)).getListAdapter().getCount() == facilities);
        return activity;
    }

    /**
     * Returns whatever fragment RootActivity currently shows in its content container; drawer
     * picks replace it, so callers check its type before casting.
     */
    static Fragment content(FragmentActivity activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.act_root_content);
    }

    /**
     * Throws ClassCastException when the content is not a ListFragment, as with the map screen,
     * and a NullPointerException when the container is empty; callers check the type first.
     */
    static ListView list(FragmentActivity activity)
    {
        return ((ListFragment) content(activity)).getListView();
    }

    /**
     * The drawer lives in its own fragment, apart from the content container, and its entries are
     * found by id under its root view.
     */
    static View drawer(FragmentActivity activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frg_slide_menu).getView();
    }

    /** Taps a drawer entry and lets the screen it opens settle. */
    static void pick(FragmentActivity activity, int entry)
    {
        drawer(activity).findViewById(entry).performClick();
        TestHost.settle();
    }

    static void tapRow(ListView list, int position)
    {
        // The row view is built from the adapter with no convert view, so the tap works whether or
        // not the ListView has laid out that child. The item id comes from the adapter, so
        // listeners that key on the id get the row's real id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        TestHost.settle();
    }

    /** The first shown view with this text under the root, or null. */
    static TextView find(View root, String text)
    {
        // A hidden branch is skipped whole, so text under a GONE or INVISIBLE parent is never
        // found, even when the child itself is VISIBLE.
        if (root.getVisibility() != View.VISIBLE)
        {
            return null;
        }
        // contentEquals needs the whole text to match, so "2" matches a bare count label but not
        // "2 alerts".
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
        {
            return (TextView) root;
        }
        if (root instanceof ViewGroup)
        {
            // Children are searched depth first in index order, so the match returned is the one
            // earliest in layout order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    static MenuItem menuItem(Activity activity, int id)
    {
        // The action bar here is a support Toolbar under the appcompat action_bar id; findItem
        // returns null when its menu has no item with that id.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    static void assertOpensFacility(Activity from, long facilityId)
    {
        // getNextStartedActivity removes the intent from the shadow's queue, so two asserts in a
        // row check two separate starts in the order they happened. When nothing was started,
        // started is null and the next line fails with a NullPointerException.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(FacilityInformationActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing FacilityId extra fail the comparison instead of
        // matching some real id.
        assertEquals(facilityId, started.getLongExtra("FacilityId", -1));
    }

    static <T extends Activity> T open(Activity from, Class<T> type)
    {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The new activity is built from the recorded intent, so its extras arrive exactly as the
        // starting screen put them.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        TestHost.settle();
    }

    // ---- jobs ----

    @Test
    public void facilityListShowsAddressAndAlertCountSearchesByNameAndOpensTheTappedFacility() throws Exception
    {
        TestHost.signedIn();
        RootActivity activity = home();
        // The expected block fixes both rows in order, each with its name, two address lines, its
        // alert count and the Alerts label, one line per shown text.
        assertTrue(TestHost.screenText(activity).contains(
            "Congress Avenue Office\n100 Congress Ave\nAustin, TX 78701\n2\nAlerts\n"
                + "Larimer Street Store\n1550 Larimer St\nDenver, CO 80202\n1\nAlerts\n"));

        MenuItem searchItem = menuItem(activity, R.id.menu_facility_search);
        // Expanding first opens the SearchView, as a tap on the search icon would, before a query
        // is set on it.
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        // Passing false submits nothing: the text only drives the suggestion adapter, which must
        // narrow to one facility for this query.
        search.setQuery("larimer", false);
        TestHost.await(() -> search.getSuggestionsAdapter().getCount() == 1);
        AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // The suggestion click is fired straight on the field's listener with the suggestion's row
        // id. For this query that id is facility 2, as the next assert checks.
        field.getOnItemClickListener().onItemClick(null, null, 0, search.getSuggestionsAdapter().getItemId(0));
        assertOpensFacility(activity, 2);

        // The first list row is facility 1, so a plain row tap must start the facility screen with
        // that id and not the one picked by search.
        tapRow(list(activity), 0);
        assertOpensFacility(activity, 1);
    }

    @Test
    public void mapShowsAMarkerPerFacilityWhoseInfoWindowOpensTheFacility() throws Exception
    {
        TestHost.signedIn();
        RootActivity activity = home();
        pick(activity, R.id.slide_menu_map_item);
        assertTrue(content(activity) instanceof FacilityMapFragment);
        View map = activity.findViewById(R.id.fragment_mpv_facilities);
        // The condition needs both titles, one per facility, before any marker is clicked.
        TestHost.await(() -> find(map, "Larimer Street Store") != null && find(map, "Congress Avenue Office") != null);

        // Clicking the title shows that facility's info window, whose text gives the alert count
        // in lower case on one line.
        find(map, "Congress Avenue Office").performClick();
        assertTrue(TestHost.screenText(activity).contains("Congress Avenue Office\n100 Congress Ave\nAustin, TX 78701\n2 alerts\n"));
        ((View) find(map, "2 alerts").getParent()).performClick();
        assertOpensFacility(activity, 1);
    }

    @Test
    public void mapShowsAFacilitysNewNameAfterTheUserLeavesAndComesBack() throws Exception
    {
        TestHost.signedIn();
        // The controller is kept so the activity can be taken through stop and restart later in
        // the test.
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        RootActivity activity = controller.get();
        TestHost.await(() -> content(activity) instanceof FacilityListFragment && list(activity).getCount() == 2);
        pick(activity, R.id.slide_menu_map_item);
        View map = activity.findViewById(R.id.fragment_mpv_facilities);
        TestHost.await(() -> find(map, "Larimer Street Store") != null);

        // Leaving and returning runs pause, stop, restart, start and resume in the order Android
        // uses. The rename happens only afterwards, so the map must still follow the facility
        // table after coming back.
        controller.pause().stop().restart().start().resume();
        TestHost.settle();
        ContentValues renamed = new ContentValues();
        renamed.put("Name", "Larimer Street Market");
        // The update goes straight to row 2 of the local facility table, with no portal request,
        // so the map can only learn of the new name by watching the table.
        TableQuery.forTable(FacilityTable.class).where("_id = ?", 2L).update(TestHost.app(), renamed);
        TestHost.await(() -> find(map, "Larimer Street Market") != null);
        // The old name must also be gone, so a marker added beside the old one still fails.
        assertNull(find(map, "Larimer Street Store"));
    }

    @Test
    public void alertsListEveryActiveAlertByFacilityAndAFacilityCountOpensThatFacilitysAlerts() throws Exception
    {
        TestHost.signedIn();
        RootActivity activity = home();
        pick(activity, R.id.slide_menu_alert_item);
        assertTrue(content(activity) instanceof AlertListFragment);
        // Five rows are two facility headings plus three alerts, since the matched text puts each
        // facility's name above its own alert lines.
        TestHost.await(() -> list(activity).getCount() == 5);
        String all = TestHost.screenText(activity);
        // (?s) lets .* cross line breaks, so the pattern fixes only order: each facility heading
        // comes before its own alerts, and the first facility comes first.
        assertTrue(all, all.matches("(?s).*Congress Avenue Office\n.*Walk-in Freezer is above 10 F\n.*Lobby is above 85 F\n.*"
            + "Larimer Street Store\n.*Back Office lost its connection\nBack Office\n.*"));
        // The list holds only active alerts, and this alert text must stay out of it.
        assertFalse(all.contains("Conference Dimmer is offline"));

        pick(activity, R.id.slide_menu_list_item);
        TestHost.await(() -> content(activity) instanceof FacilityListFragment && list(activity).getCount() == 2);
        // Because find needs the full text, "2" matches only the first facility's count label;
        // tapping it swaps the content to that facility's alert list.
        find(list(activity), "2").performClick();
        TestHost.settle();
        assertTrue(content(activity) instanceof AlertListFragment);
        TestHost.await(() -> list(activity).getCount() == 4);
        String facility = TestHost.screenText(activity);
        assertTrue(facility, facility.contains("Walk-in Freezer is above 10 F") && facility.contains("Lobby is above 85 F"));
        // The other facility's alert must be absent, which is what shows the list is filtered to
        // the tapped facility.
        assertFalse(facility.contains("Back Office lost its connection"));
    }

    @Test
    public void drawerShowsTheUserAndActiveAlertCountOpensEachScreenAndHidesWhatTheRoleDoesNotHave() throws Exception
    {
        TestHost.signedIn();
        RootActivity activity = home();
        View drawer = drawer(activity);
        // The drawer header must show the signed-in user's name and e-mail as plain text.
        assertEquals("Pat Owner", ((TextView) drawer.findViewById(R.id.frg_user_name)).getText().toString());
        assertEquals("pat.owner@example.com", ((TextView) drawer.findViewById(R.id.frg_user_email)).getText().toString());
        TextView badge = (TextView) drawer.findViewById(R.id.slide_menu_txt_my_alerts_count);
        // The badge is filled in after the screen opens, so the condition waits for its text. 3 is
        // the active alerts of both facilities together, two plus one.
        TestHost.await(() -> badge.getText().toString().equals("3"));
        // The badge background is a drawable whose level must equal the count, 3 here.
        assertEquals(3, badge.getBackground().getLevel());
        // This role has neither customer switching nor advanced search, so both entries stay GONE;
        // HomeRulesTest covers the groups that show them.
        assertEquals(View.GONE, drawer.findViewById(R.id.slide_menu_switch_customer).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.slide_menu_advanced_search).getVisibility());

        pick(activity, R.id.slide_menu_map_item);
        assertTrue(content(activity) instanceof FacilityMapFragment);
        pick(activity, R.id.slide_menu_alert_item);
        assertTrue(content(activity) instanceof AlertListFragment);
        pick(activity, R.id.slide_menu_list_item);
        assertTrue(content(activity) instanceof FacilityListFragment);
        pick(activity, R.id.slide_menu_contact_us);
        // open consumes the About start, so the header tap below is read as a start of its own.
        open(activity, AboutActivity.class);
        // The drawer header itself, not a list entry, opens the account screen.
        pick(activity, R.id.slide_menu_vw_header);
        assertTrue(TestHost.screenText(open(activity, MyAccountActivity.class)).contains("Edit profile\nChange passcode\n"));
    }

    @Test
    public void customerGroupUserPicksACustomerAndHomeListsThatCustomersFacilities() throws Exception
    {
        TestHost.signedIn();
        // Group 8 with user 201 impersonated makes home list only that customer's facility, hence
        // home(1).
        Settings.User.setUserGroup(TestHost.app(), (byte) 8);
        Settings.User.setImpersonatedUserId(TestHost.app(), 201L);
        RootActivity activity = home(1);
        assertTrue(TestHost.screenText(activity).contains("Larimer Street Store"));

        pick(activity, R.id.slide_menu_switch_customer);
        assertTrue(content(activity) instanceof CustomerSearchFragment);
        ListView customers = (ListView) content(activity).getView();
        // The switch list must hold three customers, in the order checked below.
        TestHost.await(() -> customers.getCount() == 3);
        assertTrue(TestHost.screenText(activity).contains("Owner Properties LLC\nAcme Retail\nBeacon Offices\n"));
        // Row 0 is the customer whose user id is 101, as the stored setting after the tap shows;
        // its facility list has one row.
        tapRow(customers, 0);
        TestHost.await(() -> content(activity) instanceof FacilityListFragment && list(activity).getCount() == 1
            && TestHost.screenText(activity).contains("Congress Avenue Office"));
        assertFalse(TestHost.screenText(activity).contains("Larimer Street Store"));
        // The pick is written to the impersonated user id setting, replacing 201 with 101.
        assertEquals(101L, Settings.User.getImpersonatedUserId(TestHost.app()).longValue());
    }

    @Test
    public void advancedSearchListsMatchesShowsDetailsAndManageOpensTheFacility() throws Exception
    {
        TestHost.signedIn();
        // Group 2 shows the advanced search entry, and user 101 fixes whose facilities the home
        // list shows first.
        Settings.User.setUserGroup(TestHost.app(), (byte) 2);
        Settings.User.setImpersonatedUserId(TestHost.app(), 101L);
        RootActivity activity = home(1);
        pick(activity, R.id.slide_menu_advanced_search);
        assertTrue(content(activity) instanceof AdvancedSearchFragment);

        AutoCompleteTextView query = (AutoCompleteTextView) activity.findViewById(R.id.customer_search_input);
        query.setText("denver");
        // The search is sent through the editor action, as the keyboard's search key would send
        // it.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.await(() -> list(activity).getCount() == 1);
        // A result row gives customer, facility name, street, city and state, each on its own
        // line.
        assertTrue(TestHost.screenText(activity).contains("Acme Retail\nLarimer Street Store\n1550 Larimer St\nDenver\nCO\n"));

        // Tapping the match swaps in its details, with the facility's full address and its
        // contacts.
        tapRow(list(activity), 0);
        assertTrue(TestHost.screenText(activity).contains("Larimer Street Store\n1550 Larimer St\nDenver, CO 80202\n"
            + "Contact 1\nAlex Rivera\nOperations\n303-555-0121\n"));
        find(content(activity).getView(), "Manage").performClick();
        // Manage answers later, as HomeRulesTest's closed-details case shows, so the start is only
        // peeked here; assertOpensFacility then consumes it.
        TestHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertOpensFacility(activity, 2);
    }

    @Test
    public void aboutShowsTheVersionAndEachSupportActionStartsItsIntent() throws Exception
    {
        TestHost.signedIn();
        RootActivity activity = home();
        pick(activity, R.id.slide_menu_contact_us);
        AboutActivity about = open(activity, AboutActivity.class);
        // The About screen must show its version line and the three support contacts in this
        // order.
        assertTrue(TestHost.screenText(about).contains("Version 1.6.9\n1-800-555-0100\nsupport@example.com\nwww.example.com\n"));

        about.findViewById(R.id.img_activity_about_phone).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        // Action and data are joined into one string, so a mismatch reports both at once.
        assertEquals(Intent.ACTION_DIAL + " tel:1-800-555-0100", dial.getAction() + " " + dial.getData());
        about.findViewById(R.id.img_activity_about_email).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@example.com", mail.getAction() + " " + mail.getData());
        about.findViewById(R.id.img_activity_about_website).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        // The shown web address is opened through ACTION_VIEW with the http scheme put in front of
        // it.
        assertEquals(Intent.ACTION_VIEW + " http://www.example.com", web.getAction() + " " + web.getData());
    }

    @Test
    public void changePasscodeSendsOldNewAndConfirmAndAConfirmThatDiffersShowsTheFormError() throws Exception
    {
        // signedIn returns the portal, so the test can read the account's passcode and later sign
        // in against it.
        PortalStandIn portal = TestHost.signedIn();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.my_account_change_passcode).performClick();
        ChangePasscodeActivity change = open(account, ChangePasscodeActivity.class);
        ((EditText) change.findViewById(R.id.activity_change_password_original)).setText(portal.accountPasscode());
        ((EditText) change.findViewById(R.id.activity_change_password_new)).setText("Rainy-Day-7");
        ((EditText) change.findViewById(R.id.activity_change_passcode_confirm_label)).setText("Rainy-Day-8");
        change.findViewById(R.id.save).performClick();
        // The form catches the differing confirm itself; the exact message is compared, trailing
        // line break included.
        assertEquals("The new passcodes do not match.\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No service start may be queued on the application after the form refuses.
        assertNull(shadowOf(TestHost.app()).peekNextStartedService());

        ((EditText) change.findViewById(R.id.activity_change_passcode_confirm_label)).setText("Rainy-Day-7");
        change.findViewById(R.id.save).performClick();
        TestHost.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
            .equals("Your passcode has been changed."));
        // Signing in with the new passcode shows the portal stored it, not just that the screen
        // reported success.
        assertTrue(portal.signIn(portal.accountEmail(), "Rainy-Day-7") != null);
    }

    @Test
    public void changePasscodeShowsTheSuccessWhenTheReplyArrivedWhileTheScreenWasPaused() throws Exception
    {
        PortalStandIn portal = TestHost.signedIn();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.my_account_change_passcode).performClick();
        // The controller is kept so the screen can be paused while the request is still under way.
        ActivityController<ChangePasscodeActivity> controller =
            Robolectric.buildActivity(ChangePasscodeActivity.class, shadowOf(account).getNextStartedActivity()).setup();
        ChangePasscodeActivity change = controller.get();
        ((EditText) change.findViewById(R.id.activity_change_password_original)).setText(portal.accountPasscode());
        ((EditText) change.findViewById(R.id.activity_change_password_new)).setText("Rainy-Day-7");
        ((EditText) change.findViewById(R.id.activity_change_passcode_confirm_label)).setText("Rainy-Day-7");
        change.findViewById(R.id.save).performClick();
        // Pausing right after the tap lets the reply arrive while the screen is not resumed.
        controller.pause();
        TestHost.settle();
        // The portal already holds the new passcode before the screen comes back.
        assertTrue(portal.signIn(portal.accountEmail(), "Rainy-Day-7") != null);

        controller.resume();
        TestHost.settle();
        // The success dialog must appear on resume, so a reply that came in while paused is shown
        // late, not dropped.
        assertEquals("Your passcode has been changed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The progress dialog fragment, tagged with its class name, must be removed once the
        // result is shown.
        assertNull(change.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getName()));
    }

    @Test
    public void logOutAfterTheConfirmClearsTablesAndSettingsAndShowsSignIn() throws Exception
    {
        TestHost.signedIn();
        RootActivity activity = home();
        pick(activity, R.id.slide_menu_txt_log_out);
        // The positive button confirms the log-out in the dialog the drawer entry opened.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        // Only the facility table is queried, as a sample of what log-out must empty.
        Cursor facilities = TableQuery.forTable(FacilityTable.class).setProjection("_id").query(TestHost.app());
        assertEquals(0, facilities.getCount());
        facilities.close();
        assertNull(Settings.User.getSessionKey(TestHost.app()));
        assertTrue(activity.isFinishing());
        // peek leaves the intent in the queue for open below to consume.
        Intent start = shadowOf(activity).peekNextStartedActivity();
        // Masking with FLAG_ACTIVITY_CLEAR_TOP tests that one bit, so any other flags on the
        // intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        StartActivity signIn = open(activity, StartActivity.class);
        // isShown needs the login field and every parent to be visible, so a sign-in screen that
        // still hid its form would fail.
        assertTrue(signIn.findViewById(R.id.edt_login).isShown());
    }
}
