/*
 * Checks the local database under Robolectric: the reference tables it is created with, that each
 * kind of portal response leaves rows in its table, and that CleanOldDataReceiver removes old zone
 * logs. Every check reads back through TableQuery and the rows helper, which flattens a cursor
 * into strings that are easy to compare. Only the second test signs in, because it sends requests.
 * The other tests read or write the database directly.
 */
package com.tortetra.EntouchMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.solvolor.library.common.Restful.Request.AdvancedHvacScheduleRequest;
import com.solvolor.library.common.Restful.Request.AdvancedLightingScheduleRequest;
import com.solvolor.library.common.Restful.Request.AlertRequest;
import com.solvolor.library.common.Restful.Request.DailyHvacMinutesRequest;
import com.solvolor.library.common.Restful.Request.DailyTotalEnergyRequest;
import com.solvolor.library.common.Restful.Request.DimmerEventRequest;
import com.solvolor.library.common.Restful.Request.FacilityRequest;
import com.solvolor.library.common.Restful.Request.HvacEventRequest;
import com.solvolor.library.common.Restful.Request.HvacScheduleRequest;
import com.solvolor.library.common.Restful.Request.LightLoadRequest;
import com.solvolor.library.common.Restful.Request.LightingScheduleRequest;
import com.solvolor.library.common.Restful.Request.RcLogRequest;
import com.solvolor.library.common.Restful.Request.RemoteSensorRequest;
import com.solvolor.library.common.Restful.Request.SensorLogRequest;
import com.solvolor.library.common.Restful.Request.WeatherRequest;
import com.solvolor.library.common.Restful.Request.ZoneLogRequest;
import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.Receiver.CleanOldDataReceiver;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.EntouchContract.StateProvinceTable;
import com.tortetra.EntouchMobile.provider.EntouchContract.VwStateProvinceTimeZoneLutTable;
import com.tortetra.EntouchMobile.provider.EntouchContract.ZoneLogTable;
import com.tortetra.EntouchMobile.provider.TableQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.io.RequestSender;

/** The local cache: the database made from the assets, and the daily cleanup. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest
{
    /**
     * Runs the query with the app context and reads every column of every row as a string. The
     * cursor is closed before the list is returned, so callers get plain values only. An empty
     * result gives an empty list, which prints as [].
     */
    private static List<String> rows(TableQuery query)
    {
        Cursor cursor = query.query(TestHost.app());
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext())
        {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++)
            {
                // No separator goes before the first column, so a one-column row is just its
                // value, as in [71].
                row.append(i == 0 ? "" : " ").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    @Test
    public void freshDatabaseHoldsTheStatesAndTheirTimeZones()
    {
        // Only the row count of the USA states in the fresh database is checked, not their values.
        assertEquals(51, rows(TableQuery.forTable(StateProvinceTable.class)
            .setProjection("Abbreviation").where("CountryId = ?", "USA")).size());
        // A state may have several time zones in the view; TX gives two, and the assertion also
        // fixes the order the view returns them in.
        assertEquals("[America/Chicago, America/Denver]", rows(TableQuery.forTable(VwStateProvinceTimeZoneLutTable.class)
            .setProjection("FullName")
            .where("CountryAbbreviation = ?", "USA")
            .andWhere("StateAbbreviation = ?", "TX")).toString());
    }

    /**
     * Sends the request, counts the matching rows in the given table, and formats the table name,
     * the response message and the one-row count list, such as "ZoneTable: <message> [3]". Success
     * is not asserted here; a zero count shows up as [0] at the end of the line.
     */
    private static String stored(iRequest request, Class table, String where, Object... args)
    {
        String result = RequestSender.execute(TestHost.app(), request).getMessage();
        return table.getSimpleName() + ": " + result + " "
            + rows(TableQuery.forTable(table).setProjection("count(*)").where(where, args));
    }

    @Test
    public void eachTableHoldsTheRowsItsResponseWritesAndGivesThemBack() throws Exception
    {
        TestHost.signedIn();
        Date now = new Date();
        // Seven days in milliseconds is 7 × 24 × 3600 × 1000 = 604,800,000; the L makes the
        // product long from the start.
        Date weekAgo = new Date(now.getTime() - 7L * 24 * 3600 * 1000);
        // Search requests take their filters through setters, so they are built before the list of
        // sends; the retrieves take their keys in the constructor.
        ZoneRequest.Search zones = new ZoneRequest.Search();
        zones.setFacilityId(1L);
        AlertRequest.Search alerts = new AlertRequest.Search();
        alerts.setRecordId(101L);
        LightLoadRequest.Search loads = new LightLoadRequest.Search();
        loads.setFacilityId(1L);
        RemoteSensorRequest.Search sensors = new RemoteSensorRequest.Search();
        sensors.setFacilityId(1L);
        DimmerEventRequest.Search dimmerEvents = new DimmerEventRequest.Search();
        dimmerEvents.setDeviceMacAddress("0004A3E10001");

        List<String> stored = new ArrayList<>();
        // The facility retrieve is checked through the contact table, keyed by the facility id.
        stored.add(stored(new FacilityRequest.Retrieve(1), EntouchContract.ContactTable.class, "FacilityId = ?", 1));
        stored.add(stored(zones, EntouchContract.ZoneTable.class, "FacilityId = ?", 1));
        // Alert rows are keyed by the current user id, 101, which was also the record id of the
        // search.
        stored.add(stored(alerts, EntouchContract.AlertTable.class, "_CurrentUserId = ?", 101));
        // IsAdvanced = 0 limits the count to plain schedule rows, because this table has an
        // IsAdvanced column; advanced schedules are counted in their own table below.
        stored.add(stored(new HvacScheduleRequest.Retrieve("0004A3A10001"), EntouchContract.HvacScheduleTable.class,
            "MiWiMacAddress = ? And IsAdvanced = 0", "0004A3A10001"));
        stored.add(stored(new AdvancedHvacScheduleRequest.Retrieve("0004A3A10002"),
            EntouchContract.AdvancedHvacScheduleTable.class, "MiWiMacAddress = ?", "0004A3A10002"));
        stored.add(stored(new HvacEventRequest.Search("0004A3A10001"), EntouchContract.HvacEventTable.class,
            "MiWiMacAddress = ?", "0004A3A10001"));
        stored.add(stored(new WeatherRequest.Search("USA", "Austin", "78701"), EntouchContract.WeatherTable.class,
            "Zipcode = ?", "78701"));
        stored.add(stored(new ZoneLogRequest.Retrieve("0004A3A10001", now, "day"), EntouchContract.ZoneLogTable.class,
            "MiWiMacAddress = ?", "0004A3A10001"));
        stored.add(stored(new DailyTotalEnergyRequest.Retrieve(1, now), EntouchContract.DailyEnergyTable.class,
            "FacilityId = ?", 1));
        stored.add(stored(new DailyHvacMinutesRequest.Retrieve(1, now), EntouchContract.DailyHvacMinutesTable.class,
            "FacilityId = ?", 1));
        stored.add(stored(loads, EntouchContract.LightLoadTable.class, "FacilityId = ?", 1));
        stored.add(stored(new LightingScheduleRequest.Retrieve("0004A3B10001"),
            EntouchContract.LightingScheduleTable.class, "MiWiMacAddress = ? And IsAdvanced = 0", "0004A3B10001"));
        stored.add(stored(new AdvancedLightingScheduleRequest.Retrieve("0004A3B10001"),
            EntouchContract.AdvancedLightingScheduleTable.class, "MiWiMacAddress = ?", "0004A3B10001"));
        // No key column ties these rows to the request, so 1 = 1 counts the whole table with no
        // arguments.
        stored.add(stored(new RcLogRequest.Retrieve(501, weekAgo, now), EntouchContract.RcLogTable.class, "1 = 1"));
        // Remote sensors count only the rows that are not marked deleted.
        stored.add(stored(sensors, EntouchContract.RsmTable.class, "FacilityId = ? And IsDeleted = 0", 1));
        stored.add(stored(new SensorLogRequest.Retrieve(1, weekAgo, now), EntouchContract.SensorLogEntryTable.class, "1 = 1"));
        stored.add(stored(dimmerEvents, EntouchContract.DcEventTable.class, "DeviceAddress = ?", "0004A3E10001"));

        // Every table must have gained rows. The whole line is the failure message, so a failure
        // names the table and the portal's reply.
        for (String table : stored)
        {
            assertFalse(table, table.endsWith("[0]"));
        }
    }

    @Test
    public void cleanupRemovesLogsOlderThanAWeekAndKeepsNewerOnes()
    {
        long now = System.currentTimeMillis();
        // Ages are in days: 8 is past the one-week limit and 1 is inside it, so exactly one row
        // should survive.
        for (long age : new long[] {8, 1})
        {
            ContentValues log = new ContentValues();
            log.put("MiWiMacAddress", "0004A3A10001");
            log.put("TimeStamp", now - age * 24 * 3600 * 1000);
            // insideTemp is 70 plus the age, so the two rows hold 78 and 71 and can be told apart
            // after the cleanup.
            log.put("insideTemp", 70 + age);
            TableQuery.forTable(ZoneLogTable.class).insert(TestHost.app(), log);
        }

        // The rows are read right after onReceive returns, so the test relies on the cleanup
        // running synchronously within it.
        new CleanOldDataReceiver().onReceive(TestHost.app(), new Intent());

        // Only the row that is one day old, holding 71, remains.
        assertEquals("[71]", rows(TableQuery.forTable(ZoneLogTable.class).setProjection("insideTemp")).toString());
    }
}
