/*
 * Hosts the HVAC event list for one zone. onCreate reads the zone id, miwiAddress, both temp
 * scales and the facility roles from the launching Intent, rejects a launch that lacks any of
 * them, hands the zone to the list fragment and sends a search request. The list fragment calls
 * back through the add, edit and delete methods. Add and edit build an argument Bundle for an
 * HvacEventFragment2 editor, and delete asks for confirmation before sending a delete request.
 * onRequestsCompleted answers successful create or update results, and onBackPressed uses the
 * editor's class-name tag to check it for unsaved changes before leaving.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.solvolor.library.common.Restful.Request.HvacEventRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.fragment.HvacEventFragment;
import com.tortetra.mobile.R;

import app.dimmer2.HvacEventFragment2;

import model.FacilityRole;
import model.TemperatureUnit;

public class HvacEventActivity extends EntouchActivity implements HvacEventFragment.HvacEventListener {

    /**
     * Long.MIN_VALUE marks "not supplied": onCreate throws if the Intent extra leaves this default
     * in place.
     */
    private long zoneId = Long.MIN_VALUE;
    private String miwiAddress;
    private TemperatureUnit facilityTempScale;
    private TemperatureUnit zoneTempScale;
    private HvacEventFragment hvacEventFragment;
    /**
     * Read by openEventEditor and onDeleteEvent. onCreate throws if it is missing, so it is never
     * null after onCreate returns.
     */
    private FacilityRole facilityPermissions;

    /**
     * Without the EDITOR role this does nothing. A null eventToEdit comes from onAddEvent, and in
     * that case the EventId key is left out of the Bundle rather than set. The new
     * HvacEventFragment2 is tagged with its class name, which is the same tag onBackPressed looks
     * up.
     */
    private void openEventEditor(byte period, Long eventToEdit) {

        if (facilityPermissions.hasRole(FacilityRole.EDIT_SCHEDULES)) {
            Bundle arguments = new Bundle();

            if (eventToEdit != null) {
                arguments.putLong("EventId", eventToEdit);
            }

            arguments.putString("ZoneMac", miwiAddress);
            arguments.putByte("Period", period);
            arguments.putSerializable("FacilityTempScale", facilityTempScale);
            arguments.putSerializable("ZoneTempScale", zoneTempScale);

            String tag = HvacEventFragment2.class.getName();
            FragmentManager fm = getSupportFragmentManager();
            HvacEventFragment2 hvacEventFragment = new HvacEventFragment2();
            hvacEventFragment.setArguments(arguments);

            // Masking screenLayout leaves only the size class. Small (1) and normal (2) are below
            // large (3) and take the first branch, while large (3) and xlarge (4) take the second.
            // Both branches use the same tag, so onBackPressed finds the editor either way.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
                fm.beginTransaction().addToBackStack(null).add(android.R.id.content, hvacEventFragment, tag).commit();
            } else {
                hvacEventFragment.show(fm, tag);
            }
        }
    }

    @Override
    public void onRequestsCompleted(iRequest[] requests, iResponse[] responses) {
        super.onRequestsCompleted(requests, responses);

        // j is set to each new value of next, so both always hold the same index. Responses are
        // read with the request index, so the two arrays are treated as parallel, and responses
        // must be at least as long as requests.
        for (int j = 0, count = requests.length, next = 0; next < count; j = ++next) {
            if (responses[j].isSuccessful()) {
                iRequest request = requests[j];

                // Only create and update results raise the success dialog. Delete and search
                // results get nothing here beyond the superclass handling.
                if (request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update || request.getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create) {
                    new AlertDialog.Builder(this).setTitle(R.string.title_success)
                                                 .setMessage(R.string.hvac_event_success_message)
                                                 .setNeutralButton(R.string.bttn_ok, new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialog, int which) {
                                                         getSupportFragmentManager().popBackStack();
                                                     }
                                                 }).show();
                }
            }
        }
    }

    @Override
    public void onAddEvent(byte targetPeriod) {
        openEventEditor(targetPeriod, null);
    }

    @Override
    public void onEditEvent(long eventToEdit, byte targetPeriod) {
        openEventEditor(targetPeriod, eventToEdit);
    }

    @Override
    public void onDeleteEvent(final long eventToDelete) {

        // Deletion accepts either EDITOR or MANAGER, which is a wider check than the EDITOR-only
        // check in openEventEditor.
        if (!facilityPermissions.hasAnyRole(FacilityRole.EDIT_SCHEDULES, FacilityRole.MANAGER)) {
            return;
        }

        new AlertDialog.Builder(this).setTitle(R.string.hvac_event_delete_title)
                .setMessage(R.string.hvac_event_delete_message)
                .setNegativeButton(R.string.bttn_cancel, null)
                .setPositiveButton(R.string.bttn_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // eventToDelete is final so this listener can capture it, and the request
                        // is built only after the user confirms.
                        HvacEventRequest.Delete hvacEventDeleteRequest = new HvacEventRequest.Delete(eventToDelete);
                        executeRequests(hvacEventDeleteRequest);
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        String tag = HvacEventFragment2.class.getName();
        // The result is null when no editor has been added, and then back falls straight through
        // to the superclass.
        final HvacEventFragment2 fragment = (HvacEventFragment2)getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment != null) {
            // Unsaved edits stop the back press here. Only the dialog's single OK button
            // continues, and it takes the same getShowsDialog branch as the clean case below.
            if (fragment.dirty) {
                new AlertDialog.Builder(this).setTitle(R.string.hvac_event_discard_title)
                                             .setMessage(R.string.hvac_event_discard_message)
                                             .setNeutralButton(R.string.bttn_ok, new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int which) {
                                                     if (!fragment.getShowsDialog()) {
                                                         // The qualified super call reaches the inherited
                                                         // back handling from inside the anonymous listener.
                                                         // Calling onBackPressed() here would re-enter this
                                                         // override and show the prompt again.
                                                         HvacEventActivity.super.onBackPressed();
                                                     } else {
                                                         fragment.dismiss();
                                                     }
                                                 }
                                             }).show();
                return;
            }

            if (fragment.getShowsDialog()) {
                fragment.dismiss();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hvac_event);

        // Every required extra is read first and then checked in turn. Each check throws
        // IllegalArgumentException, so a launch that lacks any of them ends inside onCreate.
        zoneId = getIntent().getLongExtra("ZoneId", Long.MIN_VALUE);
        miwiAddress = getIntent().getStringExtra("MiwiAddress");
        facilityTempScale = (TemperatureUnit)getIntent().getSerializableExtra("FacilityTempScale");
        zoneTempScale = (TemperatureUnit)getIntent().getSerializableExtra("ZoneTempScale");
        facilityPermissions = (FacilityRole)getIntent().getSerializableExtra("FacilityPermissions");

        if (zoneId == Long.MIN_VALUE) {
            throw new IllegalArgumentException("You must supply a zone id");
        }

        if (miwiAddress == null) {
            throw new IllegalArgumentException("You must supply a miwi address");
        }

        if (facilityTempScale == null) {
            throw new IllegalArgumentException("You must supply a facility temp scale");
        }

        if (zoneTempScale == null) {
            throw new IllegalArgumentException("You must supply a zone temp scale");
        }

        if (facilityPermissions == null) {
            throw new IllegalArgumentException("You must supply the facility roles");
        }

        // ZoneName is optional, and when it is absent the getSupportActionBar call is skipped.
        String zoneName = getIntent().getStringExtra("ZoneName");

        if (zoneName != null) {
            getSupportActionBar().setSubtitle(zoneName);
        }

        // Get fragment
        hvacEventFragment = (HvacEventFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_hvac_event);
        // The layout set above must contain fragment_hvac_event; otherwise the cast yields null
        // and setZone throws.
        hvacEventFragment.setZone(zoneId, miwiAddress, facilityTempScale, zoneTempScale);

        // Query data
        executeRequests(new HvacEventRequest.Search(miwiAddress));
    }
}
