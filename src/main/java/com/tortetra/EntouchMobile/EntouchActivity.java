/*
 * Base activity that runs REST requests and routes their results back to the current activity
 * instance across recreation. sendRequest shows the loading overlay and starts RestfulService with
 * a RetainedReceiver, which passes each result on the main thread to a RetainedFragment kept alive
 * by setRetainInstance. The fragment queues every request and response pair and hands the whole
 * queue to onRequestsCompleted only while its resumed flag is true. onSaveInstanceState clears
 * that flag, and onPostResume sets it again and drains whatever was queued in between.
 * onRequestsCompleted hides the overlay, sends the user to StartActivity on an authorization error
 * and shows a dialog for any other failure.
 */
package com.tortetra.EntouchMobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.ErrorResponse;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.activity.StartActivity;
import com.tortetra.EntouchMobile.fragment.BaseEditScheduleFragment;
import com.tortetra.EntouchMobile.service.RestfulService;
import com.tortetra.mobile.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import base.BaseActivity;
import dialog.ProgressDialogFragment;
import request.RequestTask;

public class EntouchActivity extends BaseActivity implements RequestTask.RequestListener
{
    /**
     * Tag used to find the single RetainedFragment again after the activity is recreated.
     */
    public static final String RETAINED_FRAGMENT_TAG = EntouchActivity.class.getName() +
        ".RetainedFragment";

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Looked up once in onCreate; it stays null if the layout has no loading_overlay view, which
     * showLoading and hideLoading allow for.
     */
    private RelativeLayout loadingOverlay;
    private RetainedFragment retainedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.loadingOverlay = (RelativeLayout) this.findViewById(R.id.loading_overlay);

        //If the retainedFragment doesn't exist, create it
        retainedFragment = (RetainedFragment) this.getSupportFragmentManager().findFragmentByTag(
            RETAINED_FRAGMENT_TAG);
        // A retained fragment survives recreation, so a new one is added only on first creation,
        // and results queued in the existing instance are kept.
        if (retainedFragment == null)
        {
            retainedFragment = new RetainedFragment();

            this.getSupportFragmentManager().beginTransaction().add(retainedFragment,
                RETAINED_FRAGMENT_TAG).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The home button pops back only when the fragment back stack has entries;
                // otherwise false is returned and the event is left unhandled.
                boolean isTopLevel = this.getSupportFragmentManager().getBackStackEntryCount() > 0;
                if (isTopLevel)
                {
                    super.onBackPressed();
                }
                return isTopLevel;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * When the activity has been fully restored, deliver any results that were collected while it
     * was paused
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        //Notify the retainedFragment that we are capable of receiving results
        retainedFragment.resumed = true;

        // Results that arrived while the flag was false were only queued; they are drained here
        // and delivered together in one call.
        List<iResponse> responseList = new LinkedList<>();
        List<iRequest> requestList = new LinkedList<>();
        retainedFragment.drainResults(requestList, responseList);

        iResponse[] responseArray = responseList.toArray(new iResponse[responseList.size()]);
        // Both lists are filled in pairs under the fragment's lock, so responseList.size() also
        // fits the request array.
        iRequest[] requestArray = requestList.toArray(new iRequest[responseList.size()]);
        // Nothing is reported when the queue was empty.
        if (responseList.size() > 0)
        {
            //Notify of completed requests
            this.onRequestsCompleted(requestArray, responseArray);
        }
    }

    /**
     * Stops direct delivery of results once the instance state is being saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        //Notify the retainedFragment that we are not yet capable of receiving results
        retainedFragment.resumed = false;

        // The flag is cleared before the state is saved, so results arriving from now until
        // onPostResume are queued rather than handed to an activity that has already saved its
        // state.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestsCompleted(final iRequest[] requests, final iResponse[] results)
    {
        // A finishing activity does no UI work, and its results are dropped.
        if (this.isFinishing()) return;

        // This method is both a RequestTask.RequestListener callback and the fragment's delivery
        // target, so the work is posted to the UI thread in every case.
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                EntouchActivity.this.hideLoading();

                // Several responses in one batch can require authorization; the flag makes
                // StartActivity launch only once per batch.
                boolean signedOut = false;
                for (iResponse response : results)
                {
                    if (!response.isSuccessful())
                    {
                        if (ErrorResponse.AuthorizationRequiredErrorResponse.class.isAssignableFrom(
                            response.getClass()))
                        {
                            if (!signedOut)
                            {
                                signedOut = true;
                                StartActivity.startForRelogin(EntouchActivity.this, null, null);
                            }
                        }
                        else
                        {
                            // Every other failed response gets its own error dialog.
                            EntouchActivity.this.showResponseError(response);
                        }
                    }
                }
            }
        });
    }

    protected void showResponseError(iResponse response)
    {
        // Nothing is shown for null or successful responses.
        if (response == null || response.isSuccessful()) return;

        Map<String, String> headers = response.getHeaders();

        // Each header becomes a "name: value" line, for example X: 1 gives "X: 1". With null
        // headers the array stays null, and showErrorDialog then shows the message under its
        // generic title.
        String[] headerStrings = null;
        if (headers != null)
        {
            headerStrings = new String[headers.size()];
            int index = 0;
            for (Map.Entry<String, String> header : headers.entrySet())
            {
                headerStrings[index++] = String.format(Locale.US, "%s: %s", header.getKey(),
                    header.getValue());
            }
        }

        String title = response.getMessage();
        this.showErrorDialog(title, headerStrings);
    }

    public void sendRequest(iRequest request)
    {
        // The overlay is shown before the request starts, and onRequestsCompleted hides it.
        this.showLoading();

        // The receiver refers to the retained fragment, not to this activity, so a result arriving
        // after recreation still reaches the queue that the new instance drains.
        RetainedReceiver receiver = new RetainedReceiver(retainedFragment);
        RestfulService.startRequest(this, request, receiver);
    }

    /**
     * Sends a schedule editor's save request. A non-null validation message blocks sending and is
     * shown unchanged, while null means the edit passed validation.
     */
    public void saveSchedule(BaseEditScheduleFragment fragment)
    {
        String error = fragment.sendSchedule();

        if (error != null)
        {
            new AlertDialog.Builder(this).setTitle(R.string.title_error)
                .setMessage(error)
                .setNeutralButton(R.string.bttn_ok, null)
                .show();
        }
        else
        {
            sendRequest(fragment.buildRequest());
        }
    }

    public void executeRequests(iRequest... request)
    {
        this.showLoading();

        // Runs the requests in a RequestTask built with this activity, which implements
        // RequestTask.RequestListener; this path does not go through the retained fragment.
        RequestTask<EntouchActivity> task = new RequestTask<>(this);
        task.execute(request);
    }

    public void showPleaseWait(Integer messageId, Integer titleId)
    {
        // messageId sets the dialog title, defaulting to R.string.title_please_wait, and titleId
        // sets the message, which is cleared to empty when titleId is null.
        if (messageId == null) messageId = R.string.title_please_wait;

        ProgressDialogFragment progress;
        FragmentManager fm = this.getSupportFragmentManager();
        // An existing dialog under the "PleaseWait" tag is reused, so repeated calls update one
        // dialog instead of stacking new ones.
        progress = (ProgressDialogFragment) fm.findFragmentByTag("PleaseWait");
        if (progress == null)
        {
            progress = new ProgressDialogFragment();
            progress.show(this.getSupportFragmentManager(), "PleaseWait");
        }

        progress.setTitle(messageId);
        if (titleId != null)
        {
            progress.setMessage(titleId);
        }
        else
        {
            progress.setMessage("");
        }
    }

    public void dismissPleaseWait()
    {
        ProgressDialogFragment progress;
        FragmentManager fm = this.getSupportFragmentManager();
        // Does nothing when no "PleaseWait" dialog is present.
        progress = (ProgressDialogFragment) fm.findFragmentByTag("PleaseWait");
        if (progress != null)
        {
            progress.dismiss();
        }
    }

    /**
     * Shows the details as the message under the given title; without details the given text
     * becomes the message under a generic title.
     */
    public AlertDialog showErrorDialog(String title, String... details)
    {
        String message;
        // For example, details ["A: 1", "B: 2"] give "A: 1\nB: 2", because each line gets a
        // trailing newline and the last one is removed. A null or empty details array makes the
        // title the message under "Error".
        if (details != null && details.length > 0)
        {
            StringBuilder sb = new StringBuilder();
            for (String line : details) sb.append(String.format("%s\n", line));
            sb.deleteCharAt(sb.length() - 1);
            message = sb.toString();
        }
        else
        {
            message = title;
            title = "Error";
        }

        return new AlertDialog.Builder(this).setTitle(title).setMessage(message).setNeutralButton(
            R.string.bttn_close,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).show();
    }

    public void showLoading()
    {
        try
        {
            if (this.loadingOverlay != null) this.loadingOverlay.setVisibility(View.VISIBLE);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    public void hideLoading()
    {
        try
        {
            if (this.loadingOverlay != null) this.loadingOverlay.setVisibility(View.GONE);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Retained fragment that queues request results until the activity can receive them.
     */
    public static class RetainedFragment extends Fragment
    {
        private List<iResponse> responses;
        private List<iRequest> requests;

        /**
         * Whether the attached activity can currently receive results directly.
         */
        public boolean resumed = false;

        /**
         * Retain this fragment, so all queued ResultReceivers will be delivered to the same
         * instance.
         */
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the queues and the resumed flag across activity
            // recreation. The lists are created here, so deliverResult and drainResults rely on
            // onCreate having run.
            this.setRetainInstance(true);
            this.responses = new LinkedList<>();
            this.requests = new LinkedList<>();
        }

        /**
         * Queues the result and, if the attached activity is resumed, delivers all queued results
         * to it.
         *
         * @param request  Request that was executed.
         * @param response Response to the request.
         */
        public void deliverResult(iRequest request, iResponse response)
        {
            // A pair missing either half is dropped, which keeps the two lists the same length.
            if (response == null || request == null) return;

            synchronized (this)
            {
                //Store results internally
                this.responses.add(response);
                this.requests.add(request);
                //Check to see if the attached activity is resumed
                EntouchActivity activity = (EntouchActivity) this.getActivity();
                // getActivity() gives the current host after recreation, or null while detached;
                // in that case the results stay queued.
                if (activity != null && this.resumed)
                {
                    //If the attached activity is ready, deliver the results
                    iResponse[] responseArray = this.responses.toArray(
                        new iResponse[this.responses.size()]);
                    iRequest[] requestArray = this.requests.toArray(
                        new iRequest[this.requests.size()]);

                    // Fresh lists replace the delivered ones, so later results start a new batch
                    // and the arrays already handed out are not touched again.
                    this.responses = new LinkedList<>();
                    this.requests = new LinkedList<>();

                    activity.onRequestsCompleted(requestArray, responseArray);
                }
            }
        }

        /**
         * Moves all of the currently queued results into the given lists.
         *
         * @param requests   List that receives the queued requests.
         * @param resultList List that receives the queued responses.
         */
        public void drainResults(List<iRequest> requests, List<iResponse> resultList)
        {
            //Drain the result store into the new list.
            synchronized (this)
            {
                // The lock keeps this copy and clear atomic with respect to deliverResult, so no
                // pair is lost or delivered twice.
                resultList.addAll(this.responses);
                requests.addAll(this.requests);
                this.responses.clear();
                this.requests.clear();
            }
        }
    }

    private static class RetainedReceiver extends ResultReceiver
    {
        /**
         * Held weakly so a pending service result does not keep a discarded fragment in memory; if
         * the fragment has been collected, the result is dropped.
         */
        private WeakReference<RetainedFragment> fragmentRef;

        /**
         * Creates a receiver that hands results to the given fragment on the main thread.
         *
         * @param fragment Fragment that receives the results.
         */
        public RetainedReceiver(RetainedFragment fragment)
        {
            // Results are posted to the main looper, so deliverResult and the activity callback
            // run on the UI thread.
            super(new Handler(Looper.getMainLooper()));
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            RetainedFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            // Both values are read from the Bundle under the RestfulService keys, and
            // deliverResult ignores the pair if either one is missing.
            iResponse response = resultData.getParcelable(RestfulService.RESPONSE_KEY);
            iRequest request = resultData.getParcelable(RestfulService.REQUEST_KEY);
            fragment.deliverResult(request, response);
        }
    }
}
