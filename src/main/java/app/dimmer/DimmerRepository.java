/*
 * Keeps a local table of dimmers in step with the server and reports results through a
 * ResultReceiver, using the inherited sendEntities and sendResponseError. The two fetch methods
 * read cached rows with TableQuery, turn them into DimmerEntity objects with fromCursor and
 * deliver them at once. Each then sends an async request whose callback writes the server's items
 * back through toContentValues and delivers them a second time. update sends the changed fields
 * first and touches the cache only after the server accepts them. toContentValues and fromCursor
 * pair each entity field with the same column, so any change must be made in both.
 */
package app.dimmer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.ResultReceiver;

import com.solvolor.library.common.Restful.Request.DimmerRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.entity.DimmerEntity;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.EntouchMobile.restfulService.response.DimmerResponse;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import app.converter.EntityConverter;
import app.util.CursorUtils;
import app.io.RequestSender;
import model.DimmerHoldDuration;
import model.DimmerSchedule;
import model.HoldMode;
import model.KeypadLock;
import model.ProgramPeriod;
import model.ScheduleType;

/**
 * Every member is static. The receiver passed in is the only link back to the caller, and each
 * callback holds it only weakly, so it may be gone by the time a reply arrives.
 */
public class DimmerRepository extends ResultSender {
    /**
     * Builds one ContentValues row per entity, in argument order. A null array yields null, not an
     * empty list. Booleans are stored as 1 or 0. Each coded field is stored as its code, or as SQL
     * NULL when the field is null, which fromCursor reads back with isNull.
     */
    private static List<ContentValues> toContentValues(DimmerEntity... entities){
        if (entities == null)return null;
        List<ContentValues> list = new LinkedList<>();
        for(DimmerEntity entity:entities){
            ContentValues contentValues = new ContentValues();
            // Each entity field goes to a fixed column whose name need not match the field's.
            // fromCursor reads the same columns back into the same fields; for example, MacAddress
            // holds entity.name, which update uses as the lookup key.
            contentValues.put("_id", entity.lastModified);
            contentValues.put("FacilityId", entity.timeout);
            contentValues.put("Name", entity.type);
            contentValues.put("MacAddress", entity.name);
            contentValues.put("ZoneMacAddress", entity.description);
            contentValues.put("Brightness", entity.sortOrder);
            contentValues.put("IsActive", entity.dimmable?1:0);
            contentValues.put("AlertCount", entity.channel);
            contentValues.put("IsDrEventActive", entity.enabled?1:0);
            contentValues.put("DrLevel", entity.minLevel);
            contentValues.put("DrStatus", entity.maxLevel);
            contentValues.put("IsConnected", entity.inverted?1:0);
            contentValues.put("Sensor1RawData", entity.step);
            contentValues.put("Sensor2RawData", entity.delay);
            contentValues.put("LcdDimBrightEnabled", entity.visible?1:0);
            contentValues.put("LcdDimBrightness", entity.startLevel);
            contentValues.put("LcdDimBrightnessTimeout", entity.address);
            contentValues.put("LightLevel", entity.endLevel);
            contentValues.put("IsDeleted", entity.locked?1:0);
            contentValues.put("Password", entity.group);
            contentValues.put("SerialNumber", entity.code);
            contentValues.put("UnitMode", entity.priority);
            contentValues.put("OverrideDuration", entity.schedule!=null?entity.schedule.code:null);
            contentValues.put("OverrideStatus", entity.range!=null?entity.range.code:null);
            contentValues.put("ScheduleType", entity.curve!=null?entity.curve.code:null);
            contentValues.put("SecurityMode", entity.profile!=null?entity.profile.code:null);
            contentValues.put("ScheduleStatus", entity.mode!=null?entity.mode.code:null);
            contentValues.put("IsOnline", entity.scheduled?1:0);
            list.add(contentValues);
        }
        return list;
    }

    /**
     * Writes the dimmers as the facility's rows and returns the count that bulkInsertWithCleanUp
     * reports. A null array returns 0 without touching the table. fetchByFacility uses a positive
     * count to decide whether to deliver the refreshed list.
     */
    private static int replaceForFacility(Context context, long facilityId, DimmerEntity[] dimmers) {

        if (dimmers==null) return 0;
        List<ContentValues> data = toContentValues(dimmers);

        // The id is a long, so plain concatenation gives a numeric literal such as FacilityId = 42
        // that needs no quoting.
        String filter = "FacilityId = " + Long.toString(facilityId);

        return TableQuery.forTable(EntouchContract.DcTable.class).bulkInsertWithCleanUp(context, data,filter);
    }

    // Delivers the cached dimmer first, then refreshes it from the server.
    public static void fetchByMacAddress(final Context context, final String miwiAddress, ResultReceiver resultReceiver) {

        // Fails before any query is run or request is queued.
        if (miwiAddress == null) {
            throw new IllegalArgumentException("You must supply the dimmer's miwi address");
        }
        Cursor cursor = null;
        DimmerEntity[] dimmers;
        try {
            // At most one row is read, so the first delivery holds zero or one dimmer.
            cursor = TableQuery.forTable(EntouchContract.DcTable.class).setLimit(1).where("MacAddress = ?", miwiAddress).query(context);

            dimmers = DimmerRepository.fromCursor(cursor);

        } finally {
            // Closing in finally releases the cursor even if fromCursor throws.
            CursorUtils.close(cursor);
        }
        // The cached result is sent synchronously, before the request is queued. When the query
        // returns a cursor with no matching row, an empty array is delivered.
        sendEntities(resultReceiver, dimmers);
        // The callback captures only the application context and a weak reference to the receiver,
        // so a pending request does not keep the calling component alive.
        final Context appContext = context.getApplicationContext();
        final WeakReference<ResultReceiver> weakReceiver = new WeakReference<>(resultReceiver);

        RequestSender.executeAsync(appContext, new DimmerRequest.Retrieve(miwiAddress), new RequestSender.RequestCallback() {
            @Override
            public void onResponse(iRequest request, iResponse response) {
                if (response.isSuccessful()) {

                    // The cast relies on a successful reply to this request being a
                    // DimmerResponse.
                    DimmerEntity[] dimmerEntities = EntityConverter.convert(DimmerEntity.class, ((DimmerResponse) response).getItems());

                    // An empty reply leaves the cache unchanged and sends nothing, so the receiver
                    // keeps only the cached result.
                    if (dimmerEntities.length>0) {
                        List<ContentValues> data = toContentValues(dimmerEntities);

                        // Only the first converted item is written, into the row whose MacAddress
                        // equals the requested address, while every item is delivered below.
                        TableQuery.forTable(EntouchContract.DcTable.class).where("MacAddress = ?", miwiAddress).update(appContext, data.get(0));

                        // get() returns null once the receiver has been collected, and that null
                        // is passed on as is.
                        sendEntities(weakReceiver.get(), dimmerEntities);
                    }
                } else {
                    // Server failures go to the same receiver that got the cached result, and the
                    // cache is left as it was.
                    sendResponseError(weakReceiver.get(), response);
                }
            }
        });
    }

    // Delivers the cached dimmers of the facility first, then refreshes them from the server.
    public static void fetchByFacility(final Context context, final long facilityId, ResultReceiver resultReceiver) {
        Cursor cursor = null;
        DimmerEntity[] dimmers;
        try {
            // Only rows with IsDeleted 0 are read, so flagged rows never appear in the cached
            // delivery. The refreshed list below is delivered as the server returns it.
            cursor = TableQuery.forTable(EntouchContract.DcTable.class).where("FacilityId = ?", Long.toString(facilityId)).andWhere("IsDeleted = 0").query(context);

            dimmers = DimmerRepository.fromCursor(cursor);

        } finally {
            CursorUtils.close(cursor);
        }
        sendEntities(resultReceiver, dimmers);
        final Context appContext = context.getApplicationContext();
        final WeakReference<ResultReceiver> weakReceiver = new WeakReference<>(resultReceiver);

        // The search is scoped by facility id only; no other criteria are set.
        DimmerRequest.Search search = new DimmerRequest.Search();
        search.setFacilityId(facilityId);

        RequestSender.executeAsync(appContext, search, new RequestSender.RequestCallback() {
            @Override
            public void onResponse(iRequest request, iResponse response) {
                if (response.isSuccessful()) {

                    DimmerEntity[] dimmerEntities = EntityConverter.convert(DimmerEntity.class, ((DimmerResponse) response).getItems());

                    // The refreshed list is delivered only when the count is positive. A null
                    // converted array returns 0 and sends nothing, so the receiver keeps the
                    // cached list.
                    if (replaceForFacility(appContext, facilityId, dimmerEntities) > 0) {
                        sendEntities(weakReceiver.get(), dimmerEntities);
                    }
                } else {
                    sendResponseError(weakReceiver.get(), response);
                }
            }

        });
    }

    /**
     * Reads every remaining row of the cursor into a new entity. It returns null for a null cursor
     * and an empty array for zero rows. The array is sized from getCount, which equals the rows
     * read when the cursor starts before its first row, as a fresh query result does.
     */
    private static DimmerEntity[] fromCursor(Cursor cursor) {
        if(cursor==null) return null;
        DimmerEntity[] array = new DimmerEntity[cursor.getCount()];
        int i = 0;
        // Column indexes are looked up once, outside the loop, and must use the same names that
        // toContentValues writes.
        int idIndex = cursor.getColumnIndex("_id");
        int facilityIdIndex = cursor.getColumnIndex("FacilityId");
        int nameIndex = cursor.getColumnIndex("Name");
        int macAddressIndex = cursor.getColumnIndex("MacAddress");
        int zoneMacAddressIndex = cursor.getColumnIndex("ZoneMacAddress");
        int brightnessIndex = cursor.getColumnIndex("Brightness");
        int isActiveIndex = cursor.getColumnIndex("IsActive");
        int alertCountIndex = cursor.getColumnIndex("AlertCount");
        int isDrEventActiveIndex = cursor.getColumnIndex("IsDrEventActive");
        int drLevelIndex = cursor.getColumnIndex("DrLevel");
        int drStatusIndex = cursor.getColumnIndex("DrStatus");
        int isConnectedIndex = cursor.getColumnIndex("IsConnected");
        int sensorRawDataIndex = cursor.getColumnIndex("Sensor1RawData");
        int sensor2RawDataIndex = cursor.getColumnIndex("Sensor2RawData");
        int lcdDimBrightEnabledIndex = cursor.getColumnIndex("LcdDimBrightEnabled");
        int lcdDimBrightnessIndex = cursor.getColumnIndex("LcdDimBrightness");
        int lcdDimBrightnessTimeoutIndex = cursor.getColumnIndex("LcdDimBrightnessTimeout");
        int lightLevelIndex = cursor.getColumnIndex("LightLevel");
        int isDeletedIndex = cursor.getColumnIndex("IsDeleted");
        int passwordIndex = cursor.getColumnIndex("Password");
        int serialNumberIndex = cursor.getColumnIndex("SerialNumber");
        int unitModeIndex = cursor.getColumnIndex("UnitMode");
        int overrideDurationIndex = cursor.getColumnIndex("OverrideDuration");
        int overrideStatusIndex = cursor.getColumnIndex("OverrideStatus");
        int scheduleTypeIndex = cursor.getColumnIndex("ScheduleType");
        int securityModeIndex = cursor.getColumnIndex("SecurityMode");
        int scheduleStatusIndex = cursor.getColumnIndex("ScheduleStatus");
        int isOnlineIndex   = cursor.getColumnIndex("IsOnline");



        while(cursor.moveToNext()){
            DimmerEntity entity = new DimmerEntity();
            entity.lastModified = cursor.getLong(idIndex);
            // isNull keeps SQL NULL as a null boxed value. The unchecked getInt and getLong reads
            // have no such test.
            entity.timeout = cursor.isNull(facilityIdIndex)?null:cursor.getLong(facilityIdIndex);
            entity.type = cursor.getString(nameIndex);
            entity.name = cursor.getString(macAddressIndex);
            entity.description = cursor.getString(zoneMacAddressIndex);
            entity.sortOrder = cursor.getInt(brightnessIndex);
            // Only a stored 1 gives true; 0, 2 or any other value gives false.
            entity.dimmable = cursor.getInt(isActiveIndex)==1;
            entity.channel = cursor.isNull(alertCountIndex)?null:cursor.getInt(alertCountIndex);
            entity.enabled = cursor.getInt(isDrEventActiveIndex)==1;
            entity.minLevel = cursor.isNull(drLevelIndex)?null:cursor.getInt(drLevelIndex);
            entity.maxLevel = cursor.isNull(drStatusIndex)?null:cursor.getInt(drStatusIndex);
            entity.inverted = cursor.getInt(isConnectedIndex)==1;
            entity.step = cursor.isNull(sensorRawDataIndex)?null:cursor.getInt(sensorRawDataIndex);
            entity.delay = cursor.isNull((sensor2RawDataIndex))?null:cursor.getInt(sensor2RawDataIndex);
            entity.visible = cursor.getInt(lcdDimBrightEnabledIndex)==1;
            entity.startLevel = cursor.isNull(lcdDimBrightnessIndex)?null:cursor.getInt(lcdDimBrightnessIndex);
            entity.address = cursor.isNull(lcdDimBrightnessTimeoutIndex)?null:cursor.getInt(lcdDimBrightnessTimeoutIndex);
            entity.endLevel = cursor.isNull(lightLevelIndex)?null:cursor.getInt(lightLevelIndex);
            entity.locked = cursor.getInt(isDeletedIndex)==1;
            entity.group = cursor.getString(passwordIndex);
            entity.code = cursor.getString(serialNumberIndex);
            entity.priority = cursor.isNull(unitModeIndex)?null:cursor.getInt(unitModeIndex);
            // Coded columns are read as short and narrowed to byte before lookup, so a stored 3
            // reaches fromCode as 3, while a stored 200 would arrive as -56.
            entity.schedule = cursor.isNull(overrideDurationIndex)?null: DimmerSchedule.fromCode((byte)cursor.getShort(overrideDurationIndex));
            entity.range = cursor.isNull(overrideStatusIndex)?null: HoldMode.fromCode((byte)cursor.getShort(overrideStatusIndex));
            entity.curve = cursor.isNull(scheduleTypeIndex)?null: ScheduleType.fromCode((byte)cursor.getShort(scheduleTypeIndex));
            entity.profile = cursor.isNull(securityModeIndex)?null: KeypadLock.fromCode((byte)cursor.getShort(securityModeIndex));
            // ProgramPeriod.fromCode receives the full int, unlike the byte codes above.
            entity.mode = cursor.isNull(scheduleStatusIndex)?null: ProgramPeriod.fromCode(cursor.getInt(scheduleStatusIndex));
            entity.scheduled = cursor.getInt(isOnlineIndex) == 1;

            // i counts the rows read so far, filling the array in cursor order.
            array[i++] = entity;
        }
        return array;
    }

    // Sends only the set fields to the server; on success merges them into the cached row.
    public static void update(final Context context, final DimmerEntity entity, final DimmerHoldDuration duration, ResultReceiver resultReceiver) {

        // The request is keyed by entity.name, the value kept in the MacAddress column, so name
        // must be set even when every other field is null.
        DimmerRequest.Update update = new DimmerRequest.Update(entity.name);

        // Each block adds a field only when the entity's value is non-null, so null fields are
        // left out of the request.
        if(entity.schedule!=null) {
            update.setHoldDuration(entity.schedule);
        }

        if(entity.profile!=null) {
            update.setSecurityMode(entity.profile);
        }

        if(entity.group!=null) {
            update.setPasscode(entity.group);
        }

        if (entity.endLevel!=null) {
            // The duration is attached only together with a light level, and it is sent as given,
            // even when null.
            update.setLightLevel(entity.endLevel);
            update.setOverrideDuration(duration);
        }
        final Context appContext = context.getApplicationContext();
        final WeakReference<ResultReceiver> weakReceiver = new WeakReference<>(resultReceiver);

        // The application context is used here and in the callback below, so the pending request
        // does not keep the caller alive.
        RequestSender.executeAsync(appContext, update, new RequestSender.RequestCallback() {
            @Override
            public void onResponse(iRequest request, iResponse response) {
                if (response.isSuccessful()) {

                    DimmerEntity[] dimmers = null;

                    Cursor cursor=null;

                    try{
                        // The cached row is read again after success, so fields not in the request
                        // keep their stored values.
                        cursor = TableQuery.forTable(EntouchContract.DcTable.class).setLimit(1).where("MacAddress = ?", entity.name).query(appContext);

                        dimmers = fromCursor(cursor);

                        // With no cached row, nothing is written and the empty array is still
                        // delivered.
                        if (dimmers.length>0){
                            DimmerEntity dimmerEntity = dimmers[0];

                            // The same four entity checks that built the request decide which
                            // fields are overlaid on the cached row; the duration is not stored.
                            if (entity.schedule!=null){
                                dimmerEntity.schedule = entity.schedule;
                            }

                            if (entity.profile!=null){
                                dimmerEntity.profile = entity.profile;
                            }

                            if (entity.group!=null){
                                dimmerEntity.group = entity.group;
                            }

                            // The light level sent above is merged as well.
                            if (entity.endLevel!=null){
                                dimmerEntity.endLevel = entity.endLevel;
                            }

                            List<ContentValues> contentValues = toContentValues(dimmerEntity);

                            // The merged row is written back under the same MacAddress used for
                            // the lookup above.
                            TableQuery.forTable(EntouchContract.DcTable.class).where("MacAddress = ?",entity.name).update(appContext,contentValues.get(0));

                            // The receiver gets the merged cached entity rather than the partial
                            // one passed in.
                            dimmers = new DimmerEntity[]{dimmerEntity};

                        }
                        sendEntities(weakReceiver.get(), dimmers);

                    }finally {
                        CursorUtils.close(cursor);
                    }


                } else {
                    // On failure the cache is not touched.
                    ResultSender.sendResponseError(weakReceiver.get(), response);
                }
            }

        });
    }
}
