/*
 * Lists and edits the events of one dimmer identified by a row id. onCreate reads the id,
 * loadDeviceInfo looks up the MAC address and the facility's role code in the local DC table, and
 * a search request for the events is executed. The layout's DimmerEventFragment then receives the
 * id and MAC. The fragment calls back to add, edit or delete, and each action first checks the
 * role: editing opens EditDimmerEventFragment, and deleting asks for confirmation before sending a
 * delete request. Successful create or update responses show a success dialog whose OK pops the
 * back stack.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.solvolor.library.common.Restful.Request.DimmerEventRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.fragment.DimmerEventFragment;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import app.dimmer2.EditDimmerEventFragment;

import model.FacilityRole;

import app.util.CursorUtils;

public class DimmerEventActivity extends EntouchActivity implements DimmerEventFragment.DimmerEventListener
{
    /**
     * Row id from the intent; Long.MIN_VALUE is the missing-extra sentinel that makes onCreate
     * throw.
     */
    private long dimmerId;

    /**
     * Set by loadDeviceInfo only when the DC row exists; otherwise they remain null.
     */
    private String deviceMac;
    private FacilityRole facilityRole;

    public static void start(Context context, long dimmerId)
    {
        Intent starter = new Intent(context, DimmerEventActivity.class);
        starter.putExtra("DimmerId", dimmerId);
        context.startActivity(starter);
    }

    private void loadDeviceInfo()
    {
        Cursor cursor = null;
        try
        {
            // One query reads column 0, the MAC address, and column 1, the facility's Roles value
            // pulled in by a correlated subquery on Dc.FacilityId.
            cursor = TableQuery.forTable(EntouchContract.DcTable.class)
                              .setProjection("MacAddress",
                                        " (Select Roles From Facility Where Facility._id = Dc.FacilityId) As FacilityRole")
                              .where("_id = ?", dimmerId)
                              .query(this);

            if(cursor.moveToFirst())
            {
                deviceMac = cursor.getString(0);

                short tempRole = cursor.getShort(1);
                facilityRole = FacilityRole.fromCode(tempRole);
            }
        }
        finally
        {
            // Closed in finally so the cursor is released even if reading a column throws.
            CursorUtils.close(cursor);
        }
    }

    private void showEventEditor(byte eventType, Long eventId)
    {
        // Users with neither EDIT_SCHEDULES nor ADMINISTRATOR get no editor and no message.
        if(!facilityRole.hasRole(FacilityRole.EDIT_SCHEDULES) && !facilityRole.hasRole(FacilityRole.ADMINISTRATOR))
            return;

        Bundle args = new Bundle();
        // EventId is left out when adding, so the editor receives an id only for an existing
        // event.
        if(eventId != null)
            args.putLong("EventId", eventId);

        args.putString("DeviceMac", deviceMac);
        args.putByte("Period", eventType);

        String tag = EditDimmerEventFragment.class.getName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        EditDimmerEventFragment fragment = new EditDimmerEventFragment();
        fragment.setArguments(args);

        // Masking screenLayout gives the size class. Below LARGE (small, normal or undefined) the
        // editor is added full screen on the back stack; on large screens it is shown as a dialog.
        int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if(screenLayout < Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            fragmentManager.beginTransaction()
                           .addToBackStack(null)
                           .add(android.R.id.content, fragment, tag)
                           .commit();
        }
        else
        {
            fragment.show(fragmentManager, tag);
        }

    }

    @Override
    public void onRequestsCompleted(iRequest[] requests, iResponse[] responses)
    {
        super.onRequestsCompleted(requests, responses);

        // Requests and responses are paired by index, so both arrays must have the same length.
        int length = responses.length;
        for(int i = 0; i < length; i++)
        {
            // Only successful Create or Update calls show a dialog, one per matching response;
            // searches and deletes pass through silently.
            if(responses[i].isSuccessful() && (requests[i].getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Create ||
                    requests[i].getMethod() == com.solvolor.library.common.Restful.Request.iRequest.RequestMethod.Update))
            {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_success)
                        .setMessage(R.string.dimmer_event_success_message)
                        .setNeutralButton(R.string.bttn_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                getSupportFragmentManager().popBackStack();
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dimmer_event);

        dimmerId = getIntent().getLongExtra("DimmerId", Long.MIN_VALUE);
        if(dimmerId == Long.MIN_VALUE)
            throw new IllegalArgumentException("No Dimmer Id Provided");

        // Must run before the search, which filters by deviceMac.
        loadDeviceInfo();

        // Search for events
        DimmerEventRequest.Search search = new DimmerEventRequest.Search();
        search.setDeviceMacAddress(deviceMac);
        executeRequests(search);

        DimmerEventFragment eventFragment = (DimmerEventFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_dimmer_event);
        eventFragment.setDimmer(dimmerId, deviceMac);
    }

    @Override
    public void addEvent(byte period)
    {
        showEventEditor(period, null);
    }

    @Override
    public void editEvent(long eventId, byte period)
    {
        showEventEditor(period, eventId);
    }

    @Override
    public void deleteEvent(final long eventId)
    {
        // The same role gate as showEventEditor, written with hasAnyRole.
        if(!facilityRole.hasAnyRole(FacilityRole.EDIT_SCHEDULES, FacilityRole.ADMINISTRATOR))
            return;

        new AlertDialog.Builder(this)
                .setTitle(R.string.dimmer_event_delete_title)
                .setMessage(R.string.dimmer_event_delete_message)
                .setNegativeButton(R.string.bttn_cancel, null)
                .setPositiveButton(R.string.bttn_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // eventId is final so the listener can capture it. The request is sent
                        // only after OK; Cancel just closes the dialog.
                        DimmerEventRequest.Delete deleteRequest = new DimmerEventRequest.Delete(eventId);

                        executeRequests(deleteRequest);
                    }
                })
                .show();
    }
}
