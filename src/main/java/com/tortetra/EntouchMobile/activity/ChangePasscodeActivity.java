/*
 * Lets the signed-in user change their passcode. FormValidator checks the form locally, a valid
 * form is sent as a user update through RestfulService, and the reply comes back to a
 * ResultReceiver on the main looper. The receiver is parceled into the saved state so it outlives
 * the activity. It holds a result until an activity is attached, which happens in onCreate and
 * onResume and is undone in onPause. A spinner fragment, found again by its tag, covers the wait
 * and is dismissed when the result is shown.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;

import com.solvolor.library.common.Restful.Request.UserRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.service.RestfulService;
import com.tortetra.mobile.R;

import java.util.HashMap;
import java.util.Map;

import app.validation.FormValidator;

import base.BaseActivity;

import dialog.ProgressDialogFragment;

public class ChangePasscodeActivity extends BaseActivity {

	public static void start(Context context) {
		context.startActivity(new Intent(context, ChangePasscodeActivity.class));
	}

	private void showResultDialog(int title, int message, Integer icon, boolean closeOnDismiss) {
		showDialog(title, getString(message), icon, closeOnDismiss);
	}

	/**
	 * closeOnDismiss makes the OK button finish the activity, which is used only after a
	 * successful change; a null icon leaves the dialog without one.
	 */
	private void showDialog(int title, String message, Integer icon, final boolean closeOnDismiss) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(title)
		.setNeutralButton(R.string.bttn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (closeOnDismiss) {
					finish();
				}
			}
		})
		.setMessage(message);

		if (icon != null) {
			builder.setIcon(icon);
		}

		builder.show();
	}

	/**
	 * Joins every validation message into one error dialog, each followed by a newline, in the
	 * iteration order of the returned map.
	 */
	private void showErrors(Map<String, String> errors) {
		StringBuilder errorStringBuilder = new StringBuilder();
		for (String error : errors.values()) {
			errorStringBuilder.append(error);
			errorStringBuilder.append("\n");
		}
		showDialog(R.string.title_error, errorStringBuilder.toString(), android.R.drawable.ic_dialog_alert, false);
	}

	/**
	 * A null message means success. The spinner is looked up by tag rather than held in a field,
	 * because the fragment manager may have restored it into a recreated activity.
	 */
	private void onPasscodeChanged(String errorMessage) {
		final ProgressDialogFragment progress = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getName());
		if (progress != null) {
			progress.dismiss();
		}

		if (errorMessage == null) {
			showResultDialog(R.string.title_success, R.string.activity_change_passcode_success, null, true);
		}
		else {
			showDialog(R.string.title_error, errorMessage, android.R.drawable.ic_dialog_alert, false);
		}
	}

	private void submitPasscodeChange() {
		String originalPass = originalPasswordField.getText().toString();
		String confirmPass = confirmPasswordField.getText().toString();
		String newPass = newPasswordField.getText().toString();

		Map<String, Object> values = new HashMap<String, Object>();
		values.put("Old_Password", originalPass);
		values.put("New_Password", newPass);
		values.put("Conform_Password", confirmPass);

		// Any entry in the returned map blocks the request, and the messages are shown instead.
		Map<String, String> errors = new FormValidator().validate(this, values);

		if (!errors.isEmpty()) {
			showErrors(errors);
		} else {
			// Show spinner
			final ProgressDialogFragment progress = new ProgressDialogFragment();
			progress.setTitle(R.string.title_please_wait);
			progress.setMessage(R.string.activity_change_passcode_please_wait_message);
			progress.show(getSupportFragmentManager(), ProgressDialogFragment.class.getName());

			// fire off request
			UserRequest.Update req = new UserRequest.Update(Settings.User.getId(this));
			req.setPasswords(originalPass, confirmPass, newPass);
			// The reply goes to the receiver, which is kept across recreation, so it can still
			// reach a new instance of this activity.
			RestfulService.startRequest(ChangePasscodeActivity.this, req, receiver);
		}
	}

	/**
	 * success stays null until a reply arrives; after delivery both fields are cleared so the same
	 * result is not shown again on the next attach.
	 */
	private static class ChangePasscodeReceiver extends ResultReceiver {
		String error;
		Boolean success;
		ChangePasscodeActivity activity;

		public ChangePasscodeReceiver() {
			super(new Handler(Looper.getMainLooper()));
		}

		private void notifyActivity() {
			// Delivery needs both an attached activity and a pending result; otherwise the result
			// waits here until attachActivity is called.
			if (activity != null && success != null) {
				activity.onPasscodeChanged(success ? null : error);
				success = null;
				error = null;
			}
		}

		public void attachActivity(ChangePasscodeActivity activity) {
			this.activity = activity;
			notifyActivity();
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);

			// Locks on the same object the activity locks when attaching or detaching, so storing
			// a result and a lifecycle change do not interleave.
			synchronized (this) {
				iResponse response = (iResponse) resultData.getParcelable(RestfulService.RESPONSE_KEY);
				success = response.isSuccessful();
				error = response.getMessage();
				notifyActivity();
			}
		}
	}

	private EditText originalPasswordField;
	private EditText confirmPasswordField;
	private EditText newPasswordField;

	private ChangePasscodeReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_passcode);

		// Restores the receiver saved in onSaveInstanceState so a request started before a
		// rotation still reports back; a fresh receiver is made otherwise.
		if (savedInstanceState != null) {
			receiver = (ChangePasscodeReceiver) savedInstanceState.get("Receiver");
		}

		if (receiver == null) {
			receiver = new ChangePasscodeReceiver();
		}

		originalPasswordField = (EditText) findViewById(R.id.activity_change_password_original);
		confirmPasswordField = (EditText) findViewById(R.id.activity_change_passcode_confirm_label);
		newPasswordField = (EditText) findViewById(R.id.activity_change_password_new);

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangePasscodeActivity.this.submitPasscodeChange();
			}
		});

		synchronized (receiver) {
			receiver.attachActivity(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		synchronized (receiver) {
			receiver.attachActivity(this);
		}
	}

	@Override
	protected void onPause() {
		if (receiver != null) {
			synchronized (receiver) {
				// Detaching while paused makes a result that arrives in the background wait until
				// onResume instead of opening a dialog.
				receiver.activity = null;
			}
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("Receiver", receiver);
	}

}
