/*
 * Holds the content URI for each path the provider matches, all built on the provider's authority,
 * plus key helpers used with some tables. clearAllTables uses the URIs to empty most tables in one
 * batch of provider deletes.
 */
package com.tortetra.EntouchMobile.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EntouchContract {

    /**
     * Marker interface with no members; some table types extend or implement it and others do not.
     */
    interface EntouchTable {
    }

    public static interface FacilityTable extends EntouchTable{
        public static final Uri CONTENT_URI = buildContentUri("facility");
    }

    public static interface ZoneTable extends EntouchTable{
        public static final Uri CONTENT_URI = buildContentUri("zone");
    }

    public static abstract class ContactTable {
        /**
         * Unlike most other URIs here, this one is package-private.
         */
        static final Uri CONTENT_URI = buildContentUri("contact");

        /**
         * userId is cut to its low 32 bits, sign-extended and shifted into the high half, then
         * flags is added into the low half. For example, userId 5 with flags 3 gives 5 *
         * 4294967296 + 3 = 21474836483. A negative flags byte is added as a negative number, which
         * lowers the high half by one.
         */
        public static long packKey(long userId, byte flags){
            long pk = ((long)(int)userId << 32) + flags;
            return  pk;
        }
    }

    public static interface AlertTable extends EntouchTable{
        public static final Uri CONTENT_URI = buildContentUri("alert");
    }

    public static interface TimeZoneTable{
        public static final Uri CONTENT_URI = buildContentUri("TimeZone");
    }

    public static interface StateProvinceTable {
        public static final Uri CONTENT_URI = buildContentUri("StateProvince");
    }

    public static interface StateProvinceTimeZoneLutTable{
        public static final Uri CONTENT_URI = buildContentUri("StateProvinceTimeZoneLut");
    }

    public static interface VwStateProvinceTimeZoneLutTable{
        public static final Uri CONTENT_URI = buildContentUri("vwStateProvinceTimeZoneLut");
    }

    public static interface ZoneLogTable {
        public static final Uri CONTENT_URI = buildContentUri("ZoneLog");
    }

    public static abstract class DailyEnergyTable {
        public static final Uri CONTENT_URI = buildContentUri("DailyEnergy");

        /**
         * Uses the default time zone and calendar of the device.
         */
        public static long toDateKey(Date date){
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DATE);

            // Builds a yyyymmdd number. Calendar.MONTH is zero-based, hence the + 1 above, so the
            // first month becomes 01 and the result sorts in date order.
            return year * 10000 + month * 100 + day;
        }
    }

    public static interface HvacScheduleTable extends EntouchTable {
        public static final Uri CONTENT_URI = buildContentUri("HvacSchedule");
    }

    public static interface HvacEventTable extends EntouchTable {
        public static final Uri CONTENT_URI = buildContentUri("HvacEvent");
    }

    public interface WeatherTable extends EntouchTable {
        public static final Uri CONTENT_URI = EntouchContract.buildContentUri("Weather");
    }

    public static abstract class DailyHvacMinutesTable implements EntouchTable {
        public static final Uri CONTENT_URI = EntouchContract.buildContentUri("DailyHvacMinutes");
    }

    public abstract static class GmLogTable implements EntouchTable {
        public static final Uri CONTENT_URI = EntouchContract.buildContentUri("GmLog");
    }

    public abstract static class LightLoadTable implements EntouchTable {
        public static final Uri CONTENT_URI = EntouchContract.buildContentUri("LightLoad");
    }

    public abstract static class RcLogTable implements EntouchTable {
        public static final Uri CONTENT_URI = EntouchContract.buildContentUri("RcLog");
    }

    public abstract static class RsmTable implements EntouchTable {
        public static final Uri CONTENT_URI = EntouchContract.buildContentUri("Rsm");
    }

    public abstract static class SensorLogTable implements EntouchTable {
        public static final Uri CONTENT_URI = EntouchContract.buildContentUri("SensorLog");
    }

    public static abstract class SensorEntryTable{
        public static final Uri CONTENT_URI = buildContentUri("SensorEntry");
    }

    public static interface SensorLogEntryTable {
        public static final Uri CONTENT_URI = buildContentUri("SensorLogEntry");
    }

    public static interface SensorLogViewsTable {
        public static final Uri CONTENT_URI = buildContentUri("SensorLogViews");
    }

    public static interface HvacScheduleZoneDetailsTable {
        /**
         * The path spelling must stay identical to the one registered in the provider's matcher,
         * or the URI will not match.
         */
        public static final Uri CONTENT_URI = buildContentUri("HvacScheduleZoneDetials");
    }

    public static interface AdvancedHvacScheduleTable extends EntouchTable {
        public static final Uri CONTENT_URI = buildContentUri("AdvancedHvacSchedule");
    }

    public static interface LightingScheduleTable extends EntouchTable {
        public static final Uri CONTENT_URI = buildContentUri("LightingSchedule");
    }

    public static interface AdvancedLightingScheduleTable extends EntouchTable{
        public static final Uri CONTENT_URI = buildContentUri("AdvancedLightingSchedule");
    }

    public static interface DcTable extends EntouchTable{
        public static final Uri CONTENT_URI = buildContentUri("Dc");
    }

    public static interface DcEventTable extends EntouchTable{
        public static final Uri CONTENT_URI = buildContentUri("DcEvent");
    }

    public static interface DcScheduleTable extends EntouchTable{
        public static final Uri CONTENT_URI = buildContentUri("DcSchedule");
    }

    public static interface DcLogTable {
        public static final Uri CONTENT_URI = buildContentUri("DcLog");
    }

    /**
     * All URIs share the authority com.tortetra.EntouchMobile, which the provider's matcher and
     * clearAllTables both use.
     */
    private static final Uri buildContentUri(String tableName){
        return Uri.parse("content://com.tortetra.EntouchMobile/" + tableName);
    }

    /**
     * The TimeZone, StateProvince and StateProvinceTimeZoneLut tables and the two query-only paths
     * are not listed, so their data is kept; the query-only paths would also make the delete throw
     * in getTableName.
     */
    public static final void clearAllTables(Context context) throws OperationApplicationException, RemoteException{
        ContentResolver cr = context.getContentResolver();

        Uri [] tables =new Uri[] {
                ZoneLogTable.CONTENT_URI,
                DailyEnergyTable.CONTENT_URI,
                HvacEventTable.CONTENT_URI,
                HvacScheduleTable.CONTENT_URI,
                AlertTable.CONTENT_URI,
                ContactTable.CONTENT_URI,
                ZoneTable.CONTENT_URI,
                FacilityTable.CONTENT_URI,
                DailyHvacMinutesTable.CONTENT_URI,
                LightLoadTable.CONTENT_URI,
                RcLogTable.CONTENT_URI,
                RsmTable.CONTENT_URI,
                SensorLogTable.CONTENT_URI,
                SensorEntryTable.CONTENT_URI,
                SensorLogEntryTable.CONTENT_URI,
                AdvancedHvacScheduleTable.CONTENT_URI,
                LightingScheduleTable.CONTENT_URI,
                AdvancedLightingScheduleTable.CONTENT_URI,
                DcTable.CONTENT_URI,
                DcEventTable.CONTENT_URI,
                DcScheduleTable.CONTENT_URI,
                DcLogTable.CONTENT_URI,
                GmLogTable.CONTENT_URI,
                WeatherTable.CONTENT_URI
        };

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Each delete carries no selection, so the provider removes every row and notifies that
        // table's URI.
        for(Uri table : tables)
            ops.add(ContentProviderOperation.newDelete(table).build());

        // The provider does not override applyBatch, so the default runs each delete in turn
        // without a shared transaction; if one delete fails, the tables before it in the list stay
        // cleared.
        cr.applyBatch("com.tortetra.EntouchMobile", ops);
    }
}
