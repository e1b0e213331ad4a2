/*
 * Checks under Robolectric three pieces of shared screen support: the defaults of the stored
 * Settings and which of them survive clearPreferences, that a ProgressDialogFragment keeps a title
 * and message set before it is shown, and how RequestTask reports finished requests. The
 * RequestTask test hands the task a small Listener. The Listener records the response array and
 * the thread that delivered it, and the test waits on that array becoming non-null.
 */
package com.tortetra.EntouchMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.solvolor.library.common.Restful.Request.FacilityRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.Utility.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dialog.ProgressDialogFragment;
import request.RequestTask;

/** The shared screen infrastructure: stored settings, the please-wait dialog, the request task. */
@RunWith(RobolectricTestRunner.class)
public class InfrastructureTest
{
    @Test
    public void settingsStartEmptyAndLogOutClearsThemButNotThePortal()
    {
        // The Portal preferences file's BaseUrl entry is checked at the end to show it survives
        // clearPreferences.
        Application app = TestHost.app();
        TestHost.portal();
        // With nothing stored, the impersonated user id and the registration step both read -1,
        // and the first screen reads 0.
        assertEquals(Long.valueOf(-1), Settings.User.getImpersonatedUserId(app));
        assertEquals(-1, Settings.FirstRunPrefs.getFirstTimeRegistrationStep(app));
        assertEquals(0, Settings.FirstRunPrefs.getFirstScreen(app));

        Settings.User.setSessionKey(app, "session");
        Settings.FirstRunPrefs.setFirstTimeRegistrationStep(app, 2);
        // After this call the session key reads null and the registration step falls back to its
        // -1 default, so stored values are removed rather than left behind.
        Settings.clearPreferences(app);

        assertNull(Settings.User.getSessionKey(app));
        assertEquals(-1, Settings.FirstRunPrefs.getFirstTimeRegistrationStep(app));
        assertTrue(app.getSharedPreferences("Portal", Context.MODE_PRIVATE).contains("BaseUrl"));
    }

    @Test
    public void pleaseWaitKeepsTitleAndMessageSetBeforeItShows()
    {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit the dialog's show transaction.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgressDialogFragment pleaseWait = new ProgressDialogFragment();
        pleaseWait.setTitle(com.tortetra.mobile.R.string.title_please_wait);
        pleaseWait.setMessage("Saving");
        pleaseWait.show(activity.getSupportFragmentManager(), "PleaseWait");
        // Commits the show transaction now, so the fragment's dialog exists before getDialog is
        // read.
        activity.getSupportFragmentManager().executePendingTransactions();

        ProgressDialog dialog = (ProgressDialog) pleaseWait.getDialog();
        // The title was set by resource id and is compared with the resolved string, so the id
        // must be turned into text when the dialog is built.
        assertEquals(activity.getString(com.tortetra.mobile.R.string.title_please_wait), shadowOf(dialog).getTitle().toString());
        assertEquals("Saving", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Is also a Context wrapping the application, as RequestTask is constructed with the listener
     * itself.
     */
    private static class Listener extends ContextWrapper implements RequestTask.RequestListener
    {
        /**
         * Set only in the callback. A non-null value is what the test waits for as the sign that
         * the task finished.
         */
        iResponse[] results;
        Thread thread;

        Listener(Context base)
        {
            super(base);
        }

        @Override
        public void onRequestsCompleted(iRequest[] requests, iResponse[] results)
        {
            this.results = results;
            this.thread = Thread.currentThread();
        }
    }

    @Test
    public void requestTaskHandsEachResponseToTheListenerOnTheMainThread() throws Exception
    {
        TestHost.signedIn();
        Listener listener = new Listener(TestHost.app());
        // Two requests in one task: facility 1, and facility 9999, which is expected to fail. The
        // responses come back in request order, at indexes 0 and 1.
        new RequestTask<>(listener).execute(new FacilityRequest.Retrieve(1), new FacilityRequest.Retrieve(9999));
        TestHost.await(() -> listener.results != null);

        // The callback must run on the main looper's thread, not on the thread that did the
        // network work.
        assertSame(Looper.getMainLooper().getThread(), listener.thread);
        assertTrue(listener.results[0].isSuccessful());
        assertFalse(listener.results[1].isSuccessful());
    }
}
