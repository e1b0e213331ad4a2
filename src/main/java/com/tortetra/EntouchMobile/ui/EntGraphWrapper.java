package com.tortetra.EntouchMobile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.PositionMetrics;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.TextOrientationType;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.ui.widget.TextLabelWidget;
import com.androidplot.ui.widget.Widget;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYLegendWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYSeriesFormatter;
import com.androidplot.xy.XYStepMode;

import com.tortetra.mobile.R;

import graph.GraphDataSet;

import java.util.Locale;
import java.util.Set;

/**
 * A chart wrapper class.
 */
public class EntGraphWrapper extends XYPlot {
    /**
     * Whether or not to hide the legend.
     */
    private boolean hideLegend;
    /**
     * The line width to use.
     */
    private int lineWidth;
    /**
     * The bar width to use.
     */
    private int barWidth;
    /**
     * The label to display when data is missing.
     */
    private TextLabelWidget noDataLabel;

    /**
     * Constructs a new instance.
     *
     * @param ctx The Context to use.
     * @param attrs The AttributeSet to use.
     */
    public EntGraphWrapper(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    /**
     * Constructs a new instance.
     *
     * @param ctx The Context to use.
     * @param attrs The AttributeSet to use.
     * @param defStyle The style id to use.
     */
    public EntGraphWrapper(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);

        // Attribute values are read by position in R.styleable.EntGraphWrapper, so the numeric
        // indices below must follow that array's order.
        TypedArray arr = ctx.obtainStyledAttributes(attrs, R.styleable.EntGraphWrapper, defStyle, 0);

        try {
            int bkg_color = arr.getColor(0, Color.WHITE);
            int border_color = arr.getColor(1, Color.BLACK);

            getBackgroundPaint().setColor(bkg_color);
            getBorderPaint().setColor(border_color);

            Paint title_paint = getTitleWidget().getLabelPaint();
            int title_color = arr.getColor(14, Color.BLACK);
            // The fallback sizes are raw pixels, not dp.
            int title_size = arr.getDimensionPixelSize(15, 11);

            title_paint.setColor(title_color);
            title_paint.setTextSize(title_size);

            XYLegendWidget legend = getLegendWidget();

            legend.setWidth(0.0f, SizeLayoutType.FILL);
            legend.setPositionMetrics(new PositionMetrics(0, XLayoutStyle.ABSOLUTE_FROM_LEFT, 0, YLayoutStyle.ABSOLUTE_FROM_BOTTOM, AnchorPosition.LEFT_BOTTOM));
            legend.setPadding(5.0f, 0.0f, 5.0f, 0.0f);

            Paint legend_paint = legend.getTextPaint();
            int legend_color = arr.getColor(4, Color.BLACK);
            int legend_size = arr.getDimensionPixelSize(5, 9);

            legend_paint.setColor(legend_color);
            legend_paint.setTextSize(legend_size);

            int plot_pad_bottom = arr.getDimensionPixelSize(10, 0);
            int plot_pad_top = arr.getDimensionPixelSize(13, 0);
            int plot_pad_right = arr.getDimensionPixelSize(12, 0);
            int plot_pad_left = arr.getDimensionPixelSize(11, 0);

            setPlotPadding(plot_pad_left, plot_pad_top, plot_pad_right, plot_pad_bottom);

            int plot_margin_bottom = arr.getDimensionPixelSize(6, 0);
            int plot_margin_top = arr.getDimensionPixelSize(9, 0);
            int plot_margin_right = arr.getDimensionPixelSize(8, 0);
            int plot_margin_left = arr.getDimensionPixelSize(7, 0);

            setPlotMargins(plot_margin_left, plot_margin_top, plot_margin_right, plot_margin_bottom);

            XYGraphWidget graph = getGraphWidget();

            int grid_bkg_color = arr.getColor(3, Color.WHITE);
            int bkg_graph_color = arr.getColor(2, Color.WHITE);

            graph.getGridBackgroundPaint().setColor(grid_bkg_color);
            graph.getBackgroundPaint().setColor(bkg_graph_color);

            Paint domain_paint = graph.getDomainLabelPaint();
            int domain_color = arr.getColor(19, Color.BLACK);
            int domain_size = arr.getDimensionPixelSize(20, 8);

            domain_paint.setColor(domain_color);
            domain_paint.setTextSize(domain_size);

            Paint range_paint = graph.getRangeLabelPaint();
            int range_width = arr.getDimensionPixelSize(23, 5);
            int range_size = arr.getDimensionPixelSize(24, 8);
            int range_color = arr.getColor(21, Color.BLACK);

            range_paint.setTextSize(range_size);
            range_paint.setStrokeWidth(range_width);
            range_paint.setColor(range_color);

            Paint rangegrid_paint = graph.getRangeGridLinePaint();
            int rangegrid_color = arr.getColor(22, Color.BLACK);

            rangegrid_paint.setColor(rangegrid_color);

            barWidth = arr.getDimensionPixelSize(16, 8);
            lineWidth = arr.getDimensionPixelSize(18, 4);

            boolean hide_legend = arr.getBoolean(17, false);

            setHideLegend(hide_legend);
        } finally {
            // The array is recycled in finally so that an error while styling does not leak it.
            arr.recycle();
        }
    }

    /**
     * Renders data assigned to our data set instances.
     *
     * @param data The GraphDataSet instance to use.
     */
    protected void applyDataSet(GraphDataSet data) {
        // A data set with no series returns before the range is touched, so the previous range
        // settings stay.
        int count = data.series != null ? data.series.length : 0;

        //Nothing to render for data sets without series
        if (count == 0) {
            return;
        }

        //Render the data in the set
        for (int i = 0; i < count; i++) {
            // Formatter i must correspond to series i.
            XYSeriesFormatter fmt = data.getFormatter(i);

            if (fmt instanceof LineAndPointFormatter) {
                LineAndPointFormatter lfmt = (LineAndPointFormatter) fmt;
                Paint line = lfmt.getLinePaint();

                // The configured line width overrides whatever stroke the formatter carried.
                line.setStrokeWidth(lineWidth);
            }

            addSeries(data.series[i], fmt);
        }

        //Configure the bar renderer, if it is present
        BarRenderer renderer = (BarRenderer) getRenderer(BarRenderer.class);

        if (renderer != null) {
            //Stack multiple bar entries and use a fixed width
            renderer.setBarRenderStyle(BarRenderer.BarRenderStyle.STACKED);
            renderer.setBarWidthStyle(BarRenderer.BarWidthStyle.FIXED_WIDTH, barWidth);

            // Half a bar width of padding on each side keeps the first and last bars from being
            // clipped at the grid edge.
            setGridPadding(barWidth / 2, 0, barWidth / 2, 0);
        }

        //Scan for the min and max value in the set.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;

        // Null points are skipped, so gaps in a series do not pull the range toward zero.
        for (Number[] series : data.values) {
            for (Number x : series) {
                if (x != null) {
                    int n = x.intValue();

                    max = Math.max(max, n);
                    min = Math.min(min, n);
                }
            }
        }

        // When every value is null, the range is left unchanged.
        if (max != Integer.MIN_VALUE && min != Integer.MAX_VALUE) {
            //Widen a zero-width range by 5%
            if (max == min) {
                // The widening truncates to int. Equal values of 100 become 95 to 105, and any
                // nonzero value with magnitude below 20 is widened by 1 instead.
                max += (int) (Math.abs(max) * 0.05);
                min -= (int) (Math.abs(min) * 0.05f);

                if (max == min && max != 0) {
                    max += 1;
                    min -= 1;
                }
            }

            //Special case:
            //  All values are zero, let the range scale automatically
            if (min == 0 && max == 0) {
                Integer range_max = max;
                Integer range_min = max;

                setRangeUpperBoundary(range_max, BoundaryMode.AUTO);
                setRangeLowerBoundary(range_min, BoundaryMode.AUTO);
            } else {
                Integer range_max;
                Integer range_min;

                //Use the data set's explicit range boundaries when given
                if (data.rangeUpper != null) {
                    range_max = data.rangeUpper;
                } else {
                    range_max = max;
                }

                if (data.rangeLower != null) {
                    range_min = data.rangeLower;
                } else {
                    range_min = min;
                }

                //Constrain the range-boundaries between the defined limits
                setRangeUpperBoundary(range_max, BoundaryMode.FIXED);
                setRangeLowerBoundary(range_min, BoundaryMode.FIXED);

                //Assign custom step distances, or compute defaults
                Integer range_step = data.rangeStep;

                if (range_step != null) {
                    setRangeStep(XYStepMode.INCREMENT_BY_VAL, range_step);
                } else {
                    double range_dist = range_max - range_min;

                    //Truncated, not rounded
                    int point_diff = (int) (range_dist / 3.0);
                    double chosen = 1.0;

                    if (point_diff > 5000) {
                        chosen = 5000.0;
                    } else if (point_diff > 1000) {
                        chosen = 1000.0;
                    } else if (point_diff > 500) {
                        chosen = 500.0;
                    } else if (point_diff > 100) {
                        chosen = 100.0;
                    } else if (point_diff > 50) {
                        chosen = 50.0;
                    } else if (point_diff > 25) {
                        chosen = 25.0;
                    } else if (point_diff > 5) {
                        chosen = 5.0;
                    }

                    setRangeStep(XYStepMode.INCREMENT_BY_VAL, chosen);
                }
            }
        }
    }

    /**
     * Adds or removes a widget.
     *
     * @param widget The widget to add or remove.
     * @param attached True to add, false to remove.
     */
    protected void setWidgetAttached(Widget widget, boolean attached) {
        if (attached) {
            if (!getLayoutManager().contains(widget)) {
                getLayoutManager().add(widget);
            }
        } else {
            if (getLayoutManager().contains(widget)) {
                getLayoutManager().remove(widget);
            }
        }
    }

    /**
     * Handles refresh events.
     *
     * @param data The GraphDataSet being displayed.
     */
    protected void updateDecorations(GraphDataSet data) {
        updateLegendLayout();
        updateTitleHeight(data);
        updateMargins(data);
        updateDomainBounds(data);
    }

    /**
     * Updates axis margins.
     *
     * @param data The GraphDataSet being displayed.
     */
    protected void updateMargins(GraphDataSet data) {
        XYGraphWidget graph = getGraphWidget();

        Paint pdomain = graph.getDomainLabelPaint();
        Paint prange = graph.getRangeLabelPaint();

        //Compute left and bottom margin spacing
        String range_str = getRangeValueFormat().format(getCalculatedMaxY());
        String domain_str = getDomainValueFormat().format(getCalculatedMinX());

        float text_width = prange.measureText(range_str);
        float domain_width = pdomain.measureText(domain_str);

        // The left margin must fit the widest range label, the label at the maximum Y. It must
        // also fit half of the first domain label, which is centred on the axis. The extra 3 px
        // adds a gap.
        float margin_left = Math.max(text_width, domain_width / 2.0f) + 3;
        // The bottom margin adds 10 dp of space below the domain label height, scaled by screen
        // density.
        float margin_bottom = getDomainLabelWidget().getHeightMetric().getValue() + (10.0f * getResources().getDisplayMetrics().density);
        float margin_top = getTitleWidget().getHeightMetric().getValue();

        graph.setMarginTop(margin_top);
        graph.setMarginLeft(margin_left);
        graph.setMarginBottom(margin_bottom);
    }

    /**
     * Updates legend layout parameters.
     */
    protected void updateLegendLayout() {
        XYLegendWidget legend = getLegendWidget();

        // The layout is computed only while the legend is attached; hidden legends keep their old
        // model.
        if (!hideLegend && legend != null && getLayoutManager().contains(legend)) {
            Paint paint = legend.getTextPaint();
            Set<XYSeries> series = getSeriesSet();
            float maxw = 0.0f;

            //Compute the maximum space required
            for (XYSeries x : series) {
                String text = x.getTitle();

                if (text != null) {
                    maxw = Math.max(maxw, paint.measureText(text));
                }
            }

            // When no series has a title, the model keeps its initial 0 by 0 size.
            DynamicTableModel model = new DynamicTableModel(0, 0);

            if (maxw > 0.0f) {
                float size = maxw + legend.getIconSizeMetrics().getWidthMetric().getPixelValue(0.0f);
                int rows = 1;
                // Each cell is sized to the longest title plus the icon width, so all columns are
                // equal.
                int cols = Math.max(1, (int)(legend.getWidgetDimensions().marginatedRect.width() / size));

                if (cols < series.size()) {
                    // Rows round up: 5 series in 2 columns need 3 rows.
                    rows = (int)Math.ceil(series.size() / (float)cols);
                } else {
                    cols = series.size();
                }

                model.setNumColumns(cols);
                model.setNumRows(rows);
            }

            legend.setTableModel(model);
            // The legend height is one text line per row.
            legend.setHeight((paint.descent() - paint.ascent()) * model.getNumRows(), SizeLayoutType.ABSOLUTE);
            legend.layout(getDisplayDimensions());
        }
    }

    /**
     * Updates title layout parameters.
     *
     * @param data The GraphDataSet being displayed.
     */
    protected void updateTitleHeight(GraphDataSet data) {
        TextLabelWidget title = getTitleWidget();
        Paint paint = title.getLabelPaint();

        title.setHeight(paint.descent() - paint.ascent());
    }

    /**
     * Updates axis boundaries.
     *
     * @param data The GraphDataSet currently being displayed.
     */
    protected void updateDomainBounds(GraphDataSet data) {
        if (data != null && data.domainValues != null && data.domainValues.length != 0) {
            // The domain spans from the first to the last domain value, which assumes they are in
            // ascending order.
            setDomainBoundaries(data.domainValues[0], data.domainValues[data.domainValues.length - 1], BoundaryMode.FIXED);

            //Space the domain steps by the width of the first label
            String title = getDomainValueFormat().format(data.domainValues[0]);
            double wid = getGraphWidget().getDomainLabelPaint().measureText(title) + (float)4.0;

            // Ticks are spaced at 1.5 times the first label's width plus 4 px. The first label
            // stands in for all labels, so wider later labels may crowd.
            setDomainStep(XYStepMode.INCREMENT_BY_PIXELS, wid * 1.5);
        }
    }

    /**
     * @return Returns true if the legend is hidden.
     */
    public boolean getHideLegend() {
        return hideLegend;
    }

    /**
     * Ensures the "no data" text label is displayed.
     */
    protected void ensureNoDataLabel() {
        if (noDataLabel==null) {
            // The label fills the whole plot and is created once, then reused until a data set
            // with values clears it.
            noDataLabel = new TextLabelWidget(getLayoutManager(), new SizeMetrics(1.0f, SizeLayoutType.FILL, 1.0f, SizeLayoutType.FILL), TextOrientationType.HORIZONTAL);

            noDataLabel.setAutoPackEnabled(false);

            Paint paint = new Paint();

            // A low alpha of 15 gives a faint grey wash over the empty plot.
            paint.setColor(Color.argb(15, 36, 36, 36));
            noDataLabel.setBackgroundPaint(paint);

            paint = new Paint();

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.BLACK);
            paint.setTextSize(75.0f);
            noDataLabel.setLabelPaint(paint);
        }

        // Position and size are reapplied on every call, because the label may be reattached after
        // the layout changed.
        noDataLabel.setPositionMetrics(new PositionMetrics(0.0f, XLayoutStyle.ABSOLUTE_FROM_LEFT, 0.0f, YLayoutStyle.ABSOLUTE_FROM_TOP, AnchorPosition.LEFT_TOP));
        setWidgetAttached(noDataLabel, true);
        noDataLabel.setSize(new SizeMetrics(1.0f, SizeLayoutType.FILL, 1.0f, SizeLayoutType.FILL));
    }

    /**
     * Handles resize events.
     *
     * @param w The new width.
     * @param h The new height.
     * @param oldw The old width.
     * @param oldh The old height.
     */
    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateLegendLayout();
    }

    /**
     * Sets the data set to render. To clear the displayed data set, assign null to this
     * property.
     *
     * @param value The GraphDataSet to render.
     */
    public void setDataSet(GraphDataSet value) {
        // Old series are removed first, so series from successive data sets never accumulate.
        clear();

        if (value != null) {
            setTitle(value.title);
            setRangeValueFormat(value.rangeValueFormat);

            setWidgetAttached(getLegendWidget(), !hideLegend);

            if (value.values == null || value.values.length == 0) {
                ensureNoDataLabel();

                // Locale.US keeps the message format independent of the device locale.
                noDataLabel.setText(String.format(Locale.US, "No data defined for: %s", value.title));
            } else if (noDataLabel!=null) {
                setWidgetAttached(noDataLabel, false);

                // The label is dropped so that the next empty data set builds a fresh one.
                noDataLabel = null;
            }

            // Data is still applied for an empty set; a set without series returns before changing
            // the range.
            applyDataSet(value);
        }

        // This runs even for null. The domain update skips null, and the margins are still
        // recomputed from the current plot.
        updateDecorations(value);
        getLayoutManager().refreshLayout();

        redraw();
    }

    /**
     * @param value Whether or not to hide the graph legend.
     */
    public void setHideLegend(boolean value) {
        hideLegend = value;

        // Changing this value attaches or detaches the legend at once; setDataSet reapplies the
        // same rule.
        setWidgetAttached(getLegendWidget(), !hideLegend);
    }
}
