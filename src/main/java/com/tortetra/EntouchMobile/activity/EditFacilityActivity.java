/*
 * Hosts a CreateFacilityFragment in edit mode for the facility id passed in the intent, set up
 * with EXTRA_NORMAL_FLOW true. The save menu item asks the fragment to submit, onRequestsCompleted
 * forwards each successful response to it, and its onFacilityCreated callback finishes with
 * RESULT_OK. Back asks before discarding, while the home button leaves without asking.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.mobile.R;

import app.dimmer2.CreateFacilityFragment;

public class EditFacilityActivity extends EntouchActivity implements CreateFacilityFragment.FacilityCreatedListener {
	
	private CreateFacilityFragment facilityFragment;
	
	public static void startEditFacility(Context context, long facilityId) {
		Intent intent = new Intent(context, EditFacilityActivity.class);
		intent.putExtra("FacilityId", facilityId);
		context.startActivity(intent);
	}
	
	@Override
	public void onRequestsCompleted(iRequest[] requests, iResponse[] responses) {
		super.onRequestsCompleted(requests, responses);		
		// Walks requests.length and reads responses at the same index, so both arrays must have
		// the same length; unlike EditControllersActivity, no wait dialog is closed here.
		for (int i = 0, size = requests.length; i < size; i++) {
			iResponse response = responses[i];
			if (response.isSuccessful()) {
				facilityFragment.handleResponse(requests[i], response);
			}
		}	
	}

	@Override
	public void onFacilityCreated() {
		// Return to the previous screen notifying that something has been updated
		this.setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Only OK runs the default Back behaviour; Cancel keeps the screen open.
		new AlertDialog.Builder(this)
		.setTitle(R.string.dlg_discard_changes_title)
		.setMessage(R.string.dlg_discard_changes_message)
		.setNegativeButton(R.string.bttn_cancel, null)
		.setPositiveButton(R.string.bttn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface aDialog, int aWhich) {
				EditFacilityActivity.super.onBackPressed();
			}
		}).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_facility);

		Intent rootIntent = getIntent();
		// Long.MIN_VALUE stands in for a missing extra and is passed to the fragment unchanged.
		long facilityId = rootIntent.getLongExtra("FacilityId", Long.MIN_VALUE);
		facilityFragment = new CreateFacilityFragment();
		
		Bundle normalFlowBundle = new Bundle();
		// Both flags are read by the fragment from its arguments.
		normalFlowBundle.putBoolean(CreateFacilityFragment.EXTRA_NORMAL_FLOW, true);
		normalFlowBundle.putLong(CreateFacilityFragment.EXTRA_FACILITY_ID, facilityId);
		facilityFragment.setArguments(normalFlowBundle);
		
		// Tagged so that onOptionsItemSelected can find the fragment again, including after
		// recreation.
		getSupportFragmentManager().beginTransaction().replace(R.id.act_edit_facility_scroll, facilityFragment, CreateFacilityFragment.TAG).commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);		
		getMenuInflater().inflate(R.menu.activity_edit_facility, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Fetches the fragment by tag rather than using the field, then breaks out to return true.
		case R.id.activity_edit_facility_save:
			CreateFacilityFragment fragment = (CreateFacilityFragment) this.getSupportFragmentManager().findFragmentByTag(CreateFacilityFragment.TAG);
			fragment.submitFacility();
			break;
		// Calls the superclass Back directly, skipping this class's discard-changes dialog.
		case android.R.id.home:
			// Leave without asking to discard changes
			super.onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}
	
}
