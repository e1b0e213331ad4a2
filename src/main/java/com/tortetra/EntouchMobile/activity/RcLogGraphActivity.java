package com.tortetra.EntouchMobile.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.androidplot.xy.XYPlot;
import com.solvolor.library.common.Restful.Request.RcLogRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import graph.GraphDataSet;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Plots the relays of one lighting controller across the selected time span: one graph per relay
 * named in the log, showing whether it was on and whether it ran on its schedule. The rows come
 * from the RcLog table, which RcLogRequest fills for the span.
 */
public class RcLogGraphActivity extends PlotTimeSpanActivity
{
    private long rcId;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            Date[] range = getDateRange();
            return TableQuery.forTable(EntouchContract.RcLogTable.class)
                    .where("MacAddress = ?", rcId)
                    .andWhere("DateTime between ? And ?", range[0].getTime(), range[1].getTime())
                    .orderBy("DateTime", true)
                    .loader(RcLogGraphActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            long[] timestamps = new long[data.getCount()];
            List<GraphDataSet> relays = new LinkedList<GraphDataSet>();

            // A relay without a name in the first row is not in the log.
            for (int relay = 1; relay <= 4 && data.moveToFirst(); relay++)
            {
                String name = data.getString(data.getColumnIndex("Relay" + relay + "Name"));
                if (name == null)
                    continue;

                Number[] on = new Number[timestamps.length];
                Number[] onSchedule = new Number[timestamps.length];
                do
                {
                    int index = data.getPosition();
                    timestamps[index] = data.getLong(data.getColumnIndex("DateTime"));
                    on[index] = data.getInt(data.getColumnIndex("Relay" + relay + "IsActive"));
                    onSchedule[index] = data.getInt(data.getColumnIndex("Relay" + relay + "IsOnSchedule"));
                } while (data.moveToNext());

                RelaySeries series = new RelaySeries(name);
                series.setTimestamps(timestamps);
                series.setValues(new Number[][]{on, onSchedule});
                relays.add(series);
            }

            setEntries(relays.toArray(new GraphDataSet[relays.size()]));
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
        }
    };

    public RcLogGraphActivity()
    {
        super(R.layout.row_graph_zone, R.id.fragment_rc_log_graph_list);
    }

    @Override
    protected void onRangeChanged()
    {
        Date[] range = getDateRange();

        // The request takes whole days, so it runs one day past the span's end to include the
        // hours of its last day.
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(range[1]);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        executeRequests(new RcLogRequest.Retrieve(rcId, range[0], calendar.getTime()));

        // The cached rows show at once; the loader queries again when the reply is stored.
        getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    protected void appendLabelDetails(StringBuilder builder, XYPlot plot, Integer index, GraphDataSet dataSet)
    {
        for (GraphDataSet.SeriesLegendItem item : dataSet.series)
        {
            Number value = item.getY(index);
            if (value != null)
                builder.append(String.format(Locale.US, "%s: %s\n", item.getTitle(), value.intValue() == 0 ? "No" : "Yes"));
        }
    }

    @Override
    protected void loadTimeZone()
    {
        super.loadTimeZone();

        rcId = getIntent().getLongExtra("RcId", Long.MIN_VALUE);
        if (rcId == Long.MIN_VALUE)
            throw new IllegalArgumentException("No RcId provided");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rc_log_graph_list);
    }

    /**
     * Two stepped on/off series of one relay over the fixed range 0..1.
     */
    private static final class RelaySeries extends GraphDataSet
    {
        public RelaySeries(String relayName)
        {
            super(relayName, new String[]{"On", "On Schedule"}, new int[]{0xFFF2A900, 0xFF260FFF});
            stepped = true;
            fixedRange = true;
            rangeLower = 0;
            rangeUpper = 1;
        }

        @Override
        protected String formatValue(Number y)
        {
            return y.intValue() == 0 ? "No" : "Yes";
        }
    }
}
