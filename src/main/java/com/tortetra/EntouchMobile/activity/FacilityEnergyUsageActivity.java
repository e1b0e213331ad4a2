/*
 * Displays a facility's daily energy usage, per-category branch usage, summed HVAC run minutes and
 * per-zone HVAC minutes as stacked bar graphs, each backed by one GraphDataSet entry in the base
 * class's entries array. The launch intent supplies the facility id, categories, energy monitor
 * count, monitor-only flag and time zone. onCreate uses these to decide how many entries exist and
 * where the HVAC pair starts (hvacSeriesIndex), then applies an initial date range. Each range
 * change in onRangeChanged starts retrieval requests and cursor loaders, and each loader's
 * onLoadFinished fills its entry's x values and stacked values, recomputes the y-max and refreshes
 * the fragments. Tooltip text is built per bar by dispatching on the entry's type constant.
 */
package com.tortetra.EntouchMobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeriesFormatter;
import com.solvolor.library.common.Restful.Request.DailyHvacMinutesRequest;
import com.solvolor.library.common.Restful.Request.DailyTotalEnergyRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import android.support.v4.content.Loader;

import dialog.MonthYearPickerDialog;

import graph.GraphDataSet;

import request.RequestTask;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import model.BitFlags;

/**
 * Shows the daily energy usage and HVAC run minutes for the selected facility, with
 * overlays of usage cost.
 */
@SuppressWarnings("ConstantConditions")
public class FacilityEnergyUsageActivity extends BaseGraphListActivity
{
    //region Inner Classes
    protected static class EnergySeries extends HvacSeries
    {
        /**
         * Used for both energy graphs. The rates table stays null until setRates is called, so
         * every EnergyRatePoint.getRate returns null before the first energy load finishes.
         */
        public EnergySeries(String title, int type, String[] seriesNames, int[] seriesColors)
        {
            super(title, type, seriesNames, seriesColors);
        }

        /**
         * A non-static inner class, so each item reads the enclosing series' rates table directly.
         * appendTotalCostOverlay and appendBranchCostOverlay cast series.series items to this type
         * to reach getRate.
         */
        public class EnergyRatePoint extends GraphDataSet.SeriesLegendItem
        {
            /**
             * Constructor
             *
             * @param seriesIndex The series index this point belongs to
             */
            public EnergyRatePoint(int seriesIndex)
            {
                super(seriesIndex);
            }

            /**
             * Returns the rate for the specified x index on this series if any
             *
             * @param index The x value index
             * @return The rate
             */
            public Float getRate(int index)
            {
                // Covers the window between construction and the first setRates call.
                if (rates == null)
                    return null;
                // The row is picked by this item's series index and the column by the x index, so
                // series 1 at day 3 reads rates[1][3].
                final float[] seriesRates = rates[seriesIndex];
                // A shorter rate row yields null instead of an exception; with a 28-entry row,
                // index 30 returns null.
                if (index >= seriesRates.length)
                    return null;
                return seriesRates[index];
            }
        }

        /**
         * Indexed [series][x index]. energyUsageLoader stores a 2-row table for the total graph
         * and a 5-row table for the branch graph.
         */
        private float[][] rates;

        @Override
        protected String formatValue(Number value)
        {
            // Truncates rather than rounds, so 12.9 is shown as "12", and there is never a
            // thousands suffix, unlike HvacSeries.
            return String.format(Locale.US, "%d", value.intValue());
        }

        @Override
        protected SeriesLegendItem createLegendItem(int seriesIndex)
        {
            // Ensures every legend item is an EnergyRatePoint, which the casts in the cost overlay
            // methods depend on.
            return new EnergyRatePoint(seriesIndex);
        }

        /**
         * Sets the energy rates to be used for this dataset
         *
         * @param rates The rate for a specific x value
         */
        public void setRates(float[][] rates)
        {
            // The array is kept by reference, so the loader's arrays become the series' rate data
            // without any copy.
            this.rates = rates;
        }
    }

    /**
     * Contains data which represents for a facility a set of HVAC data points.
     */
    protected static class HvacSeries extends GraphDataSet
    {
        /**
         * The type of graph this represents
         */
        public final int type;

        /**
         * Constructor
         *
         * @param seriesName The name of the series
         */
        public HvacSeries(String seriesName, int type,
                          String[] seriesNames,
                          int[] seriesColors)
        {
            // seriesNames and seriesColors may be null; the individual HVAC entry is built that
            // way, and zoneUsageLoader assigns its names later.
            super(seriesName, seriesNames, seriesColors);
            // Holds one of the activity's four type constants, which getTooltipText reads to
            // choose the overlay text.
            this.type = type;
        }

        /**
         * @param value The value to be formatted
         * @return Formats a set of hvac minutes displaying as compact representation
         */
        @Override
        protected String formatValue(Number value)
        {
            // The value is truncated to an int before being widened back to float, so 1499.7
            // becomes 1499 and is then shown as "1.5 k".
            float formatted = value.intValue();
            String units = "";
            // The comparison is strict, so exactly 1000 stays unscaled and prints as "1000.0".
            if (formatted > 1000)
            {
                units = " k";
                formatted /= 1000;
            }
            // Always one decimal place: 250 prints "250.0" and 2500 prints "2.5 k".
            return String.format(Locale.US, "%1$.1f%2$s", formatted, units);
        }

        /**
         * @param seriesIndex The series to be formatted
         * @return A bar formatter using the series color for fill and border
         */
        @Override
        public XYSeriesFormatter getFormatter(int seriesIndex)
        {
            final int color = getColor(seriesIndex);
            // Fill and border share one color, so adjacent stacked segments are separated only by
            // their colors.
            return new BarFormatter(color, color);
        }

        /**
         * Computes the largest stacked total to use as the y-max for a stacked bar chart
         */
        public void computeMaxStackedTotal()
        {
            // Reads series, domainValues and values from GraphDataSet, so it must run after both
            // setValues and setTimestamps for the current load.
            final int seriesCount = series.length;
            final int xValueCount = domainValues.length;
            // With no x values the loop never runs and maxValue is left at 0, matching the lower
            // bound.
            int maxValue = 0;
            for (int xValueIndex = 0; xValueIndex < xValueCount; xValueIndex++)
            {
                int total = 0;
                for (int seriesIndex = 0; seriesIndex < seriesCount; seriesIndex++)
                {
                    // Values are read as Number, so Integer and Double arrays both work, and each
                    // is truncated to an int before being summed.
                    final Number value = (Number) values[seriesIndex][xValueIndex];
                    // Missing points add nothing. Zones without a row for a given day stay null in
                    // zoneUsageLoader's array and count as zero here.
                    if (value != null)
                        total += value.intValue();
                }
                // Worked example: a day with 120, 30 and null sums to 150, which becomes the max
                // if no other day stacks higher.
                if (total > maxValue)
                    maxValue = total;
            }
            // Replaces any maxValue assigned before this call, so the largest stacked total is
            // always the final y-max.
            this.rangeUpper = maxValue;
            rangeLower = 0;
        }
    }
    //endregion

    /**
     * The id of the currently selected facility
     */
    private long facilityId;

    /**
     * The categories assigned to this facility
     */
    private String[] facilityCategories;

    /**
     * The currently selected facility's time zone
     */
    private TimeZone facilityTimeZone;

    /**
     * Launches the facility energy graph list activity
     *
     * @param context               The calling context
     * @param facilityId            The id of the facility
     * @param facilityName          The name of the facility
     * @param facilityCategories    The names of all the building block categories for the facility
     * @param energyMonitorCount    The number of energy monitors for the facility
     * @param energyMonitorOnly     Are there only energy monitors assigned to the facility
     * @param facilityTimeZone      The time zone of the facility
     */
    public static void launchFacilityEnergyUsage(Context context,
                                                 long facilityId,
                                                 String facilityName,
                                                 String[] facilityCategories,
                                                 int energyMonitorCount,
                                                 boolean energyMonitorOnly,
                                                 TimeZone facilityTimeZone)
    {
        // These keys must match the ones onCreate reads. FacilityId is mandatory there, and
        // onCreate throws if it is absent.
        final Intent viewIntent = new Intent(context, FacilityEnergyUsageActivity.class);
        viewIntent.putExtra("FacilityId", facilityId);
        viewIntent.putExtra("FacilityName", facilityName);
        viewIntent.putExtra("FacilityCategories", facilityCategories);
        viewIntent.putExtra("EnergyMonitorCount", energyMonitorCount);
        viewIntent.putExtra("EnergyMonitorOnly", energyMonitorOnly);
        // TimeZone is Serializable, so it travels as a serializable extra, and onCreate reads it
        // back with getSerializableExtra.
        viewIntent.putExtra("FacilityTimeZone", facilityTimeZone);
        context.startActivity(viewIntent);
    }

    /**
     * Constant for the type of energy graph (Occupied/Vacant)
     */
    final int energyTotalType = 1;

    /**
     * The number of energy monitors for the facility
     */
    private int energyMonitorCount;

    /**
     * Constant for the type of energy graph (branch)
     */
    final int energyBranchType = 2;

    /**
     * Constant for the type of hvac graph (total minutes)
     */
    final int hvacTotalType = 3;

    /**
     * Are all the facility assets only energy monitors
     */
    private boolean energyMonitorOnly;

    /**
     * Constant for the type of hvac graph (individual minutes)
     */
    final int hvacIndividualType = 4;

    /**
     * The index for the hvac series to use when accessing the series member such
     * as {@link BaseGraphListActivity#entries}
     */
    private int hvacSeriesIndex;

    public FacilityEnergyUsageActivity()
    {
        // Passes the row layout and the fragment container id to BaseGraphListActivity.
        super(R.layout.row_graph_facility, R.id.fragment_facility_graph_list);
    }

    /**
     * Converts values appropriate to appending to a stringBuilder for the building blocks which
     * make up total energy usage
     * @param series The energy series to append data for
     * @param index The index of the data point
     * @param stringBuilder The string to add the overlay data to
     */
    private void appendBranchCostOverlay(EnergySeries series, Integer index, StringBuilder stringBuilder)
    {
        // facilityCategories is indexed by the same y. onCreate builds the branch series with the
        // same array as its names, so the two line up.
        for(int y=0; y<series.series.length; ++y)
        {
            EnergySeries.EnergyRatePoint rateValue = (EnergySeries.EnergyRatePoint)series.series[y];
            // The loader stores Double values for this series, so the cast matches what getY
            // returns for a loaded point.
            Double yValue = (Double)rateValue.getY(index);
            Float rate = rateValue.getRate(index);
            String facilityCategory = facilityCategories[y];
            // Days with no usage, or without a rate or category for this series, add no line. A
            // rate is null when the rate row is shorter than the index.
            if(yValue == null || rate == null || facilityCategory == null || yValue.floatValue() == 0.0F)
                continue;
            // The rate is used only as a presence check. The line shows the category and the usage
            // rounded to the nearest whole number, so 12.6 shows as 13.
            stringBuilder.append(getString(R.string.facility_energy_activity_branch_cost_overlay_message_1,
                                           facilityCategory,
                                           Math.round(yValue.floatValue())));
        }
    }

    /**
     * Converts values appropriate to appending to a stringBuilder for the total energy usage
     * @param series The energy series to append data for
     * @param index The index of the data point
     * @param stringBuilder The string to add the overlay data to
     */
    private void appendTotalCostOverlay(EnergySeries series, Integer index, StringBuilder stringBuilder)
    {
        // Separates the overlay lines from the weekday and date header that getTooltipText writes
        // first.
        stringBuilder.append("\n");
        // Series 1 is built from the Vacant_Usage column and series 0 from Occupied_Usage, and
        // they are read here as off-peak and on-peak.
        final Double offPeak = (Double) series.series[1].getY(index);
        final Double onPeak = (Double) series.series[0].getY(index);
        // Only series 1's rate row is used, which comes from cursor column 9 in energyUsageLoader.
        final Float rate = ((EnergySeries.EnergyRatePoint)series.series[1]).getRate(index);
        // Cost is the summed usage times the rate: 40 + 60 at a rate of 0.12 gives 12.0. The cost
        // line is left out when there is no rate for this index.
        if (rate != null)
            stringBuilder.append(getString(R.string.facility_energy_activity_total_cost_overlay_message_1,
             ((offPeak + onPeak) * rate)));
        // Missing values count as zero for the usage and percentage lines that follow.
        final double offPeakValue = offPeak == null ? 0 : offPeak;
        final double onPeakValue = onPeak == null ? 0 : onPeak;
        // The total is rounded after summing, so 40.4 + 60.4 shows as 101.
        stringBuilder.append(getString(R.string.facility_energy_activity_total_cost_overlay_message_2,
            Math.round((float) (offPeakValue + onPeakValue))));
        stringBuilder.append(getString(R.string.facility_energy_activity_total_cost_overlay_message_3,
            Math.round((float) onPeakValue)));
        stringBuilder.append(getString(R.string.facility_energy_activity_total_cost_overlay_message_4,
            Math.round((float) offPeakValue)));
        // The off-peak percentage is truncated: 30 off-peak and 90 on-peak give 30 / 120 * 100 =
        // 25. When both are zero the float division yields NaN, and casting NaN to int gives 0.
        stringBuilder.append(getString(R.string.facility_energy_activity_total_cost_overlay_message_5,
            (int) ((float) offPeakValue / ((float) offPeakValue + (float) onPeakValue) * 100.0F)));
    }

    /**
     * Converts values appropriate to appending to a stringBuilder for the HVAC time overlay
     * @param series The hvac series to append data for
     * @param index The index of the data point
     * @param stringBuilder The string to add the overlay data to
     */
    private void appendTotalHvacOverlay(HvacSeries series, Integer index, StringBuilder stringBuilder)
    {
        // Series order from onCreate is heat 0, cool 1, fan 2, idle 3. The arguments are passed as
        // cool, heat, fan to match the string's placeholders, and idle is not shown.
        stringBuilder.append(getString(R.string.facility_energy_activity_total_hvac_overlay_message,
            series.series[1].getY(index), // Cool
            series.series[0].getY(index), // Heat
            series.series[2].getY(index))); // Fan
    }

    /**
     * Converts values showing which zones ran and how long for the time overlay
     * @param series The hvac series to append data for
     * @param index The index of the data point
     * @param stringBuilder The string to add the overlay data to
     */
    private void appendIndividualHvacOverlay(HvacSeries series, Integer index, StringBuilder stringBuilder)
    {
        // Get the total minutes for the day
        double zoneDailyTotal = 0;
        // The first pass sums every zone's minutes for the day, so the second pass can give each
        // zone's share of that total.
        for(int y=0; y<series.series.length; ++y)
        {
            GraphDataSet.SeriesLegendItem rateValue = series.series[y];
            Number yValue = rateValue.getY(index);
            // Zones with no row for this day (null) or no minutes are left out of both the total
            // and the listing.
            if (yValue == null || yValue.intValue() == 0)
                continue;
            zoneDailyTotal+=yValue.intValue();
        }
        // The second pass writes one line per zone that ran, in series index order, which is the
        // order zoneUsageLoader first saw each zone.
        for(int y=0; y<series.series.length; ++y)
        {
            GraphDataSet.SeriesLegendItem rateValue = series.series[y];
            Number yValue = rateValue.getY(index);
            if (yValue == null || yValue.intValue() == 0)
                continue;
            String message;
            // Guards against division by zero. Example: zones with 90 and 30 minutes give a total
            // of 120, so they show 75 and 25 percent.
            if(zoneDailyTotal != 0)
                message = getString(R.string.facility_energy_activity_individual_hvac_overlay_message,
                                           series.seriesNames[y], // Zone name
                                           yValue.intValue(),
                                           (int)(Math.round(yValue.doubleValue() * 100 / zoneDailyTotal))); // Percent of the day's total across zones
            else
                message = getString(R.string.facility_energy_activity_individual_hvac_overlay_message,
                                           series.seriesNames[y], // Zone name
                                           yValue.intValue(),
                                           0);
            // Each message is appended directly. Any separation between zone lines comes from the
            // string resource itself.
            stringBuilder.append(message);
        }
        // The day's total follows the per-zone lines, truncated to an int.
        stringBuilder.append(getString(R.string.facility_energy_activity_individual_hvac_total_overlay_message,
                                       (int)zoneDailyTotal));
    }

    @Override
    public String getTooltipText(XYPlot plot, Integer index, GraphDataSet series)
    {
        // Uses the device's default time zone, not facilityTimeZone, to turn the bar's epoch
        // millis into a weekday and date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(series.domainValues[index]);

        StringBuilder stringBuilder = new StringBuilder();
        // DAY_OF_WEEK runs from 1 to 7, which matches how DateFormatSymbols.getWeekdays indexes
        // its names, so no offset is needed.
        stringBuilder.append(DateFormatSymbols.getInstance(Locale.US)
                                                 .getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)]);
        // Calendar.MONTH is zero-based, so one is added. The header looks like "Tuesday 03/05".
        stringBuilder.append(String.format(Locale.US, " %02d/%02d", calendar.get(Calendar.MONTH) + 1,
                                           calendar.get(Calendar.DAY_OF_MONTH)));
        // Every entry built in onCreate is an HvacSeries or its EnergySeries subclass, so this
        // cast holds for all four graphs.
        HvacSeries hvacSeries = (HvacSeries)series;
        final int type = hvacSeries.type;
        // The type constant picks the overlay. An unknown type leaves the tooltip with only the
        // date header.
        if(type == energyTotalType)
            appendTotalCostOverlay((EnergySeries)series, index, stringBuilder);
        else if(type == energyBranchType)
            appendBranchCostOverlay((EnergySeries)series, index, stringBuilder);
        else if(type == hvacTotalType)
            appendTotalHvacOverlay(hvacSeries, index, stringBuilder);
        else if(type == hvacIndividualType)
            appendIndividualHvacOverlay(hvacSeries, index, stringBuilder);
        return stringBuilder.toString();
    }

    @Override
    public String getDatePattern()
    {
        // The same month/day form that getTooltipText writes after the weekday.
        return "MM/dd";
    }

    /**
     * Fills entries[0] and entries[1], which hold energy series only when energyMonitorCount > 0.
     * onRangeChanged starts this loader only in that case.
     */
    @SuppressWarnings("unchecked")
    private LoaderManager.LoaderCallbacks<Cursor> energyUsageLoader
        = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
        }

        // Cursor column indexes follow this array: 0 is Date, 1–2 are the occupied/vacant usage,
        // 3–7 are the category usages, 8–9 are the occupied/vacant rates and 10–14 are the category rates.
        // onLoadFinished reads by these positions, so reordering requires matching changes there.
        final String[] columns = new String[] { "Date",
                                                "Occupied_Usage",
                                                "Vacant_Usage",
                                                "Cat1_Usage",
                                                "Cat2_Usage",
                                                "Cat3_Usage",
                                                "Cat4_Usage",
                                                "Cat5_Usage",
                                                "Occupied_Rate",
                                                "Vacant_Rate",
                                                "Cat1_Rate",
                                                "Cat2_Rate",
                                                "Cat3_Rate",
                                                "Cat4_Rate",
                                                "Cat5_Rate" };
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            // Both bounds come from the bundle built in onRangeChanged: start-of-day millis and
            // the last millisecond of the span.
            final long startMillis = args.getLong("StartDateTime");
            final long endMillis = args.getLong("EndDateTime");
            // Selects this facility's rows in ascending date order within the inclusive Between
            // range, so array position matches day order on the x axis.
            final Loader<Cursor> loader = TableQuery.forTable(EntouchContract.DailyEnergyTable.class)
                                                    .setProjection(columns)
                                                    .where("FacilityId = ?", facilityId)
                                                    .orderBy("Date", true)
                                                    .andWhere("Date Between ? And ?",
                                                                  startMillis, endMillis)
                                                    .loader(FacilityEnergyUsageActivity.this);
            return loader;
        }

        @SuppressWarnings({ "MismatchedReadAndWriteOfArray", "Range" })
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            // Every array is sized to the cursor's row count, so each row fills exactly one
            // column.
            final int rowCount = data.getCount();

            // Cursor column indexes follow the order of the columns above
            final Number[][] values = new Number[2][rowCount];
            // One row per category column Cat1–Cat5, matching the five branch colors and names set
            // in onCreate.
            final Number[][] rateEnergyValues = new Number[5][rowCount];
            // Rate rows 0 and 1 are what EnergyRatePoint.getRate returns for the total graph's two
            // series.
            final float[][] rateCost = new float[2][rowCount];
            final float[][] rateEnergyCost = new float[5][rowCount];
            final long[] xValues = new long[rowCount];
            int maxValue = 0;
            int maxRateValue = 0;
            int rowIndex = 0;
            // Rewinds to before the first row, as a loader may hand back a cursor already read,
            // and walks every row once, using rowIndex as the shared column index.
            data.moveToPosition(-1);
            while (data.moveToNext())
            {
                xValues[rowIndex] = data.getLong(0);
                values[0][rowIndex] = data.getDouble(1);
                values[1][rowIndex] = data.getDouble(2);
                rateEnergyValues[0][rowIndex] = data.getDouble(3);
                rateEnergyValues[1][rowIndex] = data.getDouble(4);
                rateEnergyValues[2][rowIndex] = data.getDouble(5);
                rateEnergyValues[3][rowIndex] = data.getDouble(6);
                rateEnergyValues[4][rowIndex] = data.getDouble(7);
                // Each usage is truncated before summing: 10.7 + 5.6 gives 10 + 5 = 15.
                int totalValue = (values[0][rowIndex].intValue() + values[1][rowIndex].intValue());
                int totalRateValue = (rateEnergyValues[0][rowIndex].intValue() +
                                      rateEnergyValues[1][rowIndex].intValue() +
                                      rateEnergyValues[2][rowIndex].intValue() +
                                      rateEnergyValues[3][rowIndex].intValue());
                // These running maxima are assigned below but then replaced by
                // computeMaxStackedTotal, which sums every series for each day.
                maxValue = Math.max(maxValue, totalValue);
                maxRateValue = Math.max(maxRateValue, totalRateValue);
                rateCost[0][rowIndex] = data.getFloat(8);
                rateCost[1][rowIndex] = data.getFloat(9);
                rateEnergyCost[0][rowIndex] = data.getFloat(10);
                rateEnergyCost[1][rowIndex] = data.getFloat(11);
                rateEnergyCost[2][rowIndex] = data.getFloat(12);
                rateEnergyCost[3][rowIndex] = data.getFloat(13);
                rateEnergyCost[4][rowIndex] = data.getFloat(14);
                ++rowIndex;
            }
            // entries[0] is the occupied/vacant total graph and entries[1] is the per-category
            // branch graph.
            entries[0].setValues(values);
            entries[0].rangeUpper = maxValue;
            entries[1].setValues(rateEnergyValues);
            entries[1].rangeUpper = maxRateValue;
            ((EnergySeries)entries[0]).setRates(rateCost);
            ((EnergySeries)entries[1]).setRates(rateEnergyCost);
            // Both graphs share the same x values, because they come from the same rows.
            entries[0].setTimestamps(xValues);
            entries[1].setTimestamps(xValues);
            ((HvacSeries)entries[0]).computeMaxStackedTotal();
            ((HvacSeries) entries[1]).computeMaxStackedTotal();
            // Redraws the fragments only after values, rates, x values and maxima are all in
            // place.
            refreshFragments();
        }
    };

    /**
     * Produces one aggregated row per day across all zones for the total HVAC graph stored at
     * hvacSeriesIndex.
     */
    @SuppressWarnings("unchecked")
    private LoaderManager.LoaderCallbacks<Cursor> hvacMinutesLoader
        = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        final String heatSum = "MinutesHeatOccupied+MinutesHeatVacant";
        final String coolSum = "MinutesCoolOccupied+MinutesCoolVacant";
        final String fanSum = "MinutesFanOccupied+MinutesFanVacant";
        // Heat and cool are summed per day. Fan-only time is the day's fan minutes beyond heat and
        // cool, floored at zero after summing: fan 100, cool 40, heat 20 gives 40. Count(*) is the
        // number of records for that day.
        final String[] columns = new String[] { "ReportDate",
            "Sum(" + heatSum + ")",
            "Sum(" + coolSum + ")",
            "Max(0, " + "Sum(" + fanSum + " - " + " (" + coolSum + " + " + heatSum + ")" + "))",
            "Count(*)"}; // Records for the day, used for the total available minutes
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            final long startMillis = args.getLong("StartDateTime");
            final long endMillis = args.getLong("EndDateTime");
            // groupBy ReportDate collapses all zones for a day into one row, so rowCount equals
            // the number of days.
            final Loader<Cursor> loader = TableQuery.forTable(EntouchContract.DailyHvacMinutesTable.class)
                                                    .setProjection(columns)
                                                    .where("FacilityId = ?", facilityId)
                                                    .andWhere("ReportDate Between ? And ?",
                                                                  startMillis, endMillis)
                                                    .orderBy("ReportDate", true)
                                                    .setGroupBy("ReportDate")
                                                    .loader(FacilityEnergyUsageActivity.this);
            return loader;
        }

        @SuppressWarnings({ "MismatchedReadAndWriteOfArray", "Range" })
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            final int rowCount = data.getCount();
            final long[] xValues = new long[rowCount];
            // Rows are heat 0, cool 1, fan 2 and idle 3, matching the series names and colors
            // built in onCreate.
            final Integer[][] values = new Integer[4][rowCount];
            int rowIndex = 0;
            int countOfValues = 0;
            data.moveToPosition(-1);
            while (data.moveToNext())
            {
                xValues[rowIndex] = data.getLong(0);
                values[0][rowIndex] = data.getInt(1);
                values[1][rowIndex] = data.getInt(2);
                values[2][rowIndex] = data.getInt(3);
                // The highest record count on any day is used as the number of records for every
                // day.
                countOfValues = Math.max(countOfValues, data.getInt(4));
                ++rowIndex;
            }
            // Each record contributes a full day of minutes: 3 records give 3 * 24 * 60 = 4320.
            final int totalMinutes = countOfValues * 24 * 60;
            if (rowCount > 0)
            {
                for (int x = 0; x < rowCount; ++x)
                {
                    // Idle is whatever is left after heat, cool and fan: 4320 - (600 + 300 + 120)
                    // = 3300. A day with fewer records than the maximum still uses the larger
                    // total.
                    values[3][x] = totalMinutes - (values[0][x] + values[1][x] + values[2][x]);
                }
            }
            // Writes into the total HVAC slot, which is 2 when energy graphs come first and 0
            // otherwise.
            entries[hvacSeriesIndex].setTimestamps(xValues);
            entries[hvacSeriesIndex].setValues(values);
            ((HvacSeries)entries[hvacSeriesIndex]).computeMaxStackedTotal();
            refreshFragments();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {

        }
    };

    /**
     * Fills the per-zone graph at hvacSeriesIndex + 1 with one series per distinct MiWiMacAddress.
     */
    private LoaderManager.LoaderCallbacks<Cursor> zoneUsageLoader
        = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        // Each row's value is the larger of the fan minutes and the combined heat and cool
        // minutes, so a zone's bar reflects its longest recorded activity.
        final String[] columns = new String[] { "ReportDate",
                                                "MiWiMacAddress",
                                                "max(MinutesFanOccupied + MinutesFanVacant, " +
                                                "MinutesCoolOccupied + MinutesCoolVacant + " +
                                                "MinutesHeatOccupied + MinutesHeatVacant)",
                                                "ZoneName" };

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            final long startMillis = args.getLong("StartDateTime");
            final long endMillis = args.getLong("EndDateTime");
            // There is no grouping, so there is one row per zone per day. Ordering by ReportDate
            // keeps each day's rows together, which the day counting in onLoadFinished depends on.
            final Loader<Cursor> loader = TableQuery.forTable(EntouchContract.DailyHvacMinutesTable.class)
                                                    .setProjection(columns)
                                                    .where("FacilityId = ?", facilityId)
                                                    .andWhere("ReportDate Between ? And ?",
                                                                  startMillis, endMillis)
                                                    .orderBy("ReportDate", true)
                                                    .loader(FacilityEnergyUsageActivity.this);
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {

        }
        //noinspection MismatchedReadAndWriteOfArray
        @SuppressWarnings("Range")
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            // Count the number of zones and days
            Map<String, Integer> seriesIndexes = new HashMap<>();
            // The first pass over the cursor only discovers zones and days, because the value
            // array can't be sized until both counts are known.
            Map<String, String> zoneNames = new HashMap<>();
            long lastReportDate = 0;
            int zoneIndex = 0;
            int dayCount = 0;
            data.moveToPosition(-1);
            while (data.moveToNext())
            {
                String zoneMac = data.getString(1);
                // Zones get series indexes in the order they first appear, so the first zone seen
                // is series 0.
                if (!seriesIndexes.containsKey(zoneMac))
                {
                    seriesIndexes.put(zoneMac, zoneIndex);
                    ++zoneIndex;
                }
                // Only the first name seen for a MAC is kept.
                if (!zoneNames.containsKey(zoneMac))
                {
                    zoneNames.put(zoneMac, data.getString(3));
                }
                long date = data.getLong(0);
                // Counts a new day each time the date changes. This is only correct because rows
                // arrive sorted by ReportDate.
                if (date != lastReportDate)
                {
                    ++dayCount;
                    lastReportDate = date;
                }
            }

            // Create the value arrays for usage
            final Integer[][] values = new Integer[seriesIndexes.size()][dayCount];
            // Rewinds to before the first row so the second pass can read the same rows again.
            data.moveToPosition(-1);
            // Starts at -1 so the first date change moves it to column 0.
            int dateIndex = -1;
            long[] xValues = new long[dayCount];
            // Long.MIN_VALUE ensures the first row always starts a new day column.
            long lastDate = Long.MIN_VALUE;
            while (data.moveToNext())
            {
                long date = data.getLong(0);
                if (date != lastDate)
                {
                    ++dateIndex;
                    xValues[dateIndex] = date;
                    lastDate = date;
                }
                String zoneId = data.getString(1);
                // Zones with no row on a day leave that cell null. If a zone has two rows for the
                // same day, the later row overwrites the earlier one.
                values[seriesIndexes.get(zoneId)][dateIndex] = data.getInt(2);
            }

            // Generate the names for the legend;
            String[] legendNames = new String[seriesIndexes.size()];
            // Places each zone's name at its series index, so legend order matches the value rows.
            for (Map.Entry<String, Integer> entry : seriesIndexes.entrySet())
            {
                legendNames[entry.getValue()] = zoneNames.get(entry.getKey());
            }
            // The names are assigned here because onCreate built this entry with null names.
            entries[hvacSeriesIndex + 1].seriesNames = legendNames;
            entries[hvacSeriesIndex + 1].setTimestamps(xValues);
            entries[hvacSeriesIndex + 1].setValues(values);
            ((HvacSeries)entries[hvacSeriesIndex + 1]).computeMaxStackedTotal();
            // Redraws with the newly discovered zones and their per-day values.
            refreshFragments();
        }
    };

    @Override
    public TimeZone getTimeZone()
    {
        // Whatever time zone the intent supplied. It is null if the launch omitted that extra.
        return facilityTimeZone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_facility_graph_list);

        // Long.MIN_VALUE serves as the "absent" default, so a missing id fails immediately instead
        // of querying a meaningless facility.
        facilityId = getIntent().getLongExtra("FacilityId", Long.MIN_VALUE);
        if (facilityId == Long.MIN_VALUE)
            throw new IllegalArgumentException("No Facility Id provided");

        // Used both as the branch graph's series names and by appendBranchCostOverlay, indexed by
        // series position.
        facilityCategories = getIntent().getStringArrayExtra("FacilityCategories");

        energyMonitorOnly = getIntent().getBooleanExtra("EnergyMonitorOnly", false);
        energyMonitorCount = getIntent().getIntExtra("EnergyMonitorCount", 0);
        facilityTimeZone = (TimeZone) getIntent().getSerializableExtra("FacilityTimeZone");

        final String facilityName = getIntent().getStringExtra("FacilityName");
        // Without a name in the intent, the action bar title stays at its default.
        if (facilityName != null)
            getSupportActionBar().setTitle(facilityName);

        // Create the data sets for the graphs

        int seriesCount = energyMonitorCount > 0 ? 2 : 0;
        // Entry layout: monitors and HVAC gives 4 entries (energy 0–1, HVAC 2–3); no monitors
        // gives 2 HVAC entries at 0–1; monitor-only with monitors gives 2 energy entries. Zero
        // monitors with monitor-only gives no entries at all.
        if (!energyMonitorOnly)
            seriesCount +=2;

        // The HVAC pair always follows the energy pair when one exists, and the loaders and
        // tooltips rely on this offset.
        hvacSeriesIndex = energyMonitorCount > 0 ? 2 : 0;

        final GraphDataSet[] data = new GraphDataSet[seriesCount];
        final Resources resources = getResources();
        if (energyMonitorCount > 0)
        {
            final String totalTitle = resources.getString(R.string.facility_energy_activity_energy_usage);
            final String[] totalSeries = new String[]
                                         {
                                             resources.getString(R.string.facility_energy_activity_energy_usage_occupied_series),
                                             resources.getString(R.string.facility_energy_activity_energy_usage_vacant_series)
                                         };
            // Series 0 is occupied and series 1 is vacant, matching the order of the usage and
            // rate rows in energyUsageLoader.
            data[0] = new EnergySeries(totalTitle, energyTotalType, totalSeries,
                                                new int[]
                                                {
                                                    resources.getColor(R.color.facility_graph_occupied_color),
                                                    resources.getColor(R.color.facility_graph_vacant_color)
                                                });

            // One color per category column Cat1–Cat5, matching the five rows of rateEnergyValues.
            final int[] rateColors = {
                getResources().getColor(R.color.facility_graph_category_1_color),
                getResources().getColor(R.color.facility_graph_category_2_color),
                getResources().getColor(R.color.facility_graph_category_3_color),
                getResources().getColor(R.color.facility_graph_category_4_color),
                getResources().getColor(R.color.facility_graph_category_5_color)
            };

            final String branchTitle = resources.getString(R.string.facility_energy_activity_branch_usage);
            // Series names are the facility's category names. Their count is supplied by the
            // intent, while the loader always supplies five value rows.
            data[1] = new EnergySeries(branchTitle, energyBranchType, facilityCategories, rateColors);
        }
        if (!energyMonitorOnly) {
            final String hvacTitle = resources.getString(R.string.facility_energy_activity_total_hvac_minutes);
            final String[] hvacSeriesNames = new String[]
                {
                    resources.getString(R.string.facility_energy_activity_total_hvac_minutes_heat),
                    resources.getString(R.string.facility_energy_activity_total_hvac_minutes_cool),
                    resources.getString(R.string.facility_energy_activity_total_hvac_minutes_fan),
                    resources.getString(R.string.facility_energy_activity_total_hvac_minutes_idle)
                };
            // Heat, cool, fan and idle colors
            data[hvacSeriesIndex] = new HvacSeries(hvacTitle, hvacTotalType, hvacSeriesNames,
                                                               new int[]
                                                               {
                                                                   0xFFEF0000,
                                                                   0xFF67A2D5,
                                                                   0xFF000000,
                                                                   0xFF949494
                                                               });

            final String individualHvacTitle = resources.getString(R.string.facility_energy_activity_individual_hvac_minutes);
            // Names and colors are unknown until the zones are loaded, so zoneUsageLoader supplies
            // the names.
            data[hvacSeriesIndex + 1] = new HvacSeries(individualHvacTitle, hvacIndividualType,
                                                                   null, null);
        }

        // Entries are registered before a range is applied, so they exist when the range is set.
        setEntries(data);
        Date start;
        int daySpan;
        // Without a stored start date, the graphs default to the 28 days ending today, the same
        // range as the last-28-days menu item.
        if (getStartDate() == null)
        {
            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -28);
            start = calendar.getTime();
            daySpan = 28;
        }
        else
        {
            start = getStartDate();
            daySpan = getSpan();
        }
        // Applies the chosen start and span through the base class. onRangeChanged then reads them
        // back through getStartDate and getSpan.
        setRange(start, daySpan);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The base class's items are built first, and this activity's menu is inflated after them.
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.facility_energy_graph, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.facility_energy_graph_select_date:
                // Defaults to a 3-month picker range. A user role containing either of these flags
                // gets 24 months.
                int rangeInMonths = 3;
                if (Settings.User.getUserRole(this).containsAny(BitFlags.BIT_14, BitFlags.BIT_5))
                    rangeInMonths = 24;

                MonthYearPickerDialog.OnMonthYearSetListener selectedListener = new MonthYearPickerDialog.OnMonthYearSetListener()
                {
                    @Override
                    public void onMonthYearSet(int month, int year)
                    {
                        Calendar calendar = Calendar.getInstance();
                        // Month, year and day 1 are all set before any field is read, so a current
                        // day of 31 can't roll a 30-day month over into the next month.
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.DATE, 1);
                        // The span covers the whole selected month: a 30-day month gives 30.
                        int span = calendar.getActualMaximum(Calendar.DATE);
                        // Keeps the current time of day. onRangeChanged truncates the start to
                        // midnight anyway.
                        setRange(calendar.getTime(), span);
                    }
                };
                MonthYearPickerDialog monthPicker = new MonthYearPickerDialog(FacilityEnergyUsageActivity.this,
                                                            rangeInMonths,
                                                            getStartDate(),
                                                            selectedListener);
                monthPicker.show();
                return true;
            case R.id.facility_energy_graph_last_28_days:
                // Same default range as onCreate uses when no start date is stored.
                Calendar start = Calendar.getInstance();
                start.add(Calendar.DATE, -28);
                setRange(start.getTime(), 28);
                return true;
            default:
                // Items not handled here go to the base class.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRangeChanged()
    {
        // Truncates the start to local midnight using the device's default time zone.
        final Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(getStartDate());
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final Date start = calendar.getTime();
        // The end is start plus span days minus one millisecond, so the inclusive Between range
        // ends at 23:59:59.999 on the last day. A span of 28 covers 28 whole days.
        calendar.add(Calendar.DATE, getSpan());
        calendar.add(Calendar.MILLISECOND, -1);

        // Kick off the api requests and the various loaders
        Bundle bundle = new Bundle(2);
        // The loaders read these two keys from their onCreateLoader args.
        bundle.putLong("StartDateTime", start.getTime());
        bundle.putLong("EndDateTime", calendar.getTimeInMillis());
        if (energyMonitorCount > 0)
        {
            // The span is narrowed to a byte. The spans set in this activity (28 days or a month
            // length) fit in that range.
            DailyTotalEnergyRequest.Retrieve request = new DailyTotalEnergyRequest.Retrieve(
                facilityId, start);
            request.setSpan((byte) getSpan());
            // The remote request runs alongside the local loader rather than before it.
            new RequestTask<>(this)
                .execute(new iRequest[]{request});
            getSupportLoaderManager().restartLoader(43520,
                                          bundle,
                                          energyUsageLoader);
        }
        if(!energyMonitorOnly)
        {
            DailyHvacMinutesRequest.Retrieve request = new DailyHvacMinutesRequest.Retrieve(
                facilityId, start);
            new RequestTask<>(this)
                .execute(new iRequest[]{request});
            // Both HVAC loaders query the same table for the same range: one groups rows by day
            // for the total graph, the other keeps rows per zone for the individual graph.
            getSupportLoaderManager().restartLoader(43521,
                                          bundle,
                                          hvacMinutesLoader);
            getSupportLoaderManager().restartLoader(43522,
                                          bundle,
                                          zoneUsageLoader);
        }
    }
}
