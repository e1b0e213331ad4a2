/*
 * Plots a dimmer's log as two time series, light level and override status, over a day or a week.
 * The constructor hands the row layout and list id to PlotTimeSpanActivity, and onCreate registers
 * the two data sets. loadTimeZone also reads the required MiWi address, and each onRangeChanged
 * fetches logs through DcLogFetcher into dataReceiver. The receiver converts the logs into
 * parallel value and timestamp arrays, stores them in data sets 0 and 1, and refreshes the
 * fragments.
 */
package com.tortetra.EntouchMobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.androidplot.xy.XYPlot;
import com.tortetra.EntouchMobile.entity.DcLogEntity;
import com.tortetra.mobile.R;

import app.dimmer.DcLogFetcher;

import app.converter.EntityConverter;
import graph.GraphDataSet;

import java.util.Date;
import java.util.Locale;

public class DimmerGraphActivity extends PlotTimeSpanActivity
{
    private String deviceMiwiAddress;

    private ResultReceiver dataReceiver = new ResultReceiver(new Handler(Looper.getMainLooper()))
    {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            super.onReceiveResult(resultCode, resultData);

            // Any result other than 1 is dropped, leaving the previous data on the graph.
            if(resultCode != 1)
                return;

            Parcelable[] parcels = resultData.getParcelableArray("Entities");
            DcLogEntity[] logs = EntityConverter.convert(DcLogEntity.class, parcels);

            // All three arrays share the log index, so value i of either series belongs to
            // timestamp i.
            Number[] lightLevelData = new Number[logs.length];
            Number[] overrideData = new Number[logs.length];
            long[] timestamp = new long[logs.length];

            int index = 0;
            for(DcLogEntity log : logs)
            {
                lightLevelData[index] = log.logNumber;
                // isAlarm is plotted as 1 or 0 to fit the override series' fixed 0..1 range.
                overrideData[index] = log.isAlarm ? 1 : 0;
                timestamp[index] = log.timestamp;

                index++;
            }

            // Index 0 must be the light level set and index 1 the override set, matching the order
            // passed to setEntries in onCreate.
            getGraphData().get(0).setTimestamps(timestamp);
            getGraphData().get(0).setValues(new Number[][]{lightLevelData});
            getGraphData().get(1).setTimestamps(timestamp);
            getGraphData().get(1).setValues(new Number[][]{overrideData});

            refreshFragments();
        }
    };

    public DimmerGraphActivity()
    {
        super(R.layout.row_graph_zone, R.id.fragment_dimmer_graph_list);
    }

    @Override
    protected void onRangeChanged()
    {
        Date[] range = getDateRange();

        // A span of 1 loads one day from the range start; any other span loads a week.
        if(getSpan() == 1)
            DcLogFetcher.retrieveDay(this, deviceMiwiAddress, range[0], dataReceiver);
        else
            DcLogFetcher.retrieveWeek(this, deviceMiwiAddress, range[0], dataReceiver);
    }

    @Override
    protected void appendLabelDetails(StringBuilder builder, XYPlot plot, Integer zoneIndex, GraphDataSet dataSet)
    {
        // Reads the first series at the touched index; a null value adds nothing to the label.
        Number value = dataSet.series[0].getY(zoneIndex);
        if(value == null)
            return;

        String format = "";

        // Light level prints as, for example, "Light Level: 75%". Every other set prints
        // "Override: No" for 0 and "Override: Yes" for anything else.
        if(dataSet instanceof LightLevelSeries)
            format = String.format(Locale.US, "Light Level: %d%%", value.intValue());
        else
        {
            builder.append("Override: ");
            format = value.intValue() == 0 ? "No" : "Yes";
        }

        builder.append(format);
    }

    @Override
    public void loadTimeZone()
    {
        super.loadTimeZone();

        deviceMiwiAddress = getIntent().getStringExtra("DeviceMiWiAddress");
        if(deviceMiwiAddress == null)
            throw new IllegalArgumentException("No Miwi Address provided");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dimmer_graph_list);

        setEntries(new GraphDataSet[]{new LightLevelSeries(), new OverrideStatusSeries()});
    }

    private static final class OverrideStatusSeries extends GraphDataSet
    {
        public OverrideStatusSeries()
        {
            super("Override Status", new String[]{"Override Status"}, new int[]{0xFFF80000});
            // The axis is fixed to 0..1 because only 0 and 1 are plotted.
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

    private static final class LightLevelSeries extends GraphDataSet
    {
        public LightLevelSeries()
        {
            super("Light Level", new String[]{"Light Level"}, new int[]{0xFF260FFF});
            // Fixed to 0..100 so the axis spans the percent scale whatever the data; formatValue
            // turns 42 into "42%".
            fixedRange = true;
            rangeLower = 0;
            rangeUpper = 100;
        }

        @Override
        protected String formatValue(Number y)
        {
            return String.format(Locale.US, "%d%%", y.intValue());
        }
    }
}
