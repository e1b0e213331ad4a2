/*
 * Hosts a CreateZoneFragment full screen for the facility id passed in the intent. Every request
 * sent through this activity first opens a wait dialog, and onRequestsCompleted closes it and
 * forwards each successful response to the fragment. The fragment's onZonesUpdated callback
 * finishes with RESULT_OK, and Back asks before discarding.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.mobile.R;

import app.dimmer2.CreateZoneFragment;

public class EditControllersActivity extends EntouchActivity implements CreateZoneFragment.OnZonesUpdatedListener {

	private CreateZoneFragment controllersFragment;

	public static void startEditControllers(Context context, long facilityId) {
		Intent intent = new Intent(context, EditControllersActivity.class);
		// Same key that onCreate reads back.
		intent.putExtra("FacilityId", facilityId);
		context.startActivity(intent);
	}
	
	@Override
	public void onRequestsCompleted(iRequest[] requests, iResponse[] responses) {
		super.onRequestsCompleted(requests, responses);
		dismissPleaseWait();
		// Pairs request i with response i; failed responses are not forwarded, and the wait dialog
		// is closed either way.
		for (int i = 0, size = responses.length; i < size; i++) {
			iResponse response = responses[i];
			if (response.isSuccessful()) {
				controllersFragment.handleResponse(requests[i], response);
			}
		}	
	}
	
	@Override
	public void sendRequest(iRequest aRequest) {
		// The wait dialog is dismissed in onRequestsCompleted, so every request should lead to a
		// response callback.
		showPleaseWait(R.string.title_please_wait, R.string.edit_controller_updating_title);
		super.sendRequest(aRequest);
	}

	@Override
	public void onZonesUpdated() {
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
				EditControllersActivity.super.onBackPressed();
			}
		}).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Placeholder view; the fragment is placed into android.R.id.content instead.
		setContentView(new View(this));
		
		Intent rootIntent = getIntent();
		// Long.MIN_VALUE stands in for a missing extra and is passed to the fragment unchanged.
		long facilityId = rootIntent.getLongExtra("FacilityId", Long.MIN_VALUE);
		Bundle fargs = new Bundle();
		fargs.putLong("FacilityId", facilityId);
		controllersFragment = new CreateZoneFragment();
		controllersFragment.setArguments(fargs);
		this.getSupportFragmentManager()
			.beginTransaction()
			.replace(android.R.id.content, controllersFragment, CreateZoneFragment.TAG)
			.commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
	    switch (item.getItemId()) {
	    	// This item calls reset() on the fragment found by its tag.
	    	case R.id.activity_edit_zone_save:
	    		((CreateZoneFragment) this.getSupportFragmentManager().findFragmentByTag(CreateZoneFragment.TAG)).reset();
	    		return true;
	    	default:
	    		return super.onOptionsItemSelected(item);
	    }
	}
	
}
