/*
 * Serves SQLite tables through Android's ContentProvider interface. URI_MATCHER turns a path into
 * an integer code, and getTableName turns that code into a table name, or an exception if the path
 * is unknown. Each operation runs on dbHelper's database, which onCreate creates, and notifies
 * observers of the URI when rows change. bulkInsert hands the batch to
 * BulkInsertHelper.bulkUpsert. query answers two codes with fixed SQL and all others with a plain
 * table query shaped by the Limit, GroupBy and Having URI parameters.
 */
package com.tortetra.EntouchMobile.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.sql.DatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class EntouchContentProvider extends ContentProvider {

    /**
     * A URI that matches no path gives NO_MATCH, which getTableName rejects by throwing.
     */
    private static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper dbHelper;

    static {
        // Each path is registered without a wildcard, so a URI with a row id appended, like the
        // one insert returns, matches none of these.
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "facility", 0x101);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "zone", 0x201);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "contact", 0x301);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "alert", 0x401);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "TimeZone", 0x701);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "StateProvince", 0x801);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "StateProvinceTimeZoneLut", 0x901);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "vwStateProvinceTimeZoneLut", 0xA01);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "ZoneLog", 0xB01);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "DailyEnergy", 0xD01);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "HvacSchedule", 0xE01);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "HvacEvent", 0xF01);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "Weather", 0x1001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "DailyHvacMinutes", 0x2001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "GmLog", 0x3001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "LightLoad", 0x4001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "RcLog", 0x5001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "Rsm", 0x6001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "SensorLog", 0x8001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "SensorEntry", 0x9001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "SensorLogEntry", 0xA001);
        // getTableName has no case for this code (45057) or for 0xD001 (53249), so query is the
        // only operation that accepts these two paths.
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "SensorLogViews", 0xB001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "AdvancedHvacSchedule", 0xC001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "HvacScheduleZoneDetials", 0xD001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "LightingSchedule", 0xF001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "AdvancedLightingSchedule", 0x10001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "Dc", 0x20001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "DcEvent", 0x30001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "DcSchedule", 0x40001);
        URI_MATCHER.addURI("com.tortetra.EntouchMobile", "DcLog", 0x80001);
    }

    /**
     * Some names differ from their paths: "zone" maps to the bracket-quoted "[Zone]" and
     * "vwStateProvinceTimeZoneLut" maps to "vw_ProvinceTimeZoneLUT".
     */
    private String getTableName(Uri uri) {
        int code = URI_MATCHER.match(uri);
        switch (code) {
            case 0x101:
                return "Facility";

            case 0x201:
                return "[Zone]";

            case 0x301:
                return "contact";

            case 0x401:
                return "Alert";

            case 0x701:
                return "TimeZone";

            case 0x801:
                return "StateProvince";

            case 0x901:
                return "StateProvinceTimeZoneLut";

            case 0xA01:
                return "vw_ProvinceTimeZoneLUT";

            case 0xB01:
                return "ZoneLog";

            case 0xD01:
                return "DailyEnergy";

            case 0xE01:
                return "HvacSchedule";

            case 0xF01:
                return "HvacEvent";

            case 0x1001:
                return "Weather";

            case 0x2001:
                return "DailyHvacMinutes";

            case 0x3001:
                return "GmLog";

            case 0x4001:
                return "LightLoad";

            case 0x5001:
                return "RcLog";

            case 0x6001:
                return "Rsm";

            case 0x8001:
                return "SensorLog";

            case 0x9001:
                return "SensorEntry";

            case 0xA001:
                return "SensorLogEntry";

            case 0xC001:
                return "AdvancedHvacSchedule";

            case 0xF001:
                return "LightingSchedule";

            case 0x10001:
                return "AdvancedLightingSchedule";

            case 0x20001:
                return "Dc";

            case 0x30001:
                return "DcEvent";

            case 0x40001:
                return "DcSchedule";

            case 0x80001:
                return "DcLog";

            default:
                // For an unmatched URI the message starts with the code, for example "-1->Unknown
                // Uri = " followed by the URI.
                throw new IllegalArgumentException(String.format("%s->Unknown Uri = %s", new Object[]{Integer.valueOf(code), uri.toString()}));
        }
    }

    /**
     * Returns the count from bulkUpsert, which is -1 when a SQLiteException ended the batch.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTableName(uri);
        // Optional where clause selecting existing rows to delete when they are absent from the batch
        String cleanUpWhere = uri.getQueryParameter("CleanUp");
        if (cleanUpWhere != null) {
            try {
                // getQueryParameter has already decoded the value once, so this decodes it a
                // second time; a clause that contains '%' or '+' has to be encoded twice by the
                // caller. If decoding throws, the value from getQueryParameter is kept.
                cleanUpWhere = URLDecoder.decode(cleanUpWhere, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        int insertsMade = (new BulkInsertHelper()).bulkUpsert(dbHelper.getWritableDatabase(), table, values, cleanUpWhere);
        // Observers are notified when something changed, and also for an empty batch; they are not
        // notified for a -1 error result.
        if (insertsMade > 0 || values.length == 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return insertsMade;
    }

    public int delete(Uri uri, String selection, String args[]) {
        String table = getTableName(uri);
        // A null selection deletes every row of the table, which is how clearAllTables empties
        // each table.
        int rowsUpdated = dbHelper.getWritableDatabase().delete(table, selection, args);

        if (rowsUpdated > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        String table = getTableName(uri);

        long rowId;
        // Zone rows are inserted with replace, so a row with a conflicting key overwrites the
        // stored one; other tables throw SQLException on a conflict.
        if("[Zone]".equals(table))
            rowId = dbHelper.getWritableDatabase().replaceOrThrow(table, null, values);
        else
            rowId = dbHelper.getWritableDatabase().insertOrThrow(table, null, values);

        // The new row id is appended to the path; observers registered on the base URI only hear
        // this notification if they also watch descendants.
        Uri newUri = uri.buildUpon()
                .appendEncodedPath(Long.toString(rowId))
                .build();

        getContext().getContentResolver().notifyChange(newUri, null);

        return newUri;
    }

    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String projection[], String selection, String[] selectionArgs, String order) {
        String limit = uri.getQueryParameter("Limit");
        String groupBy = uri.getQueryParameter("GroupBy");
        String having = uri.getQueryParameter("Having");

        int uriCode = URI_MATCHER.match(uri);
        Cursor c;
        switch (uriCode) {
            // Code 45057 is the SensorLogViews path. selectionArgs must hold exactly three values:
            // the facility id and the lower and upper logDate bounds. projection, selection and
            // order are ignored.
            case 45057: {
                String sql = "Select SensorName, fk_CategoryIndex, _id\n" +
                        "   from SensorEntry \n" +
                        "   where fk_FacilityId = ? AND \n" +
                        "           fk_CategoryIndex != -1 AND\n" +
                        "           Exists \n" +
                        "               (Select fk_EntryId from SensorLogEntry \n" +
                        "                   where  fk_EntryId =SensorEntry._id AND\n" +
                        "                       logDate between ?  And ?\n" +
                        "                   Limit 1) > 0\n" +
                        "   Order by fk_CategoryIndex asc";
                c = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
                break;
            }

            // Code 53249 is the HvacScheduleZoneDetials path. selection and order are pasted into
            // the SQL as given, with selectionArgs bound to its placeholders. projection, groupBy,
            // having and limit are ignored.
            case 53249: {
                StringBuilder sb = new StringBuilder("Select z._id As ZoneId, MiWiMacAddress, TemperatureType, ScheduleType, \n");
                sb.append("z.Name, TempScale, Roles, AdvancedScheduleEnabled,\n");
                sb.append("OccCool, OccHeat, VacCool, VacHeat");
                sb.append("\n   From [Zone] As z \n       Inner Join Facility As F\n           On z.FacilityId = F._id");

                if (selection != null) {
                    sb.append(" Where ");
                    sb.append(selection);
                }
                if (order != null) {
                    sb.append(" Order By ");
                    sb.append(order);
                }
                c = dbHelper.getReadableDatabase().rawQuery(sb.toString(), selectionArgs);
                break;
            }

            default: {
                // Throws IllegalArgumentException for any URI that getTableName does not map to a
                // table.
                c = dbHelper
                        .getReadableDatabase()
                        .query(getTableName(uri), projection, selection,
                                selectionArgs, groupBy, having, order, limit);
                break;
            }
        }

        // Registering the URI lets the cursor's observers hear later notifyChange calls on this
        // URI.
        if (c != null)
            c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    public int update(Uri uri, ContentValues values, String s, String[] args) {
        String table = getTableName(uri);

        int rowsAffected;
        // For HvacSchedule the selection and its arguments are ignored and the values are written
        // as a whole-row replace. The values must therefore carry the row's key, and the method
        // reports 1 affected row without checking.
        if ("HvacSchedule".equals(table)) {
            dbHelper
                    .getWritableDatabase()
                    .replaceOrThrow(table, null, values);
            rowsAffected = 1;
        } else {
            rowsAffected = dbHelper
                    .getWritableDatabase()
                    .update(table, values, s, args);
        }

        if (rowsAffected > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsAffected;
    }
}
