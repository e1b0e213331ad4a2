/*
 * Maps contract table classes to content URIs and writes rows to a content provider through
 * ContentResolver.bulkInsert, adding extra query parameters to the URI. forTable is the only entry
 * point that creates instances, and it picks one of three variants. RolesTableQuery handles the
 * facility table. TimestampedQuery handles tables whose contract class extends EntouchTable and
 * adds a _LastUpdated time to written rows. A plain TableQuery handles every other table. Each
 * variant overrides insert, update or bulk insert, changes the caller's ContentValues, and then
 * defers to its parent, so the added columns build up along the chain before the write happens.
 */
package com.tortetra.EntouchMobile.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.query.ContentQueryBuilder;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TableQuery extends ContentQueryBuilder {

    // Also records when the roles column was last written.
    private static class RolesTableQuery extends TimestampedQuery {
        private RolesTableQuery(Uri uri) {
            super(uri);
        }

        /**
         * Roles gets its own stamp only when the caller writes it. super.insert then adds
         * _LastUpdated only if that key is absent.
         */
        @Override
        public long insert(Context context, ContentValues values) {
            if (values.containsKey("Roles"))
                values.put("_RolesLastUpdated", now());
            return super.insert(context, values);
        }

        @Override
        public int update(Context context, ContentValues values) {
            // The Roles stamp is added first. TimestampedQuery.update then always replaces
            // _LastUpdated with a fresh clock read.
            if (values.containsKey("Roles"))
                values.put("_RolesLastUpdated", now());
           return super.update(context, values);
        }

        @Override
        public int bulkInsertWithCleanUp(Context context, List<ContentValues> values, String cleanUp) {
            // One clock read stamps every row in the batch that carries Roles. The parent override
            // reads the clock again for _LastUpdated, so the two columns come from separate reads.
            long now = now();
            for (ContentValues cvs : values)
                if (cvs.containsKey("Roles"))
                    cvs.put("_RolesLastUpdated", now);
            return super.bulkInsertWithCleanUp(context, values, cleanUp);
        }
    }

    // Stamps written rows with the current time.
    private static class TimestampedQuery extends TableQuery {
        private TimestampedQuery(Uri uri) {
            super(uri);
        }

        /**
         * Milliseconds since the epoch, taken from Date.getTime.
         */
        protected static long now() {
            return (new Date()).getTime();
        }

        @Override
        public long insert(Context context, ContentValues values) {
            // Unlike update and the bulk path, insert keeps a _LastUpdated the caller already
            // supplied. For example, a row given 1000 keeps 1000, while a row without the key gets
            // the current time.
            if (!values.containsKey("_LastUpdated"))
                values.put("_LastUpdated", now());
            return super.insert(context, values);
        }

        @Override
        public int update(Context context, ContentValues values) {
            // This is an unconditional put, so any caller-supplied _LastUpdated is overwritten on
            // every update.
            values.put("_LastUpdated", now());
            return super.update(context, values);
        }

        /**
         * Overriding this rather than bulkInsert covers both bulk paths, since bulkInsert
         * delegates here. Every row gets the same time, replacing any value already present.
         */
        @Override
        public int bulkInsertWithCleanUp(Context context, List<ContentValues> values, String cleanUp) {
            long now = now();
            // The rows are modified in place, so the caller's ContentValues objects keep the stamp
            // after the call.
            for (ContentValues cvs : values)
                cvs.put("_LastUpdated", now);
            return super.bulkInsertWithCleanUp(context, values, cleanUp);
        }
    }

    /**
     * Optional URI parameters. buildUri appends each one only while it is non-null.
     */
    protected String having;
    protected String page;
    protected String paginate;

    private TableQuery(Uri uri) {
        super(uri);
    }

    /**
     * Returns this so calls can be chained. Passing null drops the Having parameter from later
     * URIs.
     */
    public TableQuery setHaving(String having) {
        this.having = having;
        return this;
    }

    /**
     * Matches the exact class with ==, so a subclass or any unlisted class falls through to the
     * IllegalArgumentException at the end. Locale.US keeps the message format independent of the
     * device locale.
     */
    public static TableQuery forTable(Class type) {
        Uri uri;
        // The facility table is checked first and returned directly, so it always gets the
        // roles-and-timestamp variant without the EntouchTable test below.
        if (type == EntouchContract.FacilityTable.class)
            return new RolesTableQuery(EntouchContract.FacilityTable.CONTENT_URI);
        else if (type == EntouchContract.ZoneTable.class)
            uri = EntouchContract.ZoneTable.CONTENT_URI;
        else if (type == EntouchContract.AlertTable.class)
            uri = EntouchContract.AlertTable.CONTENT_URI;
        else if (type == EntouchContract.ContactTable.class)
            uri = EntouchContract.ContactTable.CONTENT_URI;
        else if (type == EntouchContract.TimeZoneTable.class)
            uri = EntouchContract.TimeZoneTable.CONTENT_URI;
        else if (type == EntouchContract.StateProvinceTable.class)
            uri = EntouchContract.StateProvinceTable.CONTENT_URI;
        else if (type == EntouchContract.StateProvinceTimeZoneLutTable.class)
            uri = EntouchContract.StateProvinceTimeZoneLutTable.CONTENT_URI;
        else if (type == EntouchContract.VwStateProvinceTimeZoneLutTable.class)
            uri = EntouchContract.VwStateProvinceTimeZoneLutTable.CONTENT_URI;
        else if (type == EntouchContract.ZoneLogTable.class)
            uri = EntouchContract.ZoneLogTable.CONTENT_URI;
        else if (type == EntouchContract.DailyEnergyTable.class)
            uri = EntouchContract.DailyEnergyTable.CONTENT_URI;
        else if (type == EntouchContract.HvacScheduleTable.class)
            uri = EntouchContract.HvacScheduleTable.CONTENT_URI;
        else if (type == EntouchContract.HvacEventTable.class)
            uri = EntouchContract.HvacEventTable.CONTENT_URI;
        else if (type == EntouchContract.WeatherTable.class)
            uri = EntouchContract.WeatherTable.CONTENT_URI;
        else if (type == EntouchContract.DailyHvacMinutesTable.class)
            uri = EntouchContract.DailyHvacMinutesTable.CONTENT_URI;
        else if (type == EntouchContract.GmLogTable.class)
            uri = EntouchContract.GmLogTable.CONTENT_URI;
        else if (type == EntouchContract.LightLoadTable.class)
            uri = EntouchContract.LightLoadTable.CONTENT_URI;
        else if (type == EntouchContract.RcLogTable.class)
            uri = EntouchContract.RcLogTable.CONTENT_URI;
        else if (type == EntouchContract.RsmTable.class)
            uri = EntouchContract.RsmTable.CONTENT_URI;
        else if (type == EntouchContract.SensorLogTable.class)
            uri = EntouchContract.SensorLogTable.CONTENT_URI;
        else if (type == EntouchContract.SensorEntryTable.class)
            uri = EntouchContract.SensorEntryTable.CONTENT_URI;
        else if (type == EntouchContract.SensorLogEntryTable.class)
            uri = EntouchContract.SensorLogEntryTable.CONTENT_URI;
        else if (type == EntouchContract.SensorLogViewsTable.class)
            uri = EntouchContract.SensorLogViewsTable.CONTENT_URI;
        else if (type == EntouchContract.AdvancedHvacScheduleTable.class)
            uri = EntouchContract.AdvancedHvacScheduleTable.CONTENT_URI;
        else if (type == EntouchContract.HvacScheduleZoneDetailsTable.class)
            uri = EntouchContract.HvacScheduleZoneDetailsTable.CONTENT_URI;
        else if (type == EntouchContract.LightingScheduleTable.class)
            uri = EntouchContract.LightingScheduleTable.CONTENT_URI;
        else if (type == EntouchContract.AdvancedLightingScheduleTable.class)
            uri = EntouchContract.AdvancedLightingScheduleTable.CONTENT_URI;
        else if (type == EntouchContract.DcTable.class)
            uri = EntouchContract.DcTable.CONTENT_URI;
        else if (type == EntouchContract.DcEventTable.class)
            uri = EntouchContract.DcEventTable.CONTENT_URI;
        else if (type == EntouchContract.DcScheduleTable.class)
            uri = EntouchContract.DcScheduleTable.CONTENT_URI;
        else if (type == EntouchContract.DcLogTable.class)
            uri = EntouchContract.DcLogTable.CONTENT_URI;
        else
            throw new IllegalArgumentException(String.format(Locale.US, "Unknown interface: %s", type));

        // isAssignableFrom is true when type is EntouchTable itself or extends or implements it,
        // and only those tables get automatic _LastUpdated stamping.
        if (EntouchContract.EntouchTable.class.isAssignableFrom(type))
            return new TimestampedQuery(uri);
        else
            return new TableQuery(uri);
    }

    /**
     * This override supplies "GroupBy" as the builder's group-by parameter name.
     */
    @Override
    protected String getGroupByParam() {
        return "GroupBy";
    }

    /**
     * This override supplies "Limit" as the builder's limit parameter name.
     */
    @Override
    protected String getLimitParam() {
        return "Limit";
    }

    @Override
    protected Uri buildUri() {
        // Starts from the builder's URI and appends paginate, then page, then Having. For example,
        // with only having set to "COUNT(*) > 1", the result gains a single Having parameter,
        // which Uri.Builder encodes.
        Uri uri = super.buildUri();
        if (paginate != null)
            uri = uri.buildUpon().appendQueryParameter("paginate", paginate).build();
        if (page != null)
            uri = uri.buildUpon().appendQueryParameter("page", page).build();
        if (having != null)
            uri = uri.buildUpon().appendQueryParameter("Having", having).build();
        return uri;
    }

    public int bulkInsert(Context context, List<ContentValues> values) {
        // A null cleanUp means no CleanUp parameter is added. The timestamping overrides still run
        // because this call goes through bulkInsertWithCleanUp.
        return bulkInsertWithCleanUp(context, values, null);
    }

    public int bulkInsertWithCleanUp(Context context, List<ContentValues> values, String cleanUp) {
        Uri uri = buildUri();
        // cleanUp is passed as raw selection text in the CleanUp parameter. Callers must quote any
        // values themselves, as AdvancedHvacScheduleResponse does with
        // DatabaseUtils.sqlEscapeString.
        if (cleanUp != null)
            uri = uri.buildUpon().appendQueryParameter("CleanUp", cleanUp).build();
        // An empty list still makes the call with a zero-length array, so the URI and its CleanUp
        // parameter still reach the provider. The result is the row count returned by
        // ContentResolver.bulkInsert.
        return context.getContentResolver().bulkInsert(uri, values.toArray(new ContentValues[values.size()]));
    }

}
