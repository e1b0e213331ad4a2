/*
 * Deletes cached log rows older than a week when the daily alarm set by EntouchApplication fires.
 * The graphs show at most the last week by default and fetch from the server the logs the cache
 * lacks, so older rows only take up space.
 */
package com.tortetra.EntouchMobile.Receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;

public class CleanOldDataReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final long cutoff = System.currentTimeMillis() - 7 * AlarmManager.INTERVAL_DAY;

        TableQuery.forTable(EntouchContract.ZoneLogTable.class).where("TimeStamp < ?", cutoff).delete(context);
        TableQuery.forTable(EntouchContract.GmLogTable.class).where("DateTime < ?", cutoff).delete(context);
        TableQuery.forTable(EntouchContract.DcLogTable.class).where("TimeStamp < ?", cutoff).delete(context);
        TableQuery.forTable(EntouchContract.RcLogTable.class).where("DateTime < ?", cutoff).delete(context);
        TableQuery.forTable(EntouchContract.SensorLogEntryTable.class).where("LogDate < ?", cutoff).delete(context);
    }
}
