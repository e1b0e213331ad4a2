package graph;

import android.graphics.Color;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.StepFormatter;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYSeriesFormatter;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * One graph: a title, the x values (timestamps) shared by all its series, one row of y values
 * per series, the series' names and colors, and optional range bounds and step. Each series is
 * drawn and listed in the legend through a SeriesLegendItem. Subclasses format values and may
 * supply their own formatter or legend item type.
 */
public class GraphDataSet {
    public String title;
    public String[] seriesNames;
    public int[] colors;
    /**
     * One legend item per row of values; rebuilt by setValues when the row count changes.
     */
    public SeriesLegendItem[] series;
    public Number[][] values = new Number[0][];
    public long[] domainValues = new long[0];
    /**
     * Explicit range bounds and step; null lets the graph fit the range to the values.
     */
    public Integer rangeUpper;
    public Integer rangeLower;
    public Integer rangeStep;
    /**
     * Range labels; by default they come from formatValue.
     */
    public Format rangeValueFormat = new Format() {
        @Override
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            return buffer.append(formatValue((Number) object));
        }

        @Override
        public Object parseObject(String string, ParsePosition position) {
            return null;
        }
    };
    /**
     * Series are drawn as stepped lines instead of straight ones.
     */
    public boolean stepped;
    public boolean fixedRange;

    public GraphDataSet(String title, String[] seriesNames) {
        this(title, seriesNames, null);
    }

    public GraphDataSet(String title, String[] seriesNames, int[] colors) {
        this.title = title;
        this.seriesNames = seriesNames;
        this.colors = colors;
        this.series = new SeriesLegendItem[seriesNames != null ? seriesNames.length : 0];
        for (int i = 0; i < series.length; i++) {
            series[i] = createLegendItem(i);
        }
    }

    public void setValues(Number[][] values) {
        this.values = values;
        if (values.length != series.length) {
            SeriesLegendItem[] items = new SeriesLegendItem[values.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = i < series.length ? series[i] : createLegendItem(i);
            }
            series = items;
        }
    }

    public void setTimestamps(long[] timestamps) {
        this.domainValues = timestamps;
    }

    /**
     * Series without a given color (e.g. those named only once the data is loaded) get hues spread
     * evenly over the series, so they stay apart in the graph and its legend.
     */
    public int getColor(int seriesIndex) {
        if (colors != null && seriesIndex < colors.length)
            return colors[seriesIndex];
        return Color.HSVToColor(new float[] {360f * seriesIndex / Math.max(series.length, 1), 0.8f, 0.8f});
    }

    public XYSeriesFormatter getFormatter(int seriesIndex) {
        int color = getColor(seriesIndex);
        if (stepped) {
            StepFormatter formatter = new StepFormatter(color, null);
            formatter.setVertexPaint(null);
            return formatter;
        }
        return new LineAndPointFormatter(color, null, null, null);
    }

    protected String formatValue(Number value) {
        return String.valueOf(value);
    }

    protected SeriesLegendItem createLegendItem(int seriesIndex) {
        return new SeriesLegendItem(seriesIndex);
    }

    /**
     * One series of the data set: its y values are values[seriesIndex] over domainValues. A hidden
     * item has no points.
     */
    public class SeriesLegendItem implements XYSeries {
        public final int seriesIndex;
        public boolean visible = true;

        public SeriesLegendItem(int seriesIndex) {
            this.seriesIndex = seriesIndex;
        }

        public GraphDataSet getFormatter() {
            return GraphDataSet.this;
        }

        @Override
        public String getTitle() {
            return seriesNames != null && seriesIndex < seriesNames.length ? seriesNames[seriesIndex] : null;
        }

        @Override
        public int size() {
            if (!visible || seriesIndex >= values.length || values[seriesIndex] == null)
                return 0;
            return Math.min(values[seriesIndex].length, domainValues.length);
        }

        @Override
        public Number getX(int index) {
            return domainValues[index];
        }

        /**
         * Null where the series has no value at that index.
         */
        @Override
        public Number getY(int index) {
            if (seriesIndex >= values.length || values[seriesIndex] == null || index >= values[seriesIndex].length)
                return null;
            return values[seriesIndex][index];
        }
    }
}
