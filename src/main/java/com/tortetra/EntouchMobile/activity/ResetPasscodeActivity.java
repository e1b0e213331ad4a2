/*
 * Runs a two-step passcode reset. The first submit sends a forgot-password request for the entered
 * email. When it succeeds, step1Successful reveals the reset fields and locks the email. The
 * second submit sends the email, code, new passcode and confirmation. On success, an OK dialog
 * returns the email as the activity result and finishes. A static receiver is retained across
 * configuration changes and rebound to the current instance, so a running request reaches the new
 * activity. The progress dialog is shown under a tag and dismissed by that receiver.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import com.solvolor.library.common.Restful.Request.EntouchRequestBase;
import com.solvolor.library.common.Restful.Request.ForgotPassWordRequest;
import com.solvolor.library.common.Restful.Request.ResetPasswordRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.Utility.ActivityResultReceiver;
import com.tortetra.EntouchMobile.restfulService.response.ForgotPasscodeResponse;
import com.tortetra.EntouchMobile.service.RestfulService;
import com.tortetra.mobile.R;

import base.BaseActivity;
import dialog.ProgressDialogFragment;

public class ResetPasscodeActivity extends BaseActivity {
    /**
     * Passed to startActivityForResult in start, so callers match their onActivityResult against
     * it.
     */
    public static int REQUEST_CODE = 0xaa00;
    public static String EXTRA_EMAIL = ResetPasscodeActivity.class.getName() + ".Email";

    private EditText emailEdit, codeEdit, newPasscodeEdit, confirmEdit;

    private ResetReceiverBase resetReceiver;

    /**
     * Chooses which request submit sends. It is saved in the instance state so a recreated
     * activity stays on the same step.
     */
    private boolean step1Successful = false;

    /**
     * Static nested class, so it holds no implicit reference to an activity. Its activity field is
     * set in onCreate and cleared in onDestroy under the receiver's own lock.
     */
    private static class ResetReceiverBase extends ActivityResultReceiver<ResetPasscodeActivity> {
        @Override
        protected void onResultWithActivity(iRequest request, iResponse response) {
            // Found by the same class-name tag submit shows it under, and null-checked because it
            // may not be present.
            ProgressDialogFragment dialog = (ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getName());
            if (dialog != null)
                dialog.dismiss();

            if (response.isSuccessful()) {
                // The response type tells the two steps apart. A ForgotPasscodeResponse means step
                // 1 finished.
                if (ForgotPasscodeResponse.class.isAssignableFrom(response.getClass())) {
                    String message = response.getMessage();
                    if (message != null && message.trim().length() > 0) {
                        // Strips the HTML and collapses whitespace runs to one space, so
                        // "<p>Check\n  mail</p>" becomes "Check mail".
                        message = Html.fromHtml(message).toString().replaceAll("\\s+", " ");
                        // finishOnOk is false so the user stays to enter the code and the new
                        // passcode.
                        activity.showDialog(R.string.title_success, message, null, false);
                    }

                    // Flipping the flag before updateViews shows the reset group and disables the
                    // email field.
                    activity.step1Successful = true;
                    activity.updateViews();
                } else {
                    // An empty server message falls back to the local success string.
                    String message = response.getMessage();
                    if(message == null || message.trim().length() == 0)
                        message = activity.getString(R.string.activity_reset_passcode_success);
                    else
                        message = Html.fromHtml(message).toString();

                    // finishOnOk is true, so OK returns the email to the caller and closes this
                    // screen.
                    activity.showDialog(R.string.title_success, message, null, true);
                }
            } else {
                // Errors use the alert icon and never finish, so the user can correct input and
                // resubmit.
                activity.showDialog(R.string.title_error, response.getMessage(), android.R.drawable.ic_dialog_alert, false);
            }
        }

        @Override
        protected void onResult(iRequest request, iResponse response) {
        }
    }

    /**
     * The email extra is added only when non-null, so the onCreate prefill then gets null.
     */
    public static void start(Activity activity, String email) {
        Intent intent = new Intent(activity, ResetPasscodeActivity.class);
        if (email != null)
            intent.putExtra(EXTRA_EMAIL, email);

        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private void updateViews() {
        findViewById(R.id.reset_group).setVisibility(step1Successful ? View.VISIBLE : View.GONE);
        emailEdit.setEnabled(!step1Successful);
    }

    /**
     * icon is a nullable Integer so callers can omit it. The OK button always dismisses, but only
     * finishOnOk sets RESULT_OK with the current email and finishes.
     */
    private void showDialog(int title, String message, Integer icon, final boolean finishOnOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setNeutralButton(R.string.bttn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnOk) {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_EMAIL, emailEdit.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                })
                .setMessage(message);

        if (icon != null)
            builder.setIcon(icon);

        builder.show();
    }

    /**
     * Uses the ForgotPassWordRequest before step 1 succeeds, and the ResetPasswordRequest with all
     * four fields after.
     */
    private void submit() {
        EntouchRequestBase request;
        if (!step1Successful)
            request = new ForgotPassWordRequest.Create(emailEdit.getText().toString());
        else
            request = new ResetPasswordRequest.Create(emailEdit.getText().toString(), codeEdit.getText().toString(), newPasscodeEdit.getText().toString(), confirmEdit.getText().toString());

        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.setTitle(R.string.title_please_wait);
        progressDialog.setMessage(!step1Successful ? R.string.activity_reset_passcode_please_wait_reset : R.string.activity_reset_passcode_please_wait_update);
        // The tag must match the lookup in the receiver, or the dialog would never be dismissed.
        progressDialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getName());

        RestfulService.startRequest(this, request, resetReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.action_reset_passcode);

        // A receiver retained across a configuration change is reused so a running request still
        // reaches this activity; otherwise a fresh receiver is made. Either way it is bound here.
        resetReceiver = (ResetReceiverBase) getLastCustomNonConfigurationInstance();
        if (resetReceiver == null)
            resetReceiver = new ResetReceiverBase();
        // Locks on the receiver, the same object onDestroy locks when clearing the reference.
        synchronized (resetReceiver) {
            resetReceiver.activity = this;
        }

        // Restores the step before updateViews runs below.
        if (savedInstanceState != null)
            step1Successful = savedInstanceState.getBoolean("Step1Successful", false);

        emailEdit = (EditText) findViewById(R.id.activity_change_password_email);
        codeEdit = (EditText) findViewById(R.id.activity_reset_password_code);
        newPasscodeEdit = (EditText) findViewById(R.id.activity_reset_password_new);
        confirmEdit = (EditText) findViewById(R.id.activity_reset_passcode_confirm);

        // The intent email only prefills on first creation, not on recreation.
        if (savedInstanceState == null) {
            String email = getIntent().getStringExtra(EXTRA_EMAIL);
            emailEdit.setText(email);
        }

        updateViews();

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing the activity stops the receiver from touching a destroyed instance.
        if (resetReceiver != null) {
            synchronized (resetReceiver) {
                resetReceiver.activity = null;
            }
        }

        super.onDestroy();
    }

    /**
     * Hands the receiver to the next instance, where onCreate picks it up through
     * getLastCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return resetReceiver;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // The key must match the one read in onCreate.
        state.putBoolean("Step1Successful", step1Successful);
    }
}
