package com.tortetra.EntouchMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.activity.ResetPasscodeActivity;
import com.tortetra.EntouchMobile.activity.RootActivity;
import com.tortetra.EntouchMobile.activity.StartActivity;
import com.tortetra.EntouchMobile.provider.CustomFacilityRequest$Search;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.io.RequestSender;
import dialog.ProgressDialogFragment;

import standin.PortalStandIn;

/** The start jobs as a user does them: start, sign in, re-login, passcode reset, registration. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest
{
    static StartActivity launch(Intent intent)
    {
        // setup takes the activity through create, start and resume, so its views and action bar
        // exist on return.
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    static StartActivity launch()
    {
        // The same intent the launcher sends, so StartActivity decides between sign in and home on
        // its own.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Waits for the relogin screen that a screen's 401 starts, and takes its intent. */
    static Intent reloginIntent()
    {
        // Peeking does not consume the intent; the get that follows removes it, so a second call
        // waits for the next started activity.
        TestHost.await(() -> shadowOf(TestHost.app()).peekNextStartedActivity() != null);
        return shadowOf(TestHost.app()).getNextStartedActivity();
    }

    /**
     * Sets the text directly without key events; the view must exist, or this throws
     * NullPointerException.
     */
    static void type(Activity a, int id, String text)
    {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int id)
    {
        // Clicks the view directly, so the view does not need to be visible or have a size.
        a.findViewById(id).performClick();
    }

    /** The start screen's action item, as its action bar shows it. */
    static MenuItem action(Activity a)
    {
        // Settles first so the action bar's menu is inflated before the item is looked up.
        TestHost.settle();
        Toolbar bar = a.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(R.id.start_action_menu);
    }

    static void tapAction(Activity a)
    {
        Toolbar bar = a.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // Runs the item's action as a tap on it would, then settles so the step it opens is shown.
        bar.getMenu().performIdentifierAction(R.id.start_action_menu, 0);
        TestHost.settle();
    }

    static String title(Activity a)
    {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(((StartActivity) a).getSupportActionBar().getTitle());
    }

    static boolean opened(Activity a, Class<?> screen)
    {
        // Peeks without consuming, so await can poll this repeatedly; it is true only when the
        // next started activity is exactly the given class.
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(screen.getName());
    }

    static AlertDialog dialog()
    {
        // Null until a dialog has been shown; callers that wait check for that.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Fills both fields, submits and settles, then returns the same activity so calls can be
     * chained.
     */
    static StartActivity signIn(StartActivity a, String email, String passcode)
    {
        type(a, R.id.edt_login, email);
        type(a, R.id.edt_password, passcode);
        tap(a, R.id.bttn_login);
        TestHost.settle();
        return a;
    }

    @Test
    public void startShowsSignInWithoutASessionAndHomeWithOne() throws Exception
    {
        // Starts the portal with no stored session.
        TestHost.portal();
        StartActivity first = launch();
        assertEquals("Sign In", title(first));
        assertTrue(first.findViewById(R.id.edt_login).isShown());

        // With a stored session, a second launch skips the form, opens RootActivity and finishes
        // itself.
        TestHost.signedIn();
        StartActivity again = launch();
        TestHost.await(() -> opened(again, RootActivity.class));
        assertTrue(again.isFinishing());
    }

    @Test
    public void signInWithTheAccountStoresTheSessionAndOpensHome() throws Exception
    {
        PortalStandIn portal = TestHost.portal();
        StartActivity a = launch();
        signIn(a, portal.accountEmail(), portal.accountPasscode());
        TestHost.await(() -> opened(a, RootActivity.class));
        // A successful sign in stores both the session key and the email it was made with.
        assertNotNull(Settings.User.getSessionKey(a));
        assertEquals(portal.accountEmail(), Settings.User.getEmail(a));
    }

    @Test
    public void wrongPasscodeShowsThePortalsMessage() throws Exception
    {
        PortalStandIn portal = TestHost.portal();
        StartActivity a = signIn(launch(), portal.accountEmail(), "not-my-passcode");
        TestHost.await(() -> dialog() != null && dialog().isShowing());
        // The dialog shows the portal's own message text.
        assertEquals("The e-mail address or passcode is not correct.", shadowOf(dialog()).getMessage().toString());
        assertFalse(opened(a, RootActivity.class));
        // A refused sign in stores no session key.
        assertNull(Settings.User.getSessionKey(a));
    }

    @Test
    public void emptyEmailShowsTheFormsErrorAndSendsNothing() throws Exception
    {
        PortalStandIn portal = TestHost.portal();
        signIn(launch(), "", portal.accountPasscode());
        // The form checks the empty email itself and shows its error before any request.
        assertEquals("Error: Email", shadowOf(dialog()).getTitle().toString());
        assertEquals("This field cannot be empty.", shadowOf(dialog()).getMessage().toString());
        // No service was started, so no request left the app.
        assertNull(shadowOf(TestHost.app()).peekNextStartedService());
    }

    @Test
    public void reloginAfterA401ReplaysTheQueuedRequestToItsScreen() throws Exception
    {
        PortalStandIn portal = TestHost.signedIn();
        // Every session the portal has issued is now refused with 401.
        portal.expireSessions();
        // This launch's request meets the 401, which starts the relogin screen that reloginIntent
        // takes.
        StartActivity resumed = launch();
        StartActivity relogin = launch(reloginIntent());
        assertEquals("Sign In", title(relogin));
        assertEquals(portal.accountEmail(), text(relogin, R.id.edt_login));
        // The relogin screen is filled with the stored email and locks it, so only the passcode
        // can change.
        assertFalse(relogin.findViewById(R.id.edt_login).isEnabled());
        assertEquals("Sign in again to continue.", shadowOf(dialog()).getMessage().toString());

        signIn(relogin, portal.accountEmail(), portal.accountPasscode());
        // Once signed in again, the queued request is replayed and its original screen opens
        // RootActivity.
        TestHost.await(() -> opened(resumed, RootActivity.class));
        assertTrue(relogin.isFinishing());
    }

    @Test
    public void reloginScreenTurnedAfterASecond401StillReplaysBothRequests() throws Exception
    {
        PortalStandIn portal = TestHost.signedIn();
        portal.expireSessions();
        StartActivity first = launch();
        Intent firstRelogin = reloginIntent();
        StartActivity second = launch();
        // reloginIntent consumed the first intent, so this wait picks up the second screen's own
        // relogin intent.
        Intent secondRelogin = reloginIntent();

        // The second 401 reaches the open sign-in screen, which then turns before the user signs in.
        ActivityController<StartActivity> relogin = Robolectric.buildActivity(StartActivity.class, firstRelogin).setup();
        // Delivers the second 401 to the already open sign-in screen, as Android does for a
        // running activity.
        relogin.newIntent(secondRelogin);
        // recreate turns the screen before the user signs in, so both queued requests must survive
        // the turn.
        StartActivity turned = signIn(relogin.recreate().get(), portal.accountEmail(), portal.accountPasscode());
        // A screen that gets its reply opens RootActivity and finishes.
        TestHost.await(() -> first.isFinishing() && second.isFinishing());
        // RootActivity must still be the next activity that the first screen started.
        assertTrue(opened(first, RootActivity.class));
        assertTrue(turned.isFinishing());
    }

    @Test
    public void forgottenPasscodeIsResetAndTheNewOneSignsIn() throws Exception
    {
        PortalStandIn portal = TestHost.portal();
        StartActivity start = launch();
        type(start, R.id.edt_login, portal.accountEmail());
        // The link starts ResetPasscodeActivity for a result, carrying the typed email.
        tap(start, R.id.txt_login_forgot_passcode_link);
        Intent forResult = shadowOf(start).getNextStartedActivityForResult().intent;

        ResetPasscodeActivity reset = Robolectric.buildActivity(ResetPasscodeActivity.class, forResult).setup().get();
        // The reset screen shows the email it was passed.
        assertEquals(portal.accountEmail(), text(reset, R.id.activity_change_password_email));
        tap(reset, R.id.submit);
        // The first submit asks the portal for a code; the group for the code and the new passcode
        // appears once the reply arrives.
        TestHost.await(() -> reset.findViewById(R.id.reset_group).isShown());
        type(reset, R.id.activity_reset_password_code, portal.lastResetCode());
        type(reset, R.id.activity_reset_password_new, "Rainy-Day-7");
        type(reset, R.id.activity_reset_passcode_confirm, "Rainy-Day-7");
        tap(reset, R.id.submit);
        // Waits for the portal's confirmation dialog before closing it.
        TestHost.await(() -> "The passcode was changed.".equals(String.valueOf(shadowOf(dialog()).getMessage())));
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestHost.settle();
        assertTrue(reset.isFinishing());

        // Clears the field so the check below proves the email came back in the result.
        type(start, R.id.edt_login, "");
        // Hands the reset screen's result code and intent back to the start screen by hand.
        shadowOf(start).receiveResult(forResult, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertEquals(portal.accountEmail(), text(start, R.id.edt_login));
        signIn(start, text(start, R.id.edt_login), "Rainy-Day-7");
        TestHost.await(() -> opened(start, RootActivity.class));
    }

    @Test
    public void resetCodeRequestedBeforeTheScreenTurnsIsReportedOnTheTurnedScreen() throws Exception
    {
        PortalStandIn portal = TestHost.portal();
        StartActivity start = launch();
        type(start, R.id.edt_login, portal.accountEmail());
        tap(start, R.id.txt_login_forgot_passcode_link);
        ActivityController<ResetPasscodeActivity> screen = Robolectric.buildActivity(ResetPasscodeActivity.class,
            shadowOf(start).getNextStartedActivityForResult().intent).setup();
        // Submits the code request; the reply is handled only after the turn below.
        tap(screen.get(), R.id.submit);

        // The screen turns before the portal's reply is handled.
        ResetPasscodeActivity turned = screen.recreate().get();
        TestHost.settle();
        // No progress dialog survives the turn once the reply has been handled.
        assertNull(turned.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getName()));
        // The reply reaches the new screen instance, which shows the code group.
        assertTrue(turned.findViewById(R.id.reset_group).isShown());
    }

    @Test
    public void registrationFromANewAccountSetsThePasscodeAndStopsAtTheFacilityStep() throws Exception
    {
        PortalStandIn portal = TestHost.portal();
        StartActivity start = launch();
        // Without a session, the action item offers account creation.
        assertEquals("Create Account", action(start).getTitle().toString());
        tapAction(start);
        type(start, R.id.frg_create_edt_first_name, "Robin");
        type(start, R.id.frg_create_edt_last_name, "Newcomer");
        type(start, R.id.frg_create_edt_email, "robin@example.com");
        type(start, R.id.frg_create_edt_organization, "Newcomer Bakery");
        tap(start, R.id.submit);
        // The portal's reply moves the wizard to its passcode step.
        TestHost.await(() -> "Set Passcode".equals(title(start)));

        // The account link mailed to the new user: its last path segment is the code.
        // It is on the portal's host, and the package manager opens it in StartActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.thermostat-portal.example/account/" + portal.lastResetCode()))
            .addCategory(Intent.CATEGORY_BROWSABLE);
        // The link must resolve to StartActivity through the manifest's filters, not only open
        // when launched directly.
        assertEquals(StartActivity.class.getName(), start.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        StartActivity link = launch(view);
        // The code is read from the link's last path segment into the reset field.
        assertEquals(portal.lastResetCode(), text(link, R.id.frg_reset_password_code));
        type(link, R.id.frg_reset_password_new, "Fresh-Start-1");
        type(link, R.id.frg_reset_password_confirm, "Fresh-Start-1");
        tap(link, R.id.submit);
        // Signed in with the new passcode, the wizard moves on to the facility step, whose screen
        // cannot open: widget/LocationSpinners' state query names a column hidden as "".
        SQLiteException stop = assertThrows(SQLiteException.class, () -> TestHost.await(() -> false));
        // The failure message must be this exact query, so an unrelated SQLiteException does not
        // pass.
        assertTrue(stop.getMessage(), stop.getMessage().contains("SELECT Name, Abbreviation,  FROM StateProvince"));
        // Before failing, the wizard stored step 1 along with the new user's email and session
        // key.
        assertEquals(1, Settings.FirstRunPrefs.getFirstTimeRegistrationStep(link));
        assertEquals("robin@example.com", Settings.User.getEmail(link));
        assertNotNull(Settings.User.getSessionKey(link));
    }

    /** Signed in with a facility in the local store, as after the facility step. */
    static void signedInWithFacilities() throws Exception
    {
        TestHost.signedIn();
        CustomFacilityRequest$Search search = new CustomFacilityRequest$Search();
        // Searches for facilities under the signed-in user's id, including invited ones.
        search.setRecordId(Settings.User.getId(TestHost.app()));
        search.setInvited(Boolean.TRUE);
        // Sends the request synchronously, so the local store is filled when this returns.
        assertTrue(RequestSender.execute(TestHost.app(), search).isSuccessful());
    }

    static int rows(Class<?> table, String where, Object... args)
    {
        // Counts the rows matching the where clause and its bound arguments, then closes the
        // cursor so no cursor is left open across tests.
        Cursor c = TableQuery.forTable(table).where(where, args).query(TestHost.app());
        int n = c.getCount();
        c.close();
        return n;
    }

    static StartActivity atStep(int step)
    {
        // The stored step makes the next launch resume the registration wizard at that step.
        Settings.FirstRunPrefs.setFirstTimeRegistrationStep(TestHost.app(), step);
        return launch();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registrationResumedAfterTheFacilityRegistersAControllerSetsTheScheduleAndEndsAtHome() throws Exception
    {
        signedInWithFacilities();
        // Step 2 is the controller registration step.
        StartActivity a = atStep(2);
        assertEquals("Register Controllers", title(a));
        type(a, R.id.frg_create_zone_edt_passcode, "K7Q2M");
        tap(a, R.id.frg_create_zone_btn_submit);
        ListView zones = a.findViewById(android.R.id.list);
        // A correct passcode adds one controller row to the list.
        TestHost.await(() -> zones.getCount() == 1);
        // The name is set on a view built fresh from the adapter; the zone table check below
        // depends on that edit reaching the saved controller.
        EditText name = zones.getAdapter().getView(0, null, zones).findViewById(R.id.row_add_zone_edt_input);
        name.setText("Front Desk");
        tap(a, R.id.bttn_continue);
        TestHost.await(() -> "Set Schedule".equals(title(a)));

        // A long press on a day offers occupied hours from that time until midnight.
        View schedule = a.findViewById(R.id.schedule);
        // A press at mid-width and 60% of the height lands on a day of the schedule view.
        schedule.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
            schedule.getWidth() / 2f, schedule.getHeight() * 0.6f, 0));
        // Advancing the clock one second passes the long press timeout, so the long press fires
        // with no ACTION_UP.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(dialog()).getTitle().toString().startsWith("Add occupied hours on "));
        // Accepts the offered occupied hours before continuing.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        tap(a, R.id.bttn_continue);
        TestHost.await(() -> "Registration Complete".equals(title(a)));
        // Exactly one zone row has the controller's address and the typed name.
        assertEquals(1, rows(EntouchContract.ZoneTable.class, "MiWiMacAddress = ? AND Name = ?", "0004A3A30001", "Front Desk"));
        // At least one schedule row for that controller is not skipped, so the added hours were
        // saved.
        assertTrue(rows(EntouchContract.HvacScheduleTable.class, "MiWiMacAddress = ? AND IsSkipped = 0", "0004A3A30001") > 0);

        tap(a, R.id.frg_registration_complete_finished);
        // Finishing the wizard opens RootActivity.
        TestHost.await(() -> opened(a, RootActivity.class));
    }
}
