/*
 * Shows a facility's sensor log as graph series over a chosen time window, built from local
 * tables, and asks the server for more data when the local data is sparse. A background loader
 * reads the window's categories, sensor entries and log rows, and returns one series for each
 * category that has entries. The callbacks then install those series, give digital series on/off
 * labels and refresh the fragments. If the shortest legend item holds under 90% of the expected
 * points, they also queue SensorLogRequest.Retrieve requests. The loader watches the log entry
 * table and reloads on every change notification for it, and each range change restarts the loader
 * with the new window.
 */
package com.tortetra.EntouchMobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;

import com.androidplot.xy.XYPlot;
import com.solvolor.library.common.Restful.Request.SensorLogRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import graph.GraphDataSet;
import app.util.CursorUtils;
import model.TemperatureUnit;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SensorLogGraphActivity extends PlotTimeSpanActivity {

    /**
     * Callbacks for loader 0. onCreateLoader records the window it asked for, so onLoadFinished
     * can request exactly that window from the server after the local data arrives.
     */
    private LoaderManager.LoaderCallbacks<List<SensorSeries>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<SensorSeries>>() {

        // These hold the window of the most recently created loader; onCreateLoader sets them and
        // onLoadFinished reads them later.
        private Date startDate;
        private Date endDate;

        @Override
        public void onLoadFinished(Loader<List<SensorSeries>> loader, List<SensorSeries> data) {
            // Holds the smallest legend item size seen. It starts at Integer.MAX_VALUE so the
            // first item lowers it, and it keeps that value when data has no series or no items,
            // which the fetch check below treats as nothing loaded.
            int highestSize = Integer.MAX_VALUE;
            for (final SensorSeries series : data) {
                //We will inspect the top level series and determine if any of them are digital
                //Those will have special formatting applied

                GraphDataSet temperatureDataSet = series;
                //Default for entries which do not have user-defined labels
                final String defaultOffMessage = getString(R.string.sensor_log_grap_inactive_default);
                final String defaultOnMessage = getString(R.string.sensor_log_grap_active_default);
                // Every item counts toward the minimum, whether it is digital or not.
                for (final GraphDataSet.SeriesLegendItem entry : temperatureDataSet.series) {
                    //Track the size of the smallest series
                    highestSize = Math.min(highestSize, entry.size());
                    if (((SensorSeries.SensorEntry)entry).digital) {
                        // The format replaces the whole buffer with the label text: 0 shows the
                        // inactive label and any other value shows the active label. When a series
                        // has several digital entries, the last one's labels win because each pass
                        // overwrites rangeValueFormat.
                        temperatureDataSet.rangeValueFormat = new Format() {
                            @Override
                            public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
                                // The value is truncated with intValue, so 0.4 also counts as 0
                                // and shows the inactive label.
                                if (((Number)object).intValue() == 0) {
                                    String inactive = ((SensorSeries.SensorEntry)entry).inactiveLabel;
                                    buffer.replace(0, buffer.length(), inactive == null ? defaultOffMessage : inactive);
                                } else {
                                    String active = ((SensorSeries.SensorEntry)entry).activeLabel;
                                    buffer.replace(0, buffer.length(), active == null ? defaultOnMessage : active);
                                }
                                return buffer;
                            }

                            @Override
                            public Object parseObject(String string, ParsePosition position) {
                                // Parsing is not supported; under the Format contract a null
                                // return signals that nothing was parsed.
                                return null;
                            }
                        };
                    }
                }
            }
            // The new series replace the activity's entries before the fragments refresh, so the
            // refresh draws the newly loaded data.
            SensorLogGraphActivity.this.entries = data.toArray(new GraphDataSet[data.size()]);
            SensorLogGraphActivity.this.refreshFragments();

            //If there are no entries or the smallest series is below 90% of the expected amount then we will fetch a new one
            if (highestSize == Integer.MAX_VALUE || highestSize < 0.9 * getPointCount(getSpan() == 1)) {

                // Worked example: if getPointCount returns 100 for this span, a smallest series of
                // 89 points is under the threshold of 90 and triggers the fetch, while 90 points
                // does not. getPointCount is told whether the span is 1.
                List<iRequest> requests = new LinkedList<iRequest>();
                // Asks the server for the same window that the loader just read locally.
                requests.add(new SensorLogRequest.Retrieve(facilityId, this.startDate, this.endDate));

                // The extra request runs from endDate to the same clock time one day later; for
                // example, an endDate at noon gives a range up to noon on the next day.
                if (isShowingLastSpan()) {
                    //If we are loading the last span then we must specifically include anything beyond the end date
                    Calendar calendar = Calendar.getInstance(Locale.US);
                    calendar.setTime(this.endDate);
                    calendar.add(Calendar.DAY_OF_MONTH, 1); //Jump ahead one day
                    requests.add(new SensorLogRequest.Retrieve(facilityId, this.endDate, calendar.getTime()));
                }

                // The list is typed as iRequest but holds only Retrieve objects, so copying it
                // into a Retrieve array cannot fail on element type.
                SensorLogGraphActivity.this.executeRequests(requests.toArray(new SensorLogRequest.Retrieve[requests.size()]));
            }
        }

        @Override
        public void onLoaderReset(Loader<List<SensorSeries>> loader) {
        }

        @Override
        public Loader<List<SensorSeries>> onCreateLoader(int id, Bundle args) {
            // Index 0 is taken as the start of the window and index 1 as its end.
            Date[] dates = getDateRange();
            this.startDate = dates[0];
            this.endDate = dates[1];
            // The loader keeps the dates and span it was built with, so a new window needs a new
            // loader, which onRangeChanged gets through restartLoader.
            return new SensorLogLoader(SensorLogGraphActivity.this, facilityId, this.startDate, this.endDate, getSpan());
        }
    };

    /**
     * Read from the FacilityId intent extra in loadTimeZone; both the loader's queries and the
     * server requests use it.
     */
    private long facilityId;

    public SensorLogGraphActivity() {
        super(R.layout.row_graph_sensor_log, R.id.fragment_sensor_log_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_log_list);
    }

    @Override
    protected void onRangeChanged() {
        // restartLoader replaces the loader with id 0, so the new window and span are queried.
        getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    protected void appendLabelDetails(StringBuilder builder, XYPlot plot, Integer index, GraphDataSet series) {
        // Adds one line for each legend item that has a y value at the given index, formatted with
        // the plot's range format.
        for (GraphDataSet.SeriesLegendItem legendItem : series.series) {
            Number value = legendItem.getY(index);
            // Times with no reading for this item hold null, from the loader's padding, and are
            // left out of the label.
            if (value != null) {
                builder.append(String.format(Locale.US, "%s: %s\n", legendItem.getTitle(),
                        plot.getRangeValueFormat().format(value)));
            }
        }
    }

    @Override
    protected void loadTimeZone() {
        super.loadTimeZone();

        //Make sure we have the facility Id
        this.facilityId = getIntent().getLongExtra("FacilityId", Long.MIN_VALUE);
        // Long.MIN_VALUE is the default when the extra is absent, so it marks a missing id; an id
        // that really equals it would be rejected too.
        if (this.facilityId == Long.MIN_VALUE) {
            throw new IllegalArgumentException("You must supply a Facility id");
        }
    }

    /**
     * Builds the series off the main thread and keeps the last result, so a restarted loader can
     * hand it back at once. onStartLoading begins loading, onStopLoading stops it, and onReset
     * drops both the cache and the observer.
     */
    static class SensorLogLoader extends AsyncTaskLoader<List<SensorSeries>> {
        private int timeRange;
        /**
         * Holds the last result; null means nothing has been loaded yet, which forces a load on
         * start.
         */
        private List<SensorSeries> cachedSeries;
        protected ContentObserver contentObserver;
        private long facilityId;
        private Date startDate;
        private Date endDate;

        public SensorLogLoader(Context context, long facilityId, Date startDate, Date endDate, int timeRange) {
            super(context);
            this.facilityId = facilityId;
            this.startDate = startDate;
            this.endDate = endDate;
            this.timeRange = timeRange;

            // Because the handler uses the main looper, change callbacks run on the main thread,
            // and forceLoad is called from there.
            this.contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    SensorLogLoader.this.forceLoad();
                }

                // The base version of this overload calls onChange(boolean), so a change reported
                // with a URI also forces a reload.
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                }
            };
        }

        @Override
        public void deliverResult(List<SensorSeries> data) {
            // A result that arrives after the loader was abandoned is dropped and is not cached.
            if (isAbandoned()) {
                return;
            }

            // The result is cached even while the loader is stopped, so onStartLoading can deliver
            // it later without reloading.
            this.cachedSeries = data;

            if (isStarted()) {
                super.deliverResult(this.cachedSeries);
            }
        }

        /**
         * Works in three queries: the categories, then their sensor entries, then the log rows in
         * the window, which are laid out on one shared time axis. It returns one SensorSeries for
         * each category that has entries, and an empty list when none do.
         */
        @SuppressLint("UseSparseArrays")
        @Override
        public List<SensorSeries> loadInBackground() {

            //In millis
            Long startDate = this.startDate.getTime();
            //we will take the smallest of the endDate or current time
            Long endDate = Math.min(this.endDate.getTime(), new Date().getTime());

            //Category index -> series map
            Map<Integer, SensorSeries> categories = new HashMap<Integer, SensorSeries>();

            Cursor categoryCursor = null;
            try {
                // Categories with index -1 are left out; a repeated CategoryIndex replaces the
                // earlier series in the map.
                categoryCursor = TableQuery.forTable(EntouchContract.SensorLogTable.class)
                        .setProjection("CategoryName", "CategoryIndex")
                        .where("FacilityId = ?", this.facilityId)
                        .andWhere("CategoryIndex != -1")
                        .orderBy("CategoryIndex", true)
                        .query(getContext());
                while (categoryCursor.moveToNext()) {
                    // Every series is created with TemperatureUnit.F.
                    SensorSeries sensorSeries = new SensorSeries(categoryCursor.getString(0), TemperatureUnit.F);
                    sensorSeries.categoryIndex = categoryCursor.getInt(1);
                    categories.put(sensorSeries.categoryIndex, sensorSeries);
                }
            } finally {
                CursorUtils.closeQuietly(categoryCursor);
            }

            Cursor sensorLogSensorCursor = null;
            try {
                sensorLogSensorCursor = TableQuery.forTable(EntouchContract.SensorEntryTable.class)
                        .where("fk_FacilityId = ?", this.facilityId)
                        .andWhere("fk_CategoryIndex != -1")
                        .setProjection("fk_CategoryIndex", "_id", "InActiveLabel", "ActiveLabel", "IsDigital", "SensorName")
                        .orderBy("fk_CategoryIndex", true)
                        .query(getContext());
                while (sensorLogSensorCursor.moveToNext()) {
                    // Rows come grouped by category index, and each row adds one entry to that
                    // category's series in row order.
                    int categoryIndex = sensorLogSensorCursor.getInt(0);

                    //This might be null or empty, such entries are skipped
                    String categoryName = sensorLogSensorCursor.getString(5);
                    if (CursorUtils.isEmpty(categoryName)) {
                        continue;
                    }

                    SensorSeries series = categories.get(categoryIndex);
                    SensorSeries.SensorEntry entry = series.addEntry();
                    entry.entryId = sensorLogSensorCursor.getInt(1);
                    entry.inactiveLabel = sensorLogSensorCursor.getString(2);
                    entry.activeLabel = sensorLogSensorCursor.getString(3);
                    // IsDigital is stored as a number; only 1 marks the entry digital, and any
                    // other value leaves it analog.
                    entry.digital = (sensorLogSensorCursor.getShort(4) == 1);
                    // entry.seriesIndex is the slot addEntry just grew seriesNames by, so the name and
                    // the legend item share an index.
                    series.seriesNames[entry.seriesIndex] = categoryName;
                }
            } finally {
                CursorUtils.closeQuietly(sensorLogSensorCursor);
            }

            //Remove any categories which do not have any entries
            for (Integer categoryId : categories.keySet().toArray(new Integer[categories.size()])) {
                // The keys are copied to an array first, so removing from the map inside the loop
                // does not throw ConcurrentModificationException.
                if (categories.get(categoryId).series.length == 0) {
                    categories.remove(categoryId);
                }
            }
            // This is a live view of the map's values, taken after the removals, so it holds only
            // the remaining series.
            Collection<SensorSeries> sensorSeries = categories.values();

            // The IN clause below needs at least one entry id, so with no categories left the
            // value query is skipped and an empty list is returned.
            if (!categories.isEmpty()) {
                //This is an entry id -> values map
                Map<Integer, List<Number>> indexedEntries = new HashMap<Integer, List<Number>>();
                // Each entry gets its own value list, keyed by its database id.
                for (SensorSeries series : categories.values()) {
                    for (GraphDataSet.SeriesLegendItem entry : series.series) {
                        indexedEntries.put(((SensorSeries.SensorEntry)entry).entryId, new LinkedList<Number>());
                    }
                }

                Cursor sensorValuesCursor = null;

                try {
                    //One placeholder per entry id
                    StringBuilder whereClause = new StringBuilder("fk_EntryId In (");
                    // Appends size minus one placeholders, and the closing append adds the last
                    // one; for example, three ids give fk_EntryId In (?,?,?), which matches the
                    // key array passed as arguments.
                    for (int index = 0; index < indexedEntries.size() - 1; index++) {
                        whereClause.append("?,");
                    }
                    whereClause.append("?)");
                    // Rows are ordered by LogDate first, so rows with the same timestamp arrive
                    // together; the distinct-time scan below depends on that. The start and end
                    // bounds are in milliseconds.
                    TableQuery query = TableQuery.forTable(EntouchContract.SensorLogEntryTable.class)
                            .setProjection("LogDate", "fk_EntryId", "IsConnected", "Value")
                            .where("LogDate between ? And ?", startDate, endDate)
                            .andWhere(whereClause.toString(), indexedEntries.keySet().toArray(new Integer[indexedEntries.keySet().size()]))
                            .orderByEach(new String[]{"LogDate", "fk_EntryId"}, new boolean[]{true, false});

                    // When timeRange is 7, rows are grouped by entry and by LogDate divided by 30
                    // × 60 × 1000 = 1,800,000 ms, and the HAVING clause keeps each group's
                    // earliest LogDate, which thins the data to about one point per entry per half
                    // hour.
                    if (this.timeRange == 7) {
                        query.setHaving("LogDate = MIN(LogDate)")
                                //30 minutes in millis
                                .setGroupBy(String.format(Locale.US, "fk_EntryId, (%s/" + (30 * 60 * 1000) + ")", "LogDate"));
                    }

                    sensorValuesCursor = query.query(getContext());

                    //Collect the distinct timestamps in query order
                    List<Long> distinctTimes = new LinkedList<Long>();
                    // Because times arrive in order, comparing each row with the previous row's
                    // time is enough to detect every new distinct time.
                    long previousDate = 0;
                    //We fill the series data
                    while (sensorValuesCursor.moveToNext()) {
                        Long logDate = sensorValuesCursor.getLong(0);

                        if (logDate != previousDate) {
                            distinctTimes.add(logDate);
                            previousDate = logDate;
                        }

                        // Each row's Value goes to its entry's list at the index of its distinct
                        // time. Times with no row for an entry are filled with null.
                        List<Number> entryValues = indexedEntries.get(sensorValuesCursor.getInt(1));
                        // Pads the entry's list with nulls up to the current time's slot, so the
                        // value lands at index distinctTimes.size() - 1. For example, times t0, t1
                        // and t2 with rows for an entry only at t0 and t2 give [v0, null, v2].
                        while (entryValues.size() < distinctTimes.size() - 1) {
                            entryValues.add(null);
                        }
                        entryValues.add(sensorValuesCursor.getInt(3));
                    }
                    //Copy the distinct times into an array
                    long[] sortedTimes = new long[distinctTimes.size()];
                    int index = 0;
                    for (Long distinctTime : distinctTimes) {
                        sortedTimes[index] = distinctTime;
                        index++;
                    }
                    //Assign these times as the x-values
                    for (SensorSeries series : sensorSeries) {
                        //We must assign the domain values first
                        series.setTimestamps(sortedTimes);
                        // Holds one row per legend item, indexed by seriesIndex, and each row is
                        // as long as sortedTimes.
                        Number[][] values = new Number[series.series.length][];
                        boolean isDigital = false;
                        //Each series has an array of y-values. They must match the index of the x-values
                        for (int currentIndex = 0; currentIndex < series.series.length; currentIndex++) {
                            GraphDataSet.SeriesLegendItem legendItem = series.series[currentIndex];

                            SensorSeries.SensorEntry entry = (SensorSeries.SensorEntry)legendItem;
                            isDigital = (isDigital || entry.digital);
                            List<Number> entryValueList = indexedEntries.get(entry.entryId);
                            // Trailing nulls cover the times after this entry's last row, so every
                            // row matches sortedTimes in length.
                            while (entryValueList.size() < sortedTimes.length) {
                                entryValueList.add(null);
                            }
                            //Set up the values for this legend item
                            values[legendItem.seriesIndex] = entryValueList.toArray(new Number[entryValueList.size()]);
                            //Keep track of max and min values
                            for (Number value : entryValueList) {
                                // Null gaps are skipped so they do not affect the range.
                                if (value == null) {
                                    continue;
                                }
                                series.maxValue = Math.max(series.maxValue, value.intValue());
                                series.minValue = Math.min(series.minValue, value.intValue());
                            }

                        }
                        // A digital series gets a fixed range of 0 to 1 with step 1, whatever
                        // values it holds.
                        if (isDigital) {
                            //If any of the entries in a series is digital then we want the digital configuration applied
                            series.rangeLower = 0;
                            series.rangeUpper = 1;
                            series.rangeStep = 1;
                        }
                        //Now we have the appropriately ordered values
                        series.setValues(values);
                    }
                } finally {
                    CursorUtils.closeQuietly(sensorValuesCursor);
                }
            }
            // The list is returned in the HashMap's iteration order, which HashMap does not tie to
            // category index.
            return new LinkedList<SensorSeries>(categories.values());
        }

        @Override
        protected void onReset() {
            // The observer is unregistered first, so a late change notification no longer forces a
            // load on a reset loader.
            getContext().getContentResolver().unregisterContentObserver(this.contentObserver);
            super.onReset();
            // This also cancels any load still in progress.
            onStopLoading();
            this.cachedSeries = null;
        }

        /**
         * Registers the observer on each start. Because notifyForDescendants is false, only
         * notifications for the table's exact URI trigger a reload.
         */
        @Override
        protected void onStartLoading() {
            //Observe the whole sensor log entry table
            getContext().getContentResolver().registerContentObserver(EntouchContract.SensorLogEntryTable.CONTENT_URI, false, this.contentObserver);
            super.onStartLoading();
            // A cached result is handed back at once; a reload still follows if the table changed
            // while the loader was stopped or if nothing is cached.
            if (this.cachedSeries != null) {
                deliverResult(this.cachedSeries);
            }
            if (takeContentChanged() || this.cachedSeries == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            super.onStopLoading();
            // With cancelLoad, a running background load is not delivered through deliverResult.
            cancelLoad();
        }
    }

    /**
     * One graph series per category, holding one legend item per sensor entry plus the value range
     * seen while loading.
     */
    static class SensorSeries extends GraphDataSet {
        final private TemperatureUnit units;
        public int categoryIndex;
        /**
         * These start at opposite extremes so that any real reading raises maxValue and lowers
         * minValue; a series with no readings keeps both at these extremes.
         */
        public int maxValue = Integer.MIN_VALUE;
        public int minValue = Integer.MAX_VALUE;

        protected SensorSeries(String title, TemperatureUnit units) {
            super(title, null);
            this.units = units;
            // Starting with an empty array lets addEntry and the loader's length check work before
            // any entry exists.
            this.series = new SeriesLegendItem[0];
        }

        @Override
        protected String formatValue(Number value) {
            // Drops any fraction and adds a degree sign, so 72.8 becomes 72°; the unit letter is
            // not shown.
            return String.format(Locale.US, "%d\u00b0", value.intValue());
        }

        @Override
        protected GraphDataSet.SeriesLegendItem createLegendItem(int index) {
            // Legend items that the base class creates are SensorEntry objects too, so the casts
            // to SensorEntry elsewhere hold for them.
            return new SensorSeries.SensorEntry(index);
        }

        /**
         * Each call copies both arrays and grows them by one, so adding n entries costs O(n²). The
         * new entry's index equals the old length, and its seriesNames slot stays null until the
         * caller fills it.
         */
        public SensorEntry addEntry() {
            List<SeriesLegendItem> entryList = new LinkedList<SeriesLegendItem>();
            if (this.series != null) {
                entryList.addAll(Arrays.asList(this.series));
            }

            // A null seriesNames is replaced by an empty array, so the copy below always has an
            // array to read.
            if (this.seriesNames == null) {
                this.seriesNames = new String[0];
            }

            String[] entryNames = new String[this.seriesNames.length + 1];
            for (int index = 0; index < this.seriesNames.length; index++) {
                entryNames[index] = this.seriesNames[index];
            }
            this.seriesNames = entryNames;

            SensorEntry entry = new SensorEntry(entryList.size());
            entryList.add(entry);
            this.series = entryList.toArray(new SeriesLegendItem[entryList.size()]);
            return entry;
        }

        /**
         * An inner class, so each entry is tied to its SensorSeries; loadInBackground fills the
         * fields after addEntry returns.
         */
        class SensorEntry extends SeriesLegendItem {
            public boolean digital;
            public String activeLabel;
            public String inactiveLabel;
            public int entryId;

            public SensorEntry(int index) {
                super(index);
            }
        }

    }

}
