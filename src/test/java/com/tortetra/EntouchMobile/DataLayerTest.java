package com.tortetra.EntouchMobile;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.tortetra.EntouchMobile.Receiver.CleanOldDataReceiver;
import com.tortetra.EntouchMobile.provider.EntouchContract.StateProvinceTable;
import com.tortetra.EntouchMobile.provider.EntouchContract.VwStateProvinceTimeZoneLutTable;
import com.tortetra.EntouchMobile.provider.EntouchContract.ZoneLogTable;
import com.tortetra.EntouchMobile.provider.TableQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The local cache: the database made from the assets, and the daily cleanup. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest
{
    private static List<String> rows(TableQuery query)
    {
        Cursor cursor = query.query2(TestHost.app());
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext())
        {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++)
            {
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
        assertEquals(51, rows(TableQuery.forTable(StateProvinceTable.class)
            .setProjection("Abbreviation").where("CountryId = ?", "USA")).size());
        assertEquals("[America/Chicago, America/Denver]", rows(TableQuery.forTable(VwStateProvinceTimeZoneLutTable.class)
            .setProjection("FullName")
            .where("CountryAbbreviation = ?", "USA")
            .andWhere("StateAbbreviation = ?", "TX")).toString());
    }

    @Test
    public void cleanupRemovesLogsOlderThanAWeekAndKeepsNewerOnes()
    {
        long now = System.currentTimeMillis();
        for (long age : new long[] {8, 1})
        {
            ContentValues log = new ContentValues();
            log.put("MiWiMacAddress", "0004A3A10001");
            log.put("TimeStamp", now - age * 24 * 3600 * 1000);
            log.put("insideTemp", 70 + age);
            TableQuery.forTable(ZoneLogTable.class).insert2(TestHost.app(), log);
        }

        new CleanOldDataReceiver().onReceive(TestHost.app(), new Intent());

        assertEquals("[71]", rows(TableQuery.forTable(ZoneLogTable.class).setProjection("insideTemp")).toString());
    }
}
