/*
 * Edits the signed-in user's profile and saves only the fields that changed. In onCreate, each
 * form view is given four reflected accessors as view tags: a Settings.User getter and setter for
 * the locally stored value, and a UserRequest.Update getter and setter for the request. The form
 * is then filled from settings, unless the activity is being restored. On save,
 * collectChangedFields compares each view with its stored setting and copies only the differences
 * into an update request, which RestfulService sends. EditProfileReceiver gets the result and, on
 * success, writes the request's values back into settings. The same comparison, run without a
 * request, decides whether Back must warn about unsaved changes.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solvolor.library.common.Restful.Request.UserRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.Utility.ActivityResultReceiver;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.service.RestfulService;
import com.tortetra.mobile.R;

import base.BaseActivity;
import dialog.ProgressDialogFragment;
import widget.LocationSpinners;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditProfileActivity extends BaseActivity {

	// region Fields

	private LocationSpinners locationSpinners;

	/**
	 * Fields are bound from the layout in onCreate; every other method assumes onCreate has run.
	 */
	private EditText firstNameField;
	private EditText lastNameField;
	private EditText companyField;
	private EditText phoneField;
	private EditText addressField;
	private EditText cityField;
	private EditText zipField;
	private Spinner countrySpinner;
	private Spinner stateSpinner;
	/**
	 * Sets the order in which fields are loaded, compared and saved; every view in it must carry
	 * all four accessor tags from bindFieldAccessors.
	 */
	private View[] formViews;
	/**
	 * Its activity field is set in onCreate and cleared in onDestroy, each time under a lock on
	 * the receiver.
	 */
	private EditProfileReceiver receiver;

	// endregion Fields

	// region Utilities

	private Dialog showResultDialog(int titleId, int messageId, final boolean closeOnExit) {
		// Resolves both string resources and shows the same dialog as showMessageDialog.
		return showMessageDialog(getString(titleId), getString(messageId), closeOnExit);
	}

	private Dialog showMessageDialog(String title, String message, final boolean closeOnExit) {
		// Returns the dialog already shown, so a caller such as the receiver can still attach a
		// dismiss listener to it.
		return new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(R.string.bttn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When closeOnExit is true, pressing OK also ends the activity; every
						// caller here passes false.
						if (closeOnExit) {
							EditProfileActivity.this.finish();
						}
					}
				})
						.show();
	}

	private void showErrorDialog(String message) {
		showMessageDialog(getString(R.string.title_error), message, false);
	}

	/**
	 * For each form view, reads the value from the request with the tagged UserRequest.Update
	 * getter and saves it through the static Settings.User setter, called as setter(context,
	 * value). A null from the getter leaves that setting unchanged. Reflection failures are
	 * rethrown unchecked.
	 */
	private void copyRequestToSettings(UserRequest request) {
		try {
			for (View view: formViews) {
				Method getter = (Method) view.getTag(R.id.edit_profile_get_request_method);
				Method setter = (Method) view.getTag(R.id.edit_profile_set_method);

				String value = (String) getter.invoke(request);
				if (value != null) {
					setter.invoke(null, this, value);
				}
			}
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the field's current value when it differs from the stored setting, or null when it
	 * is unchanged. Spinners are read through locationSpinners, not from the Spinner widget. Only
	 * EditText views are read as text; any other class throws IllegalArgumentException.
	 */
	private String getChangedFieldValue(View view) throws IllegalAccessException, InvocationTargetException {
		String newValue;
		if (view == countrySpinner) {
			newValue = locationSpinners.getSelectedCountry();
		} else if (view == stateSpinner) {
			newValue = locationSpinners.getSelectedState();
		} else if (view instanceof EditText) {
			newValue = ((EditText) view).getText().toString();
		} else {
			throw new IllegalArgumentException(view.getClass().getName() + " is not supported");
		}

		Method getSetting = (Method) view.getTag(R.id.edit_profile_get_method);
		String oldValue = (String) getSetting.invoke(null, this);

		// With no stored value, an empty field counts as unchanged. The comparison keeps case,
		// so "Austin" against a stored "austin" is a change. Stored "Dallas" against an empty
		// field returns "", so clearing a field counts as a change.
		if (oldValue == null) {
			return (newValue.isEmpty()) ? null : newValue;
		} else if (oldValue.equals(newValue)) {
			return null;
		}

		return newValue;
	}

	/**
	 * Returns how many form views differ from settings. When updateRequest is null it only counts,
	 * which is how onBackPressed checks for unsaved edits. Otherwise each changed value is also
	 * passed to the tagged request setter.
	 */
	private int collectChangedFields(UserRequest.Update updateRequest) {
		try {
			int changeCount = 0;
			for (View view : formViews) {

				String newValue = getChangedFieldValue(view);
				if (newValue != null) {
					++changeCount;
					if (updateRequest != null) {
						Method setMethod = (Method) view.getTag(R.id.edit_profile_set_request_method);
						setMethod.invoke(updateRequest, newValue);
					}
				}
			}

			return changeCount;
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * getDeclaredMethod finds only methods declared on Settings.User or UserRequest.Update
	 * themselves, with these exact parameter types. A misspelled name throws
	 * NoSuchMethodException, which is rethrown and stops onCreate.
	 */
	private void bindFieldAccessors(View view,
			String settingsGetter, String settingsSetter,
			String updateGetter, String updateSetter) {

		try {
			view.setTag(R.id.edit_profile_get_method,
					Settings.User.class.getDeclaredMethod(settingsGetter, Context.class));
			view.setTag(R.id.edit_profile_set_method,
					Settings.User.class.getDeclaredMethod(settingsSetter, Context.class, String.class));

			view.setTag(R.id.edit_profile_get_request_method,
					UserRequest.Update.class.getDeclaredMethod(updateGetter));
			view.setTag(R.id.edit_profile_set_request_method,
					UserRequest.Update.class.getDeclaredMethod(updateSetter, String.class));
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies each stored setting into its view. Null settings leave the view as the layout created
	 * it, and spinners are selected through setSpinnerValue.
	 */
	private void loadFieldsFromSettings() {
		try {
			for (View formView : formViews) {

				Method getterMethod = (Method) formView.getTag(R.id.edit_profile_get_method);
				String value = (String) getterMethod.invoke(null, this);

				if (value != null) {
					if (formView instanceof EditText) {
						((EditText) formView).setText(value);
					} else if (formView instanceof Spinner) {
						setSpinnerValue((Spinner) formView, value);
					}
				}
			}
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Accepts an empty field, five digits, or five digits, a hyphen and four digits. For example,
	 * "75201" and "75201-1234" pass, while "7520" returns the error string. Returns the error
	 * message, or null when the value is valid.
	 */
	private String validateZipCode() {
		Pattern expression = Pattern.compile("^\\d{5}(?:-\\d{4})?$");
		String zipCode = zipField.getText().toString();

		if (!zipCode.isEmpty() && !expression.matcher(zipCode).find()) {
			return getString(R.string.act_edit_profile_invalid_zip);
		}

		return null;
	}

	/**
	 * Validation runs first, so an invalid zip code never reaches the change count or the network.
	 */
	private void saveProfile() {

		String validation = validateZipCode();
		if (validation != null) {
			showErrorDialog(validation);
			return;
		}

		// The request is built from the stored user id; collectChangedFields then fills in only
		// the fields that differ.
		UserRequest.Update updateRequest = new UserRequest.Update(Settings.User.getId(this));

		// If nothing changed, an information dialog is shown and no request is sent.
		if (collectChangedFields(updateRequest) == 0) {
			showResultDialog(
					R.string.act_edit_profile_dlg_title_update,
					R.string.act_edit_profile_dlg_msg_update,
					false);
		} else {
			// Shows a progress dialog keyed by ProgressDialogFragment's class name; the receiver
			// looks the dialog up with that same key when the result arrives.
			ProgressDialogFragment dialog = new ProgressDialogFragment();
			dialog.setTitle(R.string.title_please_wait);
			dialog.setMessage(R.string.act_edit_profile_saving_changes);
			dialog.show(getSupportFragmentManager(), ProgressDialogFragment.class.getName());

			RestfulService.startRequest(this, updateRequest, receiver);
		}
	}

	/**
	 * Null values are ignored; otherwise the value is passed to locationSpinners, selecting the
	 * country or the state depending on which spinner was given.
	 */
	private void setSpinnerValue(Spinner spinner, String value) {

		if (value == null) {
			return;
		}

		if (spinner == stateSpinner) {
			locationSpinners.selectState(value);
		}
		else if (spinner == countrySpinner) {
			locationSpinners.selectCountry(value);
		}
	}

	// endregion Utilities

	// region Lifecycle

	@Override
	public void onBackPressed() {
		// Leaves at once when no field differs from settings; otherwise asks for confirmation, and
		// OK runs the normal Back handling.
		if (collectChangedFields(null) == 0) {
			super.onBackPressed();
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.act_edit_profile_unsaved_changes_title)
					.setIcon(android.R.drawable.ic_dialog_alert).setMessage(
							R.string.act_edit_profile_unsaved_changes_message).setPositiveButton(
							R.string.bttn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditProfileActivity.super.onBackPressed();
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.bttn_cancel, null).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		// Attaching the activity under the receiver's lock pairs with onDestroy clearing it under
		// the same lock. A receiver retained across a configuration change is reused, so a
		// running request still reaches this activity.
		receiver = (EditProfileReceiver) getLastCustomNonConfigurationInstance();
		if (receiver == null) {
			receiver = new EditProfileReceiver();
		}

		synchronized (receiver) {
			receiver.activity = this;
		}

		firstNameField = (EditText) findViewById(R.id.edt_first_name);
		lastNameField = (EditText) findViewById(R.id.edt_last_name);
		companyField = (EditText) findViewById(R.id.edt_company);
		phoneField = (EditText) findViewById(R.id.edt_phone_number);
		countrySpinner = (Spinner) findViewById(R.id.spn_country);
		addressField = (EditText) findViewById(R.id.edt_address);
		cityField = (EditText) findViewById(R.id.edt_city);
		stateSpinner = (Spinner) findViewById(R.id.spn_state);
		zipField = (EditText) findViewById(R.id.edt_zipcode);
		// zipFilter is an instance field initializer, so it already exists when onCreate installs
		// it.
		zipField.setFilters(new InputFilter[] { zipFilter });
		
		formViews = new View[] { firstNameField, lastNameField, companyField,
				addressField, phoneField, cityField, zipField, countrySpinner, stateSpinner };

		locationSpinners = new LocationSpinners(this, countrySpinner, stateSpinner);
		// When the country changes, the zip and state captions change to match. For example, "CAN"
		// shows postal code and province, "CHL" shows postal code and region, and unlisted codes
		// show postal code and state. The match ignores case.
		locationSpinners.setSelectionListener(new LocationSpinners.SelectionListener() {
			@Override
			public void onSelected(String countryCode) {
				int zipCaption, stateCaption;

				if ("USA".equalsIgnoreCase(countryCode)) {
					zipCaption = R.string.edit_facility_label_postal_zip;
					stateCaption = R.string.edit_facility_label_state;
				} else if ("MEX".equalsIgnoreCase(countryCode)) {
					zipCaption = R.string.edit_facility_label_postal_postal_code;
					stateCaption = R.string.edit_facility_label_state;
				} else if ("CAN".equalsIgnoreCase(countryCode)) {
					zipCaption = R.string.edit_facility_label_postal_postal_code;
					stateCaption = R.string.edit_facility_label_province;
				} else if ("CHL".equalsIgnoreCase(countryCode)) {
					zipCaption = R.string.edit_facility_label_postal_postal_code;
					stateCaption = R.string.edit_facility_label_region;
				} else {
					zipCaption = R.string.edit_facility_label_postal_postal_code;
					stateCaption = R.string.edit_facility_label_state;
				}

				TextView labelView;
				labelView = (TextView) findViewById(R.id.edt_zip_label);
				labelView.setText(zipCaption);
				labelView = (TextView) findViewById(R.id.edt_state_label);
				labelView.setText(stateCaption);
			}
		});

		// The last two names refer to UserRequest.Update methods and the first two to
		// Settings.User methods.
		bindFieldAccessors(firstNameField, "getFirstName", "setFirstName",
				"getFirstName", "setFirstName");
		bindFieldAccessors(lastNameField, "getLastName", "setLastName",
				"getLastName", "setLastName");
		bindFieldAccessors(companyField, "getCompany", "setCompany",
				"getCompany", "setCompany");
		bindFieldAccessors(phoneField, "getPhoneNumber", "setPhoneNumber",
				"getPhoneNumber", "setPhoneNumber");
		bindFieldAccessors(addressField, "getAddress", "setAddress", "getAddress",
				"setAddress");
		bindFieldAccessors(cityField, "getCity", "setCity", "getCity", "setCity");
		bindFieldAccessors(zipField, "getZipCode", "setZipCode", "getZipCode",
				"setZipCode");
		bindFieldAccessors(countrySpinner, "getCountry", "setCountry",
				"getCountry", "setCountry");
		bindFieldAccessors(stateSpinner, "getState", "setState", "getState",
				"setState");


		// On a fresh start the fields are filled from settings; on a restore they are left alone,
		// so the restored view state is kept.
		if (savedInstanceState == null) {
			loadFieldsFromSettings();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.activity_edit_user_profile, menu);
		return true;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return receiver;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (receiver != null) {
			synchronized (receiver) {
				receiver.activity = null;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the save item is handled here; every other item goes to the superclass.
		if (item.getItemId() != R.id.menu_item_user_profile_save) {
			return super.onOptionsItemSelected(item);
		}

		saveProfile();
		return true;
	}

	// endregion Lifecycle

	// region Types and Converters

	private static class EditProfileReceiver extends ActivityResultReceiver<EditProfileActivity> {

		/**
		 * Runs with the attached activity. It finds the progress dialog by its class-name key and,
		 * if found, calls dismiss on it. A failed response shows the server's message, and the form
		 * stays open for another try.
		 */
		@Override
		protected void onResultWithActivity(iRequest request, iResponse response) {

			final ProgressDialogFragment dialog =
					(ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
							ProgressDialogFragment.class.getName());

			if (dialog != null) {
				dialog.dismiss();
			}

			if (!response.isSuccessful()) {
				activity.showErrorDialog(response.getMessage());
			} else {
				// On success, the sent values are copied into settings. Dismissing the success
				// dialog then sets RESULT_OK and finishes, which is why closeOnExit is false.
				UserRequest updateRequest = (UserRequest) request;
				activity.copyRequestToSettings(updateRequest);

				Dialog d = activity.showResultDialog(
						R.string.title_success,
						R.string.act_edit_profile_dlg_msg_success,
						false);

				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				});
			}
		}

		@Override
		protected void onResult(iRequest request, iResponse response) { /* Left empty. */ }
	}

	/** Zip character filter (Latin numbers, 5 digits or 5 digits - 4 digits) */
	private InputFilter zipFilter = new InputFilter() {
		// Builds the text the edit would produce by putting source[start,end) in place of
		// dest[dstart,dend), then checks it against a pattern that also accepts partly typed zip
		// codes. Returning null keeps the edit; returning "" rejects it. For example, typing "-"
		// after "12345" gives "12345-", which is kept, while typing "6" after "12345" gives
		// "123456", which is rejected.
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			Pattern digitsPattern = Pattern.compile("^(?:\\d{0,5}|\\d{5}(?:-\\d{0,4})?)$");
			CharSequence filteredText = source.subSequence(start, end);
			StringBuilder tmpBuilder = new StringBuilder(dest);
			tmpBuilder.replace(dstart, dend, filteredText.toString());

			Matcher matcher = digitsPattern.matcher(tmpBuilder.toString());
			if (matcher != null && matcher.find()) {
				return null;
			} else {
				return "";
			}
		}
	};

	// endregion Types and Converters
}
