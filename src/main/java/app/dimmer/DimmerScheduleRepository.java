/*
 * Caches each dimmer's weekly schedule rows, keyed by MiWiMacAddress, and keeps them in step with
 * the server, reporting through the inherited sendEntities and sendResponseError.
 * fetchByMiWiAddress delivers the stored rows at once, then requests the schedule, normalizes the
 * reply, replaces the dimmer's rows and delivers the reply. update sends a set of exactly 28
 * entries. Once the server accepts it, update replaces the stored rows with the caller's array.
 * toContentValues and fromCursor use the same seven columns.
 */
package app.dimmer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.ResultReceiver;

import com.solvolor.library.common.Restful.Request.DimmerScheduleRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.entity.DimmerScheduleEntity;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.response.DimmerScheduleResponse;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import app.converter.EntityConverter;
import app.util.CursorUtils;
import app.io.RequestSender;

public class DimmerScheduleRepository extends ResultSender {
    // Skipped periods get a default start time; out-of-range light levels fall back to 100.
    private static final void normalize(DimmerScheduleEntity[] schedule){
        // A null array is left alone. Entries are changed in place, so the caller's own objects
        // carry the new values.
        if (schedule!=null){
            for(DimmerScheduleEntity scheduleEntity:schedule){
                if (scheduleEntity.skipped){
                    scheduleEntity.minutes = 0;
                    // The hour is derived from the period index: period 0 gives 7:00 and period 2
                    // gives 17:00.
                    scheduleEntity.hour = 7 + (scheduleEntity.period)*5;
                }
                // Levels from 10 to 100 inclusive are kept; for example, 5 or 150 becomes 100,
                // while 10 stays 10.
                if ((scheduleEntity.lightLevel<10)||(scheduleEntity.lightLevel>100)){
                    scheduleEntity.lightLevel = 100;
                }
            }
        }
    }
    /**
     * Builds one row per entity, storing IsSkipped as 1 or 0. A null array gives null.
     */
    private static final List<ContentValues> toContentValues(DimmerScheduleEntity... scheduleEntities) {
        if (scheduleEntities==null) return null;
        List<ContentValues> list = new LinkedList<>();

        for(DimmerScheduleEntity entity:scheduleEntities){
            ContentValues contentValues = new ContentValues();
            contentValues.put("DayOfWeek",entity.dayOfWeek);
            contentValues.put("Period",entity.period);
            contentValues.put("Hour",entity.hour);
            contentValues.put("Minutes", entity.minutes);
            contentValues.put("IsSkipped",entity.skipped?1:0);
            contentValues.put("LightLevel",entity.lightLevel);
            contentValues.put("MiWiMacAddress",entity.miWiMacAddress);
            list.add(contentValues);
        }

        return list;
    }

    private static final int replaceForDimmer(Context context, String miwiAddress, DimmerScheduleEntity[] schedules) {

        // A null array returns 0 before the table is touched.
        if (schedules==null) return 0;

        // The address is a string, so sqlEscapeString wraps it in quotes and doubles any embedded
        // quote to form a valid SQL literal.
        String filter = "MiWiMacAddress = " + DatabaseUtils.sqlEscapeString(miwiAddress);

        List<ContentValues> data = toContentValues(schedules);

        return TableQuery.forTable(EntouchContract.DcScheduleTable.class).bulkInsertWithCleanUp(context,data,filter);

    }

    /**
     * Returns null for a null cursor. Otherwise each row becomes one entity, in cursor order, and
     * only a stored IsSkipped of 1 counts as skipped.
     */
    private static final DimmerScheduleEntity[] fromCursor(Cursor cursor) {

        if ( cursor==null) return null;

        DimmerScheduleEntity[] array = new DimmerScheduleEntity[cursor.getCount()];
        int i = 0;
        int dayOfWeekIndex = cursor.getColumnIndex("DayOfWeek");
        int periodIndex  = cursor.getColumnIndex("Period");
        int lightLevelIndex = cursor.getColumnIndex("LightLevel");
        int hourIndex = cursor.getColumnIndex("Hour");
        int minutesIndex = cursor.getColumnIndex("Minutes");
        int isSkippedIndex = cursor.getColumnIndex("IsSkipped");
        int miWiMacAddressIndex = cursor.getColumnIndex("MiWiMacAddress");

        while (cursor.moveToNext()){
            DimmerScheduleEntity entity = new DimmerScheduleEntity();
            entity.dayOfWeek = cursor.getInt(dayOfWeekIndex);
            entity.period = cursor.getShort(periodIndex);
            entity.lightLevel = cursor.getInt(lightLevelIndex);
            entity.hour = cursor.getInt(hourIndex);
            entity.minutes  = cursor.getInt(minutesIndex);
            entity.skipped = cursor.getInt(isSkippedIndex)==1;
            entity.miWiMacAddress = cursor.getString(miWiMacAddressIndex);

            array[i++] = entity;
        }
        return array;
    }

    // Delivers the cached schedule first, then refreshes it from the server.
    public static final void fetchByMiWiAddress(final Context context, final String miwiAddress, ResultReceiver resultReceiver) {

        if (miwiAddress==null){
            throw new IllegalArgumentException("No Dimmer MiWi Address provided");
        }

        Cursor cursor = null;

        DimmerScheduleEntity[] dimmerSchedules;

        try {
            // The projection lists exactly the columns fromCursor reads, and the rows come sorted
            // by DayOfWeek and then by Period.
            cursor = TableQuery.forTable(EntouchContract.DcScheduleTable.class)
                    .setProjection(
                            "DayOfWeek",
                            "Period",
                            "LightLevel",
                            "Hour",
                            "Minutes",
                            "IsSkipped",
                            "MiWiMacAddress"
                    )
                    .where("MiWiMacAddress = ?",miwiAddress)
                    .orderByEach(new String[]{"DayOfWeek", "Period"}, new boolean[]{true, true})
                    .query(context);
            dimmerSchedules = fromCursor(cursor);
        }finally {
            CursorUtils.close(cursor);
        }

        // Cached rows are delivered before the request is sent.
        sendEntities(resultReceiver, dimmerSchedules);

        final Context appContext = context.getApplicationContext();
        final WeakReference<ResultReceiver> weakReceiver = new WeakReference<>(resultReceiver);

        RequestSender.executeAsync(appContext, new DimmerScheduleRequest.Retrieve(miwiAddress), new RequestSender.RequestCallback() {
            @Override
            public void onResponse(iRequest request, iResponse response) {
                if (response.isSuccessful()) {

                    DimmerScheduleEntity[] schedules =  EntityConverter.convert(DimmerScheduleEntity.class, ((DimmerScheduleResponse) response).getItems());

                    // Normalizing before the write keeps the stored rows identical to the array
                    // delivered below.
                    normalize(schedules);

                    // The reply is delivered whatever count replaceForDimmer returns, unlike the
                    // facility refresh in DimmerRepository.
                    replaceForDimmer(appContext, miwiAddress, schedules);

                    sendEntities(weakReceiver.get(), schedules);
                } else {
                    sendResponseError(weakReceiver.get(), response);
                }
            }

        });
    }


    public static final void update(final Context context, final String miwiAddress, final DimmerScheduleEntity[] schedules, ResultReceiver resultReceiver) {

        if (miwiAddress == null){
            throw new IllegalArgumentException("No Dimmer MiWi Address provided");
        }

        // Exactly 28 entries are required. A null array or any other length throws before a
        // request is built.
        if ((schedules==null)||(schedules.length != 28)){
            throw new IllegalArgumentException("You must supply 28 schedule Entities");
        }

        DimmerScheduleRequest.Update update = new DimmerScheduleRequest.Update(miwiAddress);

        for(DimmerScheduleEntity schedule:schedules){
            // A skipped entry sends a null hour and minute, but its light level is still sent.
            Short hour = schedule.skipped?null:(short)schedule.hour;
            Short minute = schedule.skipped?null:(short)schedule.minutes;
            // Day and period are narrowed to byte, and hour and minute to short, so values outside
            // those ranges wrap.
            update.setSchedule((byte)schedule.dayOfWeek,(byte)schedule.period,hour,minute,schedule.lightLevel);
        }

        final Context appContext = context.getApplicationContext();
        // Only the receiver is held weakly; the callback writes through the application context.
        final WeakReference<ResultReceiver> weakReceiver = new WeakReference<>(resultReceiver);

        RequestSender.executeAsync(context, update ,new RequestSender.RequestCallback(){
            @Override
            public void onResponse(iRequest request, iResponse response) {
                if (response.isSuccessful()) {
                    // The cache takes the caller's array as sent, without normalize, so the stored
                    // rows match the request.
                    replaceForDimmer(appContext, miwiAddress, schedules);
                    sendEntities(weakReceiver.get(), schedules);
                } else {
                    sendResponseError(weakReceiver.get(), response);
                }
            }

        });
    }
}
