/*
 * Shows and edits the weekly schedule of one dimmer, held as 28 entities (four periods for each of
 * seven days) in a flat array that the schedule fragment reads through getSchedules. onCreate
 * fills every slot with defaults, reads the MiWi address, looks up the facility role in the local
 * tables, adds DimmerScheduleFragment and requests the schedules. saveReceiver handles fetch
 * results by resetting all slots and then writing the returned ones. loadReceiver handles the
 * results of the update sent by onScheduleSaved. Selecting a slot opens EditDimmerScheduleFragment
 * only for administrators or schedule editors.
 */
package com.tortetra.EntouchMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.business.DomainError;
import com.tortetra.EntouchMobile.entity.DimmerScheduleEntity;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import app.dimmer.DimmerScheduleRepository;
import app.dimmer2.DimmerScheduleFragment;
import app.dimmer2.EditDimmerScheduleFragment;

import model.FacilityRole;

import app.util.CursorUtils;
import app.converter.EntityConverter;

public class DimmerScheduleActivity extends EntouchActivity implements DimmerScheduleFragment.DimmerScheduleHost, EditDimmerScheduleFragment.ScheduleListener
{
    /**
     * Assigned once in onCreate; afterwards the receivers only reset or replace its elements.
     */
    private DimmerScheduleEntity[] schedules;
    private FacilityRole facilityRole;
    private String dimmerMiwi;

    private ResultReceiver saveReceiver = new ResultReceiver(new Handler(Looper.getMainLooper()))
    {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            super.onReceiveResult(resultCode, resultData);

            dismissPleaseWait();

            // 1 is success and 2 is failure; any other code only closes the wait dialog.
            if(resultCode == 1)
            {
                // Clear existing schedules and apply new settings
                resetEntities(schedules);

                Parcelable[] parcels = resultData.getParcelableArray("Entities");
                DimmerScheduleEntity[] savedSchedules = EntityConverter.convert(DimmerScheduleEntity.class, parcels);

                // Each fetched entity replaces the entry in its slot; slots the server did not
                // return keep the reset defaults.
                for(DimmerScheduleEntity schedule : savedSchedules)
                    schedules[indexOfSlot(schedule.period, schedule.dayOfWeek)] = schedule;

                // Found by the tag given in onCreate; if it is not attached, nothing is redrawn.
                DimmerScheduleFragment fragment = (DimmerScheduleFragment)getSupportFragmentManager().findFragmentByTag(DimmerScheduleFragment.class.getName());

                if(fragment != null)
                    fragment.updateSchedule();
            }
            else if(resultCode == 2)
            {
                DomainError error = resultData.getParcelable("Error");
                showErrorDialog(error.message);
            }
        }
    };

    /**
     * Receives update results. On success the server's entries overwrite their own slots, so the
     * array keeps its 28 slots, and the editor is popped with onBackPressed.
     */
    private ResultReceiver loadReceiver = new ResultReceiver(new Handler(Looper.getMainLooper()))
    {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            super.onReceiveResult(resultCode, resultData);

            dismissPleaseWait();

            if(resultCode == 1)
            {
                Parcelable[] parcels = resultData.getParcelableArray("Entities");
                for(DimmerScheduleEntity schedule : EntityConverter.convert(DimmerScheduleEntity.class, parcels))
                    schedules[indexOfSlot(schedule.period, schedule.dayOfWeek)] = schedule;

                DimmerScheduleFragment fragment = (DimmerScheduleFragment)getSupportFragmentManager().findFragmentByTag(DimmerScheduleFragment.class.getName());

                if(fragment != null)
                    fragment.updateSchedule();

                onBackPressed();
            }
            else
            {
                DomainError error = resultData.getParcelable("Error");
                showErrorDialog(error.message);
            }

            dismissPleaseWait();
        }
    };

    public static void start(Context context, String dimmerMiwi)
    {
        Intent starter = new Intent(context, DimmerScheduleActivity.class);
        starter.putExtra("DimmerMiwi", dimmerMiwi);
        context.startActivity(starter);
    }

    /**
     * Slots are grouped by day with four periods each: period 2 on day 3 maps to 2 + 3*4 = 14, and
     * periods 0..3 with days 0..6 span indices 0..27.
     */
    private static int indexOfSlot(int period, int day)
    {
        return period + (day * 4);
    }

    /**
     * Every element must be non-null. Each period starts five hours after the previous one: period
     * 0 at 7:00, 1 at 12:00, 2 at 17:00 and 3 at 22:00, all at level 100 and not skipped.
     */
    private static void resetEntities(DimmerScheduleEntity[] entities)
    {
        for(DimmerScheduleEntity entity : entities)
        {
            entity.skipped = false;
            entity.hour = (entity.period * 5) + 7;
            entity.minutes = 0;
            entity.lightLevel = 100;
        }
    }

    private void readIntentExtras()
    {
        Intent intent = getIntent();
        dimmerMiwi = intent.getStringExtra("DimmerMiwi");

        if(dimmerMiwi == null)
            throw new IllegalArgumentException("No Dimmer MiWi provided");
    }

    /**
     * Two lookups: the DC row by MAC address gives the facility id, and the facility row gives the
     * Roles code. With no DC row, facilityRole keeps the None set in onCreate; with no facility
     * row, it is set to None.
     */
    private boolean loadFacilityRole()
    {
        Cursor cursor = null;
        try
        {
            long facilityId;
            {
                cursor = TableQuery.forTable(EntouchContract.DcTable.class)
                        .setProjection("FacilityId")
                        .where("MacAddress = ?", dimmerMiwi)
                        .query(this);

                if(cursor.moveToFirst())
                    facilityId = cursor.getLong(0);
                else
                    return false;
            }

            // The first cursor is closed before the variable is reused, so the finally block only
            // has the second one left to close.
            CursorUtils.close(cursor);

            cursor = TableQuery.forTable(EntouchContract.FacilityTable.class)
                    .setProjection("Roles")
                    .where("_id = ?", facilityId)
                    .query(this);

            if(cursor.moveToFirst())
            {
                // A null Roles column is passed to fromCode as null rather than read as a number.
                Short temp = !cursor.isNull(0) ? cursor.getShort(0) : null;
                facilityRole = FacilityRole.fromCode(temp);
            }
            else
                facilityRole = FacilityRole.None;
        }
        finally
        {
            CursorUtils.close(cursor);
        }

        return false;
    }

    @Override
    public void onScheduleSaved(DimmerScheduleEntity[] schedules)
    {
        showPleaseWait(R.string.title_please_wait, null);
        // Updates go through loadReceiver, which on success also pops the editor with
        // onBackPressed.
        DimmerScheduleRepository.update(getApplication(), dimmerMiwi, schedules, loadReceiver);
    }

    @Override
    public void onRefreshRequested()
    {
        showPleaseWait(R.string.title_please_wait, null);
        DimmerScheduleRepository.fetchByMiWiAddress(this, dimmerMiwi, saveReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set first so role checks have a value even when the lookup finds no DC row.
        facilityRole = FacilityRole.None;

        int scheduleLength = 4 * 7;
        schedules = new DimmerScheduleEntity[scheduleLength];

        // Each slot gets its period and day before resetEntities, which derives the default hour
        // from the period.
        for(int period = 0; period < 4; period++)
        {
            for(int day = 0; day < 7; day++)
            {
                DimmerScheduleEntity entity = new DimmerScheduleEntity();
                entity.period = period;
                entity.dayOfWeek = day;

                schedules[indexOfSlot(period, day)] = entity;
            }
        }

        resetEntities(schedules);

        setContentView(R.layout.activity_dimmer_schedule);

        // Must precede loadFacilityRole, whose first query filters by dimmerMiwi.
        readIntentExtras();
        loadFacilityRole();

        // Registered under its class name so the receivers can find it with findFragmentByTag.
        DimmerScheduleFragment scheduleFragment = new DimmerScheduleFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.schedule_container, scheduleFragment, DimmerScheduleFragment.class.getName())
                .commit();

        onRefreshRequested();
    }

    @Override
    public DimmerScheduleEntity[] getSchedules()
    {
        return schedules;
    }

    @Override
    public void onScheduleSelected(DimmerScheduleEntity entity)
    {
        if(!facilityRole.hasAnyRole(FacilityRole.ADMINISTRATOR, FacilityRole.EDIT_SCHEDULES))
            return;

        EditDimmerScheduleFragment editor = new EditDimmerScheduleFragment();
        // The editor receives the selected day and period along with the whole array; it is placed
        // with replace on the back stack, so Back returns to the schedule.
        editor.applySchedule(entity.dayOfWeek, entity.period, schedules);

        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(android.R.id.content, editor)
                .commit();
    }
}
