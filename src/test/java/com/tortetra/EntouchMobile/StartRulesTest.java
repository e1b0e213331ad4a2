/*
 * Checks the start screens' rules under Robolectric. Each form test opens a StartActivity at a
 * stored wizard step through the helpers imported from StartJobsTest, taps submit, and reads the
 * title and message of the alert dialog that results. The validator test calls the validation
 * classes directly, with no activity. TestHost supplies the application, points the app at the
 * portal, signs in, and runs or waits for work the app hands off. The wizard tests pick a screen
 * by the step stored in Settings.FirstRunPrefs, and tests that must show nothing was sent check
 * that no service intent was queued.
 */
package com.tortetra.EntouchMobile;

import static com.tortetra.EntouchMobile.StartJobsTest.action;
import static com.tortetra.EntouchMobile.StartJobsTest.atStep;
import static com.tortetra.EntouchMobile.StartJobsTest.dialog;
import static com.tortetra.EntouchMobile.StartJobsTest.opened;
import static com.tortetra.EntouchMobile.StartJobsTest.tap;
import static com.tortetra.EntouchMobile.StartJobsTest.tapAction;
import static com.tortetra.EntouchMobile.StartJobsTest.text;
import static com.tortetra.EntouchMobile.StartJobsTest.title;
import static com.tortetra.EntouchMobile.StartJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.activity.RootActivity;
import com.tortetra.EntouchMobile.activity.StartActivity;
import com.tortetra.EntouchMobile.ui.SimpleHvacSchedule;
import com.tortetra.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import validation.PasswordValidator;
import validation.Validator;
import validation.ZipOrPostalValidator;

/** The rules the start screens check: their forms' validation and the wizard's step order. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest
{
    /**
     * Fails unless the dialog returned by the imported dialog() helper has exactly this title and
     * message. It is called after each submit, so each call checks the error raised by the tap
     * just before it.
     */
    static void assertError(String title, String message)
    {
        assertEquals(title, shadowOf(dialog()).getTitle().toString());
        assertEquals(message, shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void setPasscodeStepChecksTheCodeThenBothPasscodesAndSendsNothingUntilValid() throws Exception
    {
        // The portal setting and a stored user e-mail are in place before the activity is built at
        // step 0.
        TestHost.portal();
        Settings.User.setEmail(TestHost.app(), "robin@example.com");
        StartActivity a = atStep(0);
        // Each submit is tried with one more field filled, so the errors come in the order the
        // form checks them: code, new passcode, confirmation, then whether the two match.
        tap(a, R.id.submit);
        assertError("Error: Reset Code", "Enter the code from the e-mail.");
        type(a, R.id.frg_reset_password_code, "123456");
        tap(a, R.id.submit);
        assertError("Error: Password", "Enter a passcode.");
        type(a, R.id.frg_reset_password_new, "Fresh-Start-1");
        tap(a, R.id.submit);
        assertError("Error: Password", "Confirm the passcode.");
        // Two different passcodes get past the empty checks and reach the final comparison of new
        // and confirmed passcode.
        type(a, R.id.frg_reset_password_confirm, "Fresh-Start-2");
        tap(a, R.id.submit);
        assertError("Error: Password", "The passcodes do not match.");
        // peekNextStartedService leaves the queue as it is and returns null only when no service
        // was started, so none of the four refused submits sent a request.
        assertNull(shadowOf(TestHost.app()).peekNextStartedService());
    }

    @Test
    public void controllerStepTakesOnlyFiveCharacterPasscodes() throws Exception
    {
        StartJobsTest.signedInWithFacilities();
        // Step 2 is the controller registration screen, as the wizard test below confirms by its
        // title.
        StartActivity a = atStep(2);
        // Four characters, one short of the five that the error message names.
        type(a, R.id.frg_create_zone_edt_passcode, "K7Q2");
        tap(a, R.id.frg_create_zone_btn_submit);
        assertError("Error: Passcode", "A controller passcode has 5 characters.");
        // No service was started, so the short passcode was refused before any request left the
        // screen.
        assertNull(shadowOf(TestHost.app()).peekNextStartedService());
    }

    @Test
    public void formValidatorsReportEmptyShortLongAndMismatchedValues()
    {
        // validateAll returns 0 for a valid value, -1 for the empty value here, and otherwise the
        // id of the string resource naming the error. The bounds given are 3 and 64.
        Validator name = new Validator.LengthValidator("Facility Name", false, 3, 64);
        assertEquals(-1, name.validateAll(""));
        assertEquals(R.string.validation_error_length_too_small, name.validateAll("ab"));
        // A 65-character array of NUL characters, each replaced by 'x', gives a string one past
        // the upper bound of 64.
        assertEquals(R.string.validation_error_length_too_large, name.validateAll(new String(new char[65]).replace('\0', 'x')));
        assertEquals(0, name.validateAll("Bakery"));
        // The passcode and its confirmation are passed as two arguments; equal values return 0.
        assertEquals(R.string.validation_error_confirmation_password_mismatch, new PasswordValidator().validateAll("a", "b"));
        assertEquals(0, new PasswordValidator().validateAll("a", "a"));
        // Its country names and patterns are hidden as "": every zip or postal code is refused.
        assertEquals(R.string.validation_error_postalcode, new ZipOrPostalValidator(false, "USA").validateAll("78701"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wizardShowsTheStoredStepAndSkipGoesToRegistrationComplete() throws Exception
    {
        StartJobsTest.signedInWithFacilities();
        // atStep(2) opens the wizard at stored step 2, whose action item reads Skip.
        StartActivity controllers = atStep(2);
        assertEquals("Register Controllers", title(controllers));
        assertEquals("Skip", action(controllers).getTitle().toString());
        // Skip at step 2 shows Registration Complete and stores step 4, so step 3 (Set Schedule)
        // is passed over. The action item is hidden afterwards.
        tapAction(controllers);
        assertEquals("Registration Complete", title(controllers));
        assertEquals(4, Settings.FirstRunPrefs.getFirstTimeRegistrationStep(controllers));
        assertFalse(action(controllers).isVisible());

        // Step 3 is the schedule screen, and it also offers Skip.
        StartActivity schedule = atStep(3);
        assertEquals("Set Schedule", title(schedule));
        assertEquals("Skip", action(schedule).getTitle().toString());

        // A stored step of 5 shows no wizard screen. The activity goes on to RootActivity, which
        // await waits for while it runs services and the main looper.
        StartActivity resumed = atStep(5);
        TestHost.await(() -> opened(resumed, RootActivity.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressAtThreeOnTheWizardScheduleAddsOccupiedHoursFromThree() throws Exception
    {
        StartJobsTest.signedInWithFacilities();
        StartActivity a = atStep(3);
        assertEquals("Set Schedule", title(a));
        SimpleHvacSchedule schedule = a.findViewById(R.id.schedule);

        // Monday's row, a moment after the 3:00 mark of the 24-hour grid (columns of two hours).
        RectF grid = ReflectionHelpers.getField(schedule, "gridRect");
        // x lies 3.1/24 of the grid width from its left edge, which is just past the 3:00 mark. y
        // lies 1.5/7 of the height down, the middle of the second of seven rows. For a grid 480
        // wide, x is left + 62.
        float x = grid.left + grid.width() * 3.1f / 24, y = grid.top + grid.height() * 1.5f / 7;
        // Only ACTION_DOWN is sent, with no ACTION_UP. Idling the main looper for one second of
        // clock time lets the long-press timeout fire and open the dialog.
        schedule.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Add occupied hours on Mon", shadowOf(dialog()).getTitle().toString());
        // Accepting the dialog adds the hours, and settle lets the change apply before the set
        // points are read.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.settle();
        // 3.1 hours would be 3:06, but the first of Monday's set points starts at 03:00 AM, so the
        // touch is cut down to its hour.
        assertEquals("03:00 AM", schedule.getSetPoints(1)[0].getTimeText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wizardScheduleWithoutAStoredFacilityShowsItsSetPointsInFahrenheit() throws Exception
    {
        // Signed in, but no facility is in the local store: the facility table has no row.
        TestHost.signedIn();
        // Only signedIn is used, so no facility row is stored, yet the schedule view is still
        // shown.
        StartActivity a = atStep(3);
        assertEquals("Set Schedule", title(a));
        assertTrue(a.findViewById(R.id.schedule).isShown());
        // With no stored facility, both the occupied and the vacant summaries show Cool To 70 and
        // Heat To 68.
        assertEquals("Cool To: 70 / Heat To: 68", text(a, R.id.spn_occupied_value));
        assertEquals("Cool To: 70 / Heat To: 68", text(a, R.id.spn_vacant_value));
    }

    @Test
    public void signInAndCreateAccountActionsSwitchBetweenTheTwoScreens() throws Exception
    {
        TestHost.portal();
        // The launched screen starts on sign-in, and its action item toggles between the two
        // forms.
        StartActivity a = StartJobsTest.launch();
        // The first tap shows the create-account form and retitles the item Sign In; the second
        // tap returns to the sign-in form and to Create Account.
        tapAction(a);
        assertTrue(a.findViewById(R.id.frg_create_edt_email).isShown());
        assertEquals("Sign In", action(a).getTitle().toString());
        tapAction(a);
        assertTrue(a.findViewById(R.id.edt_login).isShown());
        assertEquals("Create Account", action(a).getTitle().toString());
    }
}
