/*
 * Tests the facility screen and the screens its action-bar menu opens, using data the portal
 * returns after sign-in. openFacility signs in, runs the facility search the home screen runs,
 * builds FacilityInformationActivity for one facility id, and waits until its zone list fills.
 * tapMenu and follow then move to a child screen through the intent it started. Screen contents
 * are checked as text: TestHost.screenText reads what views show, and drawnText reads what a
 * custom view paints on a canvas. Several tests read or write the content provider directly and
 * then wait for the screens to follow those table changes.
 */
package com.tortetra.EntouchMobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetra.EntouchMobile.TestHost;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.provider.CustomFacilityRequest$Search;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.io.RequestSender;
import model.FacilityRole;

/** The facility screen and the screens its menu opens (issue 13, jobs 1 to 4). */
@RunWith(RobolectricTestRunner.class)
public class FacilityScreensTest
{
    /** Signs in, lists the facilities as the home screen does and opens the picked one. */
    static FacilityInformationActivity openFacility(long facilityId) throws Exception
    {
        // The search is sent with the signed-in user's id and with invited set, and it must
        // succeed before the activity is built for the given facility id.
        TestHost.signedIn();
        CustomFacilityRequest$Search search = new CustomFacilityRequest$Search();
        search.setRecordId(Settings.User.getId(TestHost.app()));
        search.setInvited(Boolean.TRUE);
        assertTrue(RequestSender.execute(TestHost.app(), search).isSuccessful());
        // setup() takes the activity through create, start and resume, which starts the zone load.
        FacilityInformationActivity activity = Robolectric.buildActivity(FacilityInformationActivity.class,
            FacilityInformationActivity.createIntent(TestHost.app(), facilityId)).setup().get();
        ListView zones = (ListView) activity.findViewById(android.R.id.list);
        // The zones arrive from work the app hands off, so await polls until the list has a row.
        TestHost.await(() -> zones.getCount() > 0);
        return activity;
    }

    /** Taps a menu item of the activity's action bar (overflow items included). */
    static void tapMenu(Activity activity, int itemId)
    {
        // Finds the toolbar by the appcompat action_bar id. It fails if the item is not visible,
        // so a test cannot tap an item that the roles hide.
        Toolbar bar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertTrue(bar.getMenu().findItem(itemId).isVisible());
        // performIdentifierAction runs the item's action as a tap would. settle then lets
        // services, the looper and other threads run the work that action started.
        bar.getMenu().performIdentifierAction(itemId, 0);
        TestHost.settle();
    }

    /** Opens the screen the activity started last, with the intent it built. */
    static <T extends Activity> T follow(Activity from, Class<T> type)
    {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each follow uses
        // up one started activity. The class name must match before the activity is built from
        // that same intent, extras included.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts a custom view draws, one per line. */
    static String drawnText(View view)
    {
        // Width and height are at least 1 because createBitmap refuses a size of zero, which a
        // view not yet laid out would report.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        StringBuilder text = new StringBuilder();
        // Robolectric's shadow canvas records each drawText call; their texts are joined in the
        // order they were drawn.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
        {
            text.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('\n');
        }
        return text.toString();
    }

    @Test
    public void facilityScreenShowsDetailsForecastAndZonesAndOpensATappedZone() throws Exception
    {
        FacilityInformationActivity activity = openFacility(1);
        String screen = TestHost.screenText(activity);
        // screenText gives one line per view in tree order, so each contains check tests both the
        // values and their order: name, street, then city line.
        assertTrue(screen, screen.contains("Congress Avenue Office\n100 Congress Ave\nAustin, TX 78701\n"));
        // Each zone row's texts appear in view order: name, state, connection, temperature and a
        // last value, 0 for Conference Room and 1 for Lobby.
        assertTrue(screen, screen.contains("Conference Room\nIdle\nOnline\n70 ℉\n0\n"));
        assertTrue(screen, screen.contains("Lobby\nIdle\nOnline\n72 ℉\n1\n"));

        View forecast = activity.findViewById(R.id.fragment_facility_details_weather_cell);
        // The forecast cell paints its text rather than holding it in TextViews, so it is read
        // with drawnText and awaited until the weather has loaded.
        TestHost.await(() -> drawnText(forecast).contains("Sunny"));
        assertTrue(drawnText(forecast), drawnText(forecast).contains("88\nSunny\n"));
        assertTrue(drawnText(forecast), drawnText(forecast).contains("High: 94 / Low: 72"));

        ListView zones = (ListView) activity.findViewById(android.R.id.list);
        // Position 1 is the second row, Lobby. The started intent carries its id, 1001, as the
        // ZoneId extra.
        zones.performItemClick(zones.getChildAt(1), 1, zones.getItemIdAtPosition(1));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoneDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1001L, opened.getLongExtra("ZoneId", -1));
    }

    @Test
    public void aForecastOfFewerThanFiveDaysIsShownAndNotFetchedAgainOnEveryTableChange() throws Exception
    {
        // The seed's Denver weather has four days; every weather fetch restamps their _LastUpdated.
        FacilityInformationActivity activity = openFacility(2);
        View forecast = activity.findViewById(R.id.fragment_facility_details_weather_cell);
        TestHost.await(() -> drawnText(forecast).contains("Clear"));
        assertTrue(drawnText(forecast), drawnText(forecast).contains("64\nClear\n"));
        // settle lets any fetch started by the first load finish before the test writes its stamp,
        // so that fetch's restamp cannot overwrite the test's value.
        TestHost.settle();

        // A weather table change, as each fetch makes, reloads the cell; the same short count fetches nothing.
        long stamp = System.currentTimeMillis() - 60000;
        ContentValues stamped = new ContentValues();
        stamped.put("_LastUpdated", stamp);
        ContentResolver resolver = TestHost.app().getContentResolver();
        String[] denver = {"80202"};
        // All four Denver rows, one per forecast day, must take the test's stamp.
        assertEquals(4, resolver.update(EntouchContract.WeatherTable.CONTENT_URI, stamped, "Zipcode = ?", denver));
        TestHost.settle();
        // Had the reload fetched again, the fetch would have restamped _LastUpdated. Every row
        // still holding the test's stamp shows that no fetch ran.
        Cursor rows = resolver.query(EntouchContract.WeatherTable.CONTENT_URI, new String[] {"_LastUpdated"}, "Zipcode = ?", denver, null);
        while (rows.moveToNext())
            assertEquals(stamp, rows.getLong(0));
        rows.close();
    }

    @Test
    public void contactsListTheFacilitysPeopleWithCallEmailAndMapActions() throws Exception
    {
        FacilityInformationActivity facility = openFacility(1);
        tapMenu(facility, R.id.facility_contact);
        ContactActivity contacts = follow(facility, ContactActivity.class);
        ListView list = (ListView) contacts.findViewById(android.R.id.list);
        // The list is awaited until it holds three rows; child 1, the manager's row, is the one
        // checked.
        TestHost.await(() -> list.getCount() == 3);
        String screen = TestHost.screenText(contacts);
        assertTrue(screen, screen.contains("Manager\nMorgan Hale\n512-555-0111\nmorgan.hale@example.com\n100 Congress Ave\nAustin, TX 78701\nCall\nE-mail\nMap\n"));

        View manager = list.getChildAt(1);
        // Each button starts an activity whose data URI is taken from the queue in turn: tel: with
        // the phone number, mailto: with the e-mail, and a geo: URI opened with ACTION_VIEW.
        manager.findViewById(R.id.row_contact_call_button).performClick();
        assertEquals("tel:512-555-0111", shadowOf(contacts).getNextStartedActivity().getData().toString());
        manager.findViewById(R.id.row_contact_email_button).performClick();
        assertEquals("mailto:morgan.hale@example.com", shadowOf(contacts).getNextStartedActivity().getData().toString());
        manager.findViewById(R.id.row_contact_map_button).performClick();
        Intent map = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getData().toString(), map.getData().toString().startsWith("geo:"));
    }

    @Test
    public void editFacilityOpensForThePickedFacilityAndStopsAtTheHiddenLocationColumns() throws Exception
    {
        FacilityInformationActivity facility = openFacility(1);
        tapMenu(facility, R.id.facility_edit);
        Intent intent = shadowOf(facility).getNextStartedActivity();
        assertEquals(EditFacilityActivity.class.getName(), intent.getComponent().getClassName());
        // The edit intent carries the picked facility's id, 1, as the FacilityId extra.
        assertEquals(1L, intent.getLongExtra("FacilityId", -1));
        // widget/LocationSpinners' column names are hidden (blank), so its state query fails
        // while the form is built and the edit cannot go further (README).
        SQLiteException stop = assertThrows(SQLiteException.class,
            () -> Robolectric.buildActivity(EditFacilityActivity.class, intent).setup());
        assertTrue(stop.getMessage(), stop.getMessage().contains("SELECT Name, Abbreviation,  FROM StateProvince"));
    }

    @Test
    public void controllerRegisteredByPasscodeJoinsTheListAndRenamedZonesAreSent() throws Exception
    {
        FacilityInformationActivity facility = openFacility(1);
        tapMenu(facility, R.id.facility_add_zone);
        EditControllersActivity controllers = follow(facility, EditControllersActivity.class);
        ListView rows = (ListView) controllers.findViewById(android.R.id.list);
        // The list starts with the facility's two zones.
        assertEquals(2, rows.getCount());

        ((EditText) controllers.findViewById(R.id.frg_create_zone_edt_passcode)).setText("K7Q2M");
        // Submitting the five-character passcode adds a row once the request returns, and await
        // waits for the third row.
        controllers.findViewById(R.id.frg_create_zone_btn_submit).performClick();
        TestHost.await(() -> rows.getCount() == 3);
        // setSelection scrolls the new row into view, and idling the looper for 100 ms lets the
        // list lay it out. The child index subtracts the first visible position because ListView
        // children are only the rows on screen.
        rows.setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View added = rows.getChildAt(2 - rows.getFirstVisiblePosition());
        assertEquals("K7Q2M", ((TextView) added.findViewById(R.id.row_add_zone_passcode_label)).getText().toString());
        EditText newName = (EditText) added.findViewById(R.id.row_add_zone_edt_input);
        // A newly added row gets a default name, numbered from 1.
        assertEquals("New Thermostat 1", newName.getText().toString());

        newName.setText("Break Room");
        // Continue sends the names and finishes the screen. The zone table is then read for
        // facility 1, sorted by name.
        controllers.findViewById(R.id.bttn_continue).performClick();
        TestHost.await(controllers::isFinishing);
        Cursor zones = TestHost.app().getContentResolver().query(EntouchContract.ZoneTable.CONTENT_URI,
            new String[] {"Name"}, "FacilityId = 1", null, "Name");
        StringBuilder names = new StringBuilder();
        while (zones.moveToNext())
        {
            names.append(zones.getString(0)).append(';');
        }
        zones.close();
        // Break Room sorts before the two existing zones, which shows the rename reached the
        // store.
        assertEquals("Break Room;Conference Room;Lobby;", names.toString());
    }

    @Test
    public void zoneSearchFindsOnlyThisFacilitysZonesAndTheMenuFollowsTheRoles() throws Exception
    {
        // Facility 2 is opened and finished first so its zones are stored too, yet the search
        // below must list only facility 1's zones.
        openFacility(2).finish();
        FacilityInformationActivity facility = openFacility(1);
        Toolbar bar = (Toolbar) facility.findViewById(android.support.v7.appcompat.R.id.action_bar);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.menu_facility_details_search).getActionView();
        // "ce" matches Conference Room but not Lobby; column 1 of the suggestion cursor holds the
        // zone name.
        search.setQuery("ce", false);
        CursorAdapter suggestions = search.getSuggestionsAdapter();
        TestHost.await(() -> suggestions.getCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < suggestions.getCount(); i++)
        {
            names.append(((Cursor) suggestions.getItem(i)).getString(1)).append(';');
        }
        assertEquals("Conference Room;", names.toString());
        ((SearchView.OnSuggestionListener) suggestions).onSuggestionClick(0);
        // Clicking the first suggestion opens that zone with ZoneId 1002.
        assertEquals(1002L, shadowOf(facility).getNextStartedActivity().getLongExtra("ZoneId", -1));

        // Edit shows under the signed-in roles. Writing only the view bitmask to facility 1's
        // Roles column then hides edit and add-zone, while contacts and energy graphs stay
        // visible.
        assertTrue(bar.getMenu().findItem(R.id.facility_edit).isVisible());
        ContentValues viewOnly = new ContentValues();
        viewOnly.put("Roles", FacilityRole.VIEW_FACILITY.getBitmask());
        TestHost.app().getContentResolver().update(EntouchContract.FacilityTable.CONTENT_URI, viewOnly, "_id = 1", null);
        // The menu follows the table change without a restart, so await waits until the edit item
        // hides.
        TestHost.await(() -> !bar.getMenu().findItem(R.id.facility_edit).isVisible());
        assertFalse(bar.getMenu().findItem(R.id.facility_add_zone).isVisible());
        assertTrue(bar.getMenu().findItem(R.id.facility_contact).isVisible());
        assertTrue(bar.getMenu().findItem(R.id.facility_energy_graph).isVisible());
    }
}
