/*
 * Graphs one zone's logged climate and energy data over the time span chosen by the base activity:
 * temperatures and set points, HVAC stage, energy management state, occupancy and overrides,
 * motion, humidity, extra sensor temperatures and branch power. loadTimeZone reads the zone's
 * identity and options from the launching intent, and onCreate relies on those fields to decide
 * which series exist and at which index of the entries array each one sits. onRangeChanged
 * restarts the loaders with the new start and end times. Each loader's onLoadFinished turns local
 * table rows into per-series arrays, stores them at the recorded indexes and redraws; when the
 * local table holds too few rows it also asks the server for logs. The nested series classes set
 * titles, colours, stepped drawing, axis ranges and value labels.
 */
package com.tortetra.EntouchMobile.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeriesFormatter;
import com.solvolor.library.common.Restful.Request.GmLogRequest;
import com.solvolor.library.common.Restful.Request.ZoneLogRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;
import com.tortetra.mobile.R;

import graph.GraphDataSet;
import model.DevicePlatform;
import model.HvacMode;
import model.HoldMode;
import model.TemperatureUnit;

import java.lang.reflect.Array;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Layout and list ids go to the base activity; the series to draw are built in onCreate and filled
 * by the loader callbacks below.
 */
public class ZoneGraphActivity extends PlotTimeSpanActivity {
    private boolean energyMonitorOnly;
    private boolean hasEnterpriseFeatures;
    private String zoneMac;
    private long zoneId;
    private DevicePlatform devicePlatform;
    private boolean showMotion;
    private int capabilities;
    private TemperatureUnit facilityTempScale;
    /**
     * Positions of optional series in the entries array. Each stays null when onCreate leaves that
     * series out, and the loaders fill a series only when its index is non-null.
     */
    private Integer hvacStatusIndex;
    private Integer energyStatusIndex;
    private Integer hvacOccupancyIndex;
    private Integer motionIndex;

    public ZoneGraphActivity() {
        // Passes the row layout used for each graph and the id of the list that holds the graph
        // rows.
        super(R.layout.row_graph_zone, R.id.fragment_zone_graph_list);
    }

    @Override
    protected void loadTimeZone() {
        super.loadTimeZone();
        // The zone MAC address keys the climate log query, and the platform decides which series
        // onCreate builds.
        zoneMac = getIntent().getStringExtra("ZoneMac");
        devicePlatform = (DevicePlatform) getIntent().getSerializableExtra("DevicePlatform");
        capabilities = getIntent().getIntExtra("Capabilities", 0);
        hasEnterpriseFeatures = getIntent().getBooleanExtra("HasEnterpriseFeatures", false);

        // The MAC address and the platform are required. If either is missing, setup stops with an
        // IllegalArgumentException before any series is built.
        if(zoneMac == null) {
            throw new IllegalArgumentException("You must provide the mac address");
        }
        if(devicePlatform == null) {
            throw new IllegalArgumentException("You must provide the Device Platform");
        }

        if(getIntent().getStringExtra("ZoneName") != null)
        {
            getSupportActionBar().setSubtitle(getIntent().getStringExtra("ZoneName"));
        }

        energyMonitorOnly = getIntent().getBooleanExtra("EnergyMonitorOnly", false);
        // Motion is graphed only for the EtPro platform, and never in energy-monitor-only mode.
        showMotion = !energyMonitorOnly && devicePlatform == DevicePlatform.EtPro;
        // Defaults to 0 when absent. The power log query matches this value against the eight
        // branch zone-id columns.
        zoneId = getIntent().getLongExtra("ZoneId", 0);
        // When climate rows exist, onLoadFinished reads this scale's code for every temperature,
        // so the extra must be present before data loads.
        facilityTempScale = (TemperatureUnit) getIntent().getSerializableExtra("FacilityTempScale");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_graph_list);
        // index 0 is the HVAC temperature series
        int i = 1;
        String[] temp;
        LinkedList<GraphDataSet> entries = new LinkedList<>();
        entries.add(new HvacTemperatureSeries());
        // In energy-monitor-only mode, only the HVAC temperature series at index 0 is built.
        if(!energyMonitorOnly) {
            entries.add(new HvacStatusSeries());
            // Each optional series takes the next free index, in the order it is added. For
            // example, a non-EtPro zone without energy features gets status 1, sensor temperature
            // 2, humidity 3 and occupancy 4. An EtPro zone with energy features gets status 1,
            // energy 2, sensor 3, motion 4 and occupancy 5.
            hvacStatusIndex = i++;
            // The energy status series needs enterprise features plus at least one of the two
            // capability bits 0x10000 or 0x20000.
            if(hasEnterpriseFeatures && ((capabilities & 0x10000) != 0
                    || (capabilities & 0x20000) != 0)) {
                entries.add(new EnergyStatusSeries());
                energyStatusIndex = i++;
            }
            // EtPro zones get one sensor slot and other platforms get two. The empty names are
            // placeholders: onLoadFinished replaces them with sensor names read from the log rows.
            temp = new String[(devicePlatform == DevicePlatform.EtPro ? 1 : 2)];
            int [] temp2 = new int[(devicePlatform == DevicePlatform.EtPro ? 1 : 2)];
            temp[0] = "";
            temp2[0] = 0xff188000;
            if (devicePlatform != DevicePlatform.EtPro) {
                temp[1] = "";
                temp2[1] = 0xfffea700;
            }
            entries.add(new TemperatureSeries("Sensor Temperature", temp, temp2));
            temperatureSensorIndex = i++;
            if (devicePlatform != DevicePlatform.EtPro) {
                entries.add(new HumiditySeries());
                humidityIndex = i++;
            }
            if(showMotion) {
                entries.add(new MotionSeries());
                motionIndex = i++;
            }
            entries.add(new OccupancySeries());
            hvacOccupancyIndex = i++;
        }
        // Hands the series to the base activity, which exposes them as the entries array that the
        // loaders index into.
        setEntries(entries.toArray(new GraphDataSet[entries.size()]));
    }

    @Override
    protected void appendLabelDetails(StringBuilder builder, XYPlot plot, Integer x, GraphDataSet series) {
        Class<? extends GraphDataSet> type = series.getClass();
        // isAssignableFrom is true when the series' runtime class is HumiditySeries or one of its
        // superclasses, so a HumiditySeries is detected.
        final boolean isHumidity = type.isAssignableFrom(HumiditySeries.class);
        int i;
        Number value;
        GraphDataSet.SeriesLegendItem valueTitle;
        // Energy values stored by onLoadFinished are 0, 1 or 2, and they index the states array
        // directly; for example, 2 prints "Active".
        if (type.isAssignableFrom(EnergyStatusSeries.class)) {
            String[] states = {"Inactive", "Opted Out", "Active"};
            for (i = 0; i < series.series.length; i++) {
                valueTitle = series.series[i];
                value = valueTitle.getY(x);
                // A null Y means there is no point for that series at this x, so no line is
                // written for it.
                if (value != null) {
                    builder.append(String.format(Locale.US, "%s: %s\n", valueTitle.getTitle(), states[value.intValue()]));
                }
            }
        }
        else if(type.isAssignableFrom(OccupancySeries.class)) {
            for (i = 0; i < series.series.length; i++) {
                valueTitle = series.series[i];
                value = valueTitle.getY(x);
                if (value != null) {
                    int valInt = value.intValue();
                    String str;

                    // Series 0 holds occupancy: onLoadFinished stores 2 for occupied and 0
                    // otherwise. The two override series hold 0 or 1.
                    if(i == 0) {
                        str = valInt == 0 ? "Vacant" : "Occupied";
                    } else {
                        str = valInt == 0 ? "None" : "Overridden";
                    }
                    builder.append(String.format(Locale.US, "%s: %s\n", valueTitle.getTitle(), str));
                }
            }
        }
        else {
            for (i = 0; i < series.series.length; i++) {
                valueTitle = series.series[i];
                value = valueTitle.getY(x);
                if (value != null) {
                    // Humidity series 3 holds dehumidify as 100 or 0, so it is shown as active or
                    // inactive rather than as a number. Other values use the plot's range-axis
                    // number format.
                    builder.append(isHumidity && i == 3
                            ? String.format(Locale.US, "Dehumidify: %s\n", value.byteValue() == 100 ? "active" : "inactive")
                            : String.format(Locale.US, "%s: %s\n", valueTitle.getTitle(), plot.getRangeValueFormat().format(value)));
                }
            }
        }
    }

    @Override
    protected void onRangeChanged() {
        // The range goes to the loaders as epoch milliseconds. Restarting a loader discards its
        // previous query, so the new span is queried fresh.
        Date[] dates = getDateRange();
        Bundle args = new Bundle(2);
        args.putLong("Start", dates[0].getTime());
        args.putLong("End", dates[1].getTime());
        getSupportLoaderManager().restartLoader(0, args, climateLoaderCallbacks);
        // Loader 0 reads the climate log. Loader 1 reads branch power and runs only when a power
        // series index has been set.
        if(zoneLogIndex != null) {
            getSupportLoaderManager().restartLoader(1, args, zoneLogLoaderCallbacks);
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> climateLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        private long startTime;
        private long endTime;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Kept on the callbacks object so that onLoadFinished can build the server request for
            // the same range.
            startTime = args.getLong("Start");
            endTime = args.getLong("End");
            // The order of these columns fixes the column constants below, so adding or moving a
            // column means renumbering those constants.
            String[] columns = {
                    "TimeStamp",
                    "coolSetPoint",
                    "heatSetPoint",
                    "showCoolSet",
                    "showHeatSet",
                    "outsideTemp",
                    "insideTemp",
                    "hvacStatus",
                    "hvacStage",
                    "overrideStatus",
                    "statusFlag",
                    "outsideHumidity",
                    "insideHumidity",
                    "sensor1Value",
                    "sensor2Value",
                    "sensor1Name",
                    "sensor2Name",
                    "sensor1Enabled",
                    "sensor2Enabled",
                    "HumidifySetPoint",
            };
            // Selects this zone's rows within the inclusive time range, in ascending time order.
            TableQuery tableQuery = (TableQuery) TableQuery.forTable(EntouchContract.ZoneLogTable.class)
                    .setProjection(columns)
                    .orderBy("TimeStamp", true)
                    .where("MiWiMacAddress = ?", zoneMac)
                    .andWhere("TimeStamp Between ? And ?", startTime, endTime);

            // In the week span, rows are grouped by TimeStamp / 1,800,000. HAVING keeps the
            // earliest row of each group, so integer timestamps 1,800,000 through 3,599,999 all
            // collapse to the row at the smallest of them.
            if(getSpan() == 7) {
                // one point per half hour for the week view
                String dateArguments = String.format(Locale.US, "(%s/%d)", "TimeStamp", 3600000/2);
                tableQuery.setHaving(String.format("%1$s = MIN(%1$s)", "TimeStamp"))
                        .setGroupBy(dateArguments);
            }

            return tableQuery.loader(ZoneGraphActivity.this);
        }

        // Cursor positions matching the projection order in onCreateLoader.
        final private int timeStampColumn = 0;
        final private int coolSetPointColumn = 1;
        final private int heatSetPointColumn = 2;
        final private int showCoolSetColumn = 3;
        final private int showHeatSetColumn = 4;
        final private int outsideTempColumn = 5;
        final private int insideTempColumn = 6;
        final private int hvacStatusColumn = 7;
        final private int hvacStageColumn = 8;
        final private int overrideStatusColumn = 9;
        final private int statusFlagColumn = 10;
        final private int outsideHumidityColumn = 11;
        final private int insideHumidityColumn = 12;
        final private int sensor1ValueColumn = 13;
        final private int sensor2ValueColumn = 14;
        final private int sensor1NameColumn = 15;
        final private int sensor2NameColumn = 16;
        final private int sensor1EnabledColumn = 17;
        final private int sensor2EnabledColumn = 18;
        final private int humidifySetPointColumn = 19;

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            final int count = cursor.getCount();
            // An empty cursor leaves the graphs with their previous values, but execution still
            // reaches the server fetch check below.
            if(count > 0) {
                short s;
                int originalSetting;
                int index = 0;
                final long [] time = new long[count];
                // Capability bit 0x8000 adds two humidity rows: the humidify set point and the
                // dehumidify state.
                final boolean isPlusPro = (capabilities & 0x8000) != 0;
                // Arrays are indexed [series][point]. The temperature rows are cool set, heat set,
                // outside and inside, in the order of the HvacTemperatureSeries names.
                final Number[][] temperature = new Number[4][count];
                final Number[][] humidity = new Number[isPlusPro ? 4 : 2][count];
                final Number[][] overrideStatus = new Number[3][count];
                Number[][] sensorTemp = new Number[2][count];
                String[] sensorNames = new String[2];
                final Number[][] hvacStatus = new Number[2][count];
                final Number[][] energyStatus = new Number[2][count];
                final Number[][] motionStatus = new Number[1][count];

                int sensor1Count = 0;
                int sensor2Count = 0;
                // Rewinds before the loop so iteration starts at the first row, wherever the
                // cursor was left.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    time[index] = cursor.getLong(timeStampColumn);

                    boolean showCool = cursor.getShort(showCoolSetColumn) == 1;
                    boolean showHeat = cursor.getShort(showHeatSetColumn) == 1;
                    short coolSetPoint = cursor.getShort(coolSetPointColumn);
                    short heatSetPoint = cursor.getShort(heatSetPointColumn);
                    short outsideTemp = cursor.getShort(outsideTempColumn);
                    short insideTemp = cursor.getShort(insideTempColumn);

                    // A null leaves a gap where the set point is not flagged for display. Scale
                    // code 1 converts Fahrenheit to Celsius and rounds; for example, 72 gives 40 *
                    // 5 / 9 = 22.2, stored as 22.
                    temperature[0][index] = showCool
                            ? facilityTempScale.code == 1
                            ? Math.round(((coolSetPoint - 32) * 5f / 9f))
                            : coolSetPoint
                            : null;

                    temperature[1][index] = showHeat
                            ? facilityTempScale.code == 1
                            ? Math.round(((heatSetPoint - 32) * 5f/9f))
                            : heatSetPoint
                            : null;

                    temperature[2][index] = facilityTempScale.code == 1
                            ? Math.round(((outsideTemp - 32) * 5f / 9f))
                            : outsideTemp;

                    temperature[3][index] = facilityTempScale.code == 1
                            ? Math.round(((insideTemp - 32) * 5f / 9f))
                            : insideTemp;

                    // Both stage rows start null. Idle sets both to 0. Heating stores the stage
                    // minus 2 in the heat row, and cooling or dehumidification store the stage
                    // plus 1 in the cool row, each only when the stage passes its check. Any other
                    // mode leaves a gap.
                    s = cursor.getShort(hvacStatusColumn);
                    originalSetting = cursor.getShort(hvacStageColumn);
                    hvacStatus[0][index] = null;
                    hvacStatus[1][index] = null;
                    if(s == HvacMode.Idle.code) {
                        hvacStatus[0][index] = hvacStatus[1][index] = 0;
                    }
                    else if(s == HvacMode.Heating.code) {
                        hvacStatus[0][index] = HvacMode.isHeatingStage((short) originalSetting)
                                ? originalSetting - 2 : null;
                    }
                    else if(s == HvacMode.Cooling.code
                            || s == HvacMode.Dehumidification.code) {
                        hvacStatus[1][index] = HvacMode.isCoolingStage((short) originalSetting)
                                ? originalSetting + 1 : null;
                    }

                    int statusFlags = cursor.getShort(statusFlagColumn);
                    int override = cursor.getShort(overrideStatusColumn);
                    statusFlags &= 7; // low bits: motion, occupancy and manual override
                    // For example, flags 0x06 with an override that is not a motion override give
                    // occupancy 2, manual override 1, motion override 0 and motion 0. Occupancy is
                    // stored as 2 to match OccupancySeries's "Occ" label.
                    overrideStatus[1][index] = (statusFlags & 4) != 0 && override != HoldMode.MotionOverride.code
                            ? 1 : 0;
                    overrideStatus[2][index] = (override == HoldMode.MotionOverride.code) ? 1 : 0;
                    overrideStatus[0][index] = ((statusFlags & 2) != 0) ? 2 : 0;
                    motionStatus[0][index] = ((statusFlags & 1) != 0) ? 1 : 0;

                    // high bits: peak energy and demand response states
                    statusFlags = cursor.getShort(statusFlagColumn) & 0xf0;
                    // Within each row, the first bit takes precedence. Peak energy is 2 for 0x40,
                    // otherwise 1 for 0x80, otherwise 0, so 0xC0 gives 2. DR uses 0x10 and 0x20
                    // the same way.
                    energyStatus[0][index] = ((statusFlags & 0x40) != 0) ? 2
                            : ((statusFlags & 0x80) != 0) ? 1 : 0;
                    energyStatus[1][index] = ((statusFlags & 0x10) != 0) ? 2
                            : ((statusFlags & 0x20) != 0) ? 1 : 0;

                    humidity[0][index] = cursor.getShort(outsideHumidityColumn);
                    humidity[1][index] = cursor.getShort(insideHumidityColumn);
                    if(isPlusPro) {
                        humidity[2][index] = cursor.getShort(humidifySetPointColumn);
                        // The HVAC status column is read again here. The value 100 matches the
                        // check in appendLabelDetails that prints dehumidify as active.
                        humidity[3][index] = cursor.getShort(hvacStatusColumn) == HvacMode.Dehumidification.code
                                ? 100 : 0;
                    }

                    // sensor 1
                    if(cursor.getShort(sensor1EnabledColumn) == 1) {
                        // The sensor value is cut to a byte. A value of -128 is skipped: the point
                        // stays null and is not counted toward that sensor.
                        Byte val = (byte) cursor.getShort(sensor1ValueColumn);
                        if(val != null && val != -128) {
                            sensorTemp[0][index] = facilityTempScale.code == 1
                                    ? Math.round(((val - 32) * 5f / 9f))
                                    : val;
                            ++sensor1Count;
                        }
                        // The name comes from the first enabled row that carries the sensor.
                        if (sensorNames[0] == null) {
                            sensorNames[0] = cursor.getString(sensor1NameColumn);
                        }
                    }
                    // sensor 2
                    if(cursor.getShort(sensor2EnabledColumn) == 1) {
                        Byte val = (byte) cursor.getShort(sensor2ValueColumn);
                        if(val != null && val != -128) {
                            sensorTemp[1][index] = facilityTempScale.code == 1
                                    ? Math.round(((val - 32) * 5f / 9f))
                                    : val;
                            ++sensor2Count;
                        }
                        if(sensorNames[1] == null) {
                            sensorNames[1] = cursor.getString(sensor2NameColumn);
                        }
                    }
                    ++index;
                }

                int length = entries.length;
                int currentIndex = 0;
                // Index 0 always holds the HVAC temperature series, so it is filled without a null
                // check.
                entries[currentIndex++].setValues(temperature);
                if(hvacStatusIndex != null) {
                    entries[hvacStatusIndex].setValues(hvacStatus);
                }
                if(energyStatusIndex != null) {
                    entries[energyStatusIndex].setValues(energyStatus);
                }
                if(hvacOccupancyIndex != null) {
                    entries[hvacOccupancyIndex].setValues(overrideStatus);
                }
                if(motionIndex != null) {
                    entries[motionIndex].setValues(motionStatus);
                }
                if(humidityIndex != null) {
                    entries[humidityIndex].setValues(humidity);
                }
                if(temperatureSensorIndex != null) {
                    // Trims the sensor series to the sensors that produced readings. With no
                    // readings, both arrays become empty; with both sensors, they stay as built.
                    // With one sensor, only its row and name are kept; for example, sensor1Count 0
                    // and sensor2Count 5 keep row 1.
                    if(sensor1Count == 0 && sensor2Count == 0) {
                        sensorTemp = (Number[][]) Array.newInstance(Number.class, 0, 0);
                        sensorNames = new String[0];
                    }
                    else if (sensor1Count != 0 && sensor2Count != 0) {/* All good */}
                    else {
                        sensorTemp = new Number[][]{sensorTemp[(sensor1Count != 0) ? 0 : 1]};
                        sensorNames = new String[]{sensorNames[(sensor1Count != 0) ? 0 : 1]};
                    }
                    entries[temperatureSensorIndex].setValues(sensorTemp);
                    // Replaces the empty placeholder names set in onCreate.
                    entries[temperatureSensorIndex].seriesNames = sensorNames;
                }
                // Every series except the power series shares the climate timestamps; the power
                // series gets its own timestamps from the power loader.
                for (int i = 0; i < length; i++) {
                    if(zoneLogIndex == null || i != zoneLogIndex) {
                        entries[i].setTimestamps(time);
                    }
                }
                refreshFragments();
            }
            // too few cached points: request the logs from the server
            if (count < (PlotTimeSpanActivity.getPointCount(getSpan() == 1))
                    * 0.9) {
                // A week span asks the server for a week starting at the range start; any other
                // span asks for a day.
                String selection = getSpan() == 7 ? "week" : "day";
                LinkedList<iRequest> fetchRequest = new LinkedList<>();
                fetchRequest.add(new ZoneLogRequest.Retrieve(zoneMac, new Date(startTime), selection));
                Date nextDate = new Date(endTime);
                // Compares year, month and day of the month, so only the same calendar date matches.
                Date now = new Date();
                if (now.getYear() == nextDate.getYear() && now.getMonth() == nextDate.getMonth() && now.getDate() == nextDate.getDate()) {
                    // An extra day request starting at the range end covers today's log when the
                    // range ends today.
                    fetchRequest.add(new ZoneLogRequest.Retrieve(zoneMac, nextDate, "day"));
                }
                executeRequests(fetchRequest.toArray(new ZoneLogRequest.Retrieve[fetchRequest.size()]));
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    private Integer temperatureSensorIndex;
    private Integer humidityIndex;
    private Integer zoneLogIndex;
    private LoaderManager.LoaderCallbacks<Cursor> zoneLogLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        private long startTime;
        private long endTime;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Position 0 is the time. Positions 1–8 are branch names, 9–16 are the zone ids of
            // those branches, and 17–24 are their power. onLoadFinished finds each name and power
            // column by an offset of 8 from the zone-id column.
            String[] columns = {
                    "DateTime",
                    "NameOfBranch1",
                    "NameOfBranch2",
                    "NameOfBranch3",
                    "NameOfBranch4",
                    "NameOfBranch5",
                    "NameOfBranch6",
                    "NameOfBranch7",
                    "NameOfBranch8",
                    "zoneId1",
                    "zoneId2",
                    "zoneId3",
                    "zoneId4",
                    "zoneId5",
                    "zoneId6",
                    "zoneId7",
                    "zoneId8",
                    "NormalizedPowerBranch1",
                    "NormalizedPowerBranch2",
                    "NormalizedPowerBranch3",
                    "NormalizedPowerBranch4",
                    "NormalizedPowerBranch5",
                    "NormalizedPowerBranch6",
                    "NormalizedPowerBranch7",
                    "NormalizedPowerBranch8"
            };
            startTime = args.getLong("Start");
            endTime = args.getLong("End");
            // The numbered parameter ?1 is reused in all eight comparisons, so zoneId is bound
            // once and matches whichever branch carries this zone. ?2 and ?3 bind the range.
            TableQuery queryBuilder = (TableQuery) TableQuery.forTable(EntouchContract.GmLogTable.class).
                    setProjection(columns)
                    .orderBy("DateTime", true)
                    .where(String.format(Locale.US,"%s = ?1 OR %s = ?1 OR %s = ?1 OR %s = ?1 OR %s = ?1 OR %s = ?1 OR %s = ?1 OR %s = ?1",
                            "zoneId1", "zoneId2", "zoneId3", "zoneId4", "zoneId5", "zoneId6", "zoneId7", "zoneId8"), zoneId)
                    .andWhere("DateTime Between ?2 And ?3", startTime, endTime);

            // Same half-hour thinning as the climate query, keyed on DateTime.
            if(getSpan() == 7) {
                // one point per half hour for the week view
                String dateArguments = String.format(Locale.US, "(%s/%d)", "DateTime", 3600000/2);
                queryBuilder.setHaving(String.format("%1$s = MIN(%1$s)", "DateTime"))
                        .setGroupBy(dateArguments);
            }

            return queryBuilder
                    .loader(ZoneGraphActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            final int count = cursor.getCount();
            if(count > 0) {
                final LinkedList<String> names = new LinkedList<>();
                int min = 0;
                if(cursor.moveToFirst()) // Count the branches assigned to this zone
                {
                    // The first row decides which branches belong to this zone, and so the number
                    // of power series. Each branch's name sits 8 columns before its zone id.
                    for(int i = 9; i <= 16; ++i) {
                        if (cursor.getInt(i) == zoneId) {
                            min++;
                            names.push(cursor.getString(i - 8));
                        }
                    }
                }
                final long [] time = new long[count];
                // One row per matched branch, with one column per cursor row.
                final Number[][] kileWatt = new Number[min][count];

                int i = 0;
                // A do-while is used because moveToFirst above already placed the cursor on the
                // first row, and count > 0 guarantees that row exists.
                do {
                    time[i] = cursor.getLong(0);

                    min = 0;
                    for(int j = 9; j <= 16; ++j) {
                        if (cursor.getInt(j) == zoneId) {
                            // Power sits 8 columns after the matching zone id. Branches are
                            // counted again on each row, so the values fill series rows 0, 1 and
                            // so on in branch order.
                            kileWatt[min][i] = cursor.getDouble(j + 8);
                            min++;
                        }
                    }
                    ++i;
                } while (cursor.moveToNext());

                entries[zoneLogIndex].setValues(kileWatt);
                entries[zoneLogIndex].setTimestamps(time);
                entries[zoneLogIndex].seriesNames = names.toArray(new String[names.size()]);
                refreshFragments();
            }
            // too few cached points: request the logs from the server
            if (count < (PlotTimeSpanActivity.getPointCount(getSpan() == 1))
                    * 0.9) {
                LinkedList<iRequest> fetchRequest = new LinkedList<>();
                // Searches the server for this zone's power log across the whole range.
                fetchRequest.add(new GmLogRequest.Search(zoneId, new Date(startTime), new Date(endTime)));
                executeRequests(fetchRequest.toArray(new ZoneLogRequest.Retrieve[fetchRequest.size()]));
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Adds a per-series flag choosing stepped lines, used by the status-type series whose values
     * jump between levels.
     */
    static class BaseZoneSeries extends GraphDataSet {
        protected BaseZoneSeries(String title,
                                 String[] seriesNames, int[] colorArray, boolean steppedLineValue) {
            super(title, seriesNames, colorArray);
            stepped = steppedLineValue;
        }
    }

    class TemperatureSeries extends BaseZoneSeries {
        protected TemperatureSeries(String title, String[] seriesNames, int[] colorArray) {
            super(title, seriesNames, colorArray, false);
        }

        @Override
        protected String formatValue(Number num) {
            // The value is truncated to an int before the degree sign is added, so 22.7 prints as
            // "22°".
            return String.format(Locale.US, "%d\u00b0", num.intValue());
        }
    }

    final class HvacTemperatureSeries extends TemperatureSeries {
        public HvacTemperatureSeries() {
            super("HVAC Temperature & Set Points",
                    new String[]{"Cool Set", "Heat Set", "Outside Temp", "Inside Temp"},
                    new int[]{0xFF260FFF, 0xFFF80000, 0xFFBB82FF, 0xFF000000});
        }
    }

    /**
     * Values 0–3 map to Off and Stages 1–3 on a fixed axis with a step of 1. Any other value gets
     * a null label.
     */
    final class HvacStatusSeries extends BaseZoneSeries {
        protected HvacStatusSeries() {
            super("HVAC Status", new String[]{"Heat Status", "Cool Status"}, new int[] {
                    0xfff80000,
                    0xff0000ff
            }, true);
            rangeLower = 0;
            rangeUpper = 3;
            rangeStep = 1;
        }

        @Override
        protected String formatValue(Number number) {
            switch (number.intValue()) {
                case 0:
                    return "Off";
                case 1:
                    return "Stage 1";
                case 2:
                    return "Stage 2";
                case 3:
                    return "Stage 3";
            }
            return null;
        }
    }

    /**
     * The axis is 0–2 with a step of 1, matching the values onLoadFinished stores: 2 for occupied,
     * 1 for an active override and 0 otherwise.
     */
    final class OccupancySeries extends BaseZoneSeries {
        public OccupancySeries() {
            super("HVAC Occupancy / Override Status", new String[]{"Occupancy", "Manual Ovr", "Motion Ovr"}, new int[]{
                    0xFF187000,
                    0xFFF80000,
                    0xFFFA7B00
            }, true);
            rangeLower = 0;
            rangeUpper = 2;
            rangeStep = 1;
        }

        @Override
        protected String formatValue(Number number) {
            switch (number.intValue()) {
                case 0:
                    return "V/S";
                case 1:
                    return "Ovr";
                case 2:
                    return "Occ";
            }

            return null;
        }
    }

    /**
     * The axis is 0–2 with a step of 1. Labels follow the 0, 1, 2 encoding that onLoadFinished
     * derives from the high status bits.
     */
    private final class EnergyStatusSeries extends BaseZoneSeries {
        public EnergyStatusSeries() {
            super("HVAC Energy Management Status",
                    new String[]{"Peak Energy", "DR"},
                    new int[]{0xff3e8f29, (int)0xff7f0000},
                    true);
            rangeStep = 1;
            rangeLower = 0;
            rangeUpper = 2;
        }

        @Override
        protected String formatValue(Number number) {
            switch (number.intValue()) {
                case 0:
                    return "Inac";
                case 1:
                    return "Opt-Out";
                case 2:
                    return "Actv";
            }
            return null;
        }
    }

    /**
     * The axis runs from 0 to 1 with a step of 1, because motion is stored as 0 or 1.
     */
    private final class MotionSeries extends BaseZoneSeries {
        private MotionSeries() {
            super("Motion Status", new String[]{"Motion"},
                    new int[]{(int)0xFFFA7B00}, true);
            rangeUpper = rangeStep = 1;
            rangeLower =  0;
        }

        @Override
        protected String formatValue(Number number) {
            return number.intValue() == 0 ? "No" : "Yes";
        }
    }

    /**
     * Only the first two rows are filled unless the zone has capability bit 0x8000, which adds the
     * set point and dehumidify rows.
     */
    private final class HumiditySeries extends BaseZoneSeries {
        public HumiditySeries() {
            super("Humidity",
                    new String[] {"Outside Humidity", "Humidity", "Humidity Set", "Dehumidify"},
                    new int[]{(int)0xffBC7FFF, 0xff000000, (int)0xff1900FF, (int)0xffD3B782}, false);
        }

        @Override
        protected String formatValue(Number number) {
            return String.format(Locale.US, "%d %%", number.intValue());
        }

        // the dehumidify series is drawn as a stepped line
        @Override
        public XYSeriesFormatter getFormatter(int i) {
            // The stepped flag is raised only while the base formatter is built for index 3, then
            // reset, so the other humidity lines stay smooth. This relies on the base getFormatter
            // reading stepped at that moment.
            if(i == 3)
                stepped = true;
            XYSeriesFormatter s = super.getFormatter(i);
            stepped = false;
            return s;
        }
    }
}
