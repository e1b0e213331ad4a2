/*
 * Plots a data set supplied by the host activity, with a clickable legend list on the right and a
 * text overlay that follows touches. onAttach caches the host's data set. onCreateView builds the
 * layout in code, adds the overlay and pushes the data into the plot. refreshData later re-reads
 * the data from the host. Touches on the plot grid are mapped to a data index and passed to
 * showTooltip, and legend clicks toggle a series' visibility and redraw. The view fields are
 * nulled in onDestroyView, and refreshData checks for that before touching them.
 */
package app.dimmer2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYSeriesRenderer;
import com.tortetra.EntouchMobile.ui.EntGraphWrapper;
import com.tortetra.mobile.R;

import graph.GraphDataSet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GraphFragment extends Fragment {
    private ListView legendList;
    private EntGraphWrapper graphWrapper;
    /**
     * This field is shared by the touch handler, refreshData and onCreateView. It can be non-null
     * while no view exists.
     */
    private GraphDataSet dataSet;
    private TextView overlayText;

    /**
     * Legend rows come from the series attached to the class of the plot's first renderer.
     * notifyDataSetChanged rebuilds that list before notifying the ListView.
     */
    private BaseAdapter legendAdapter = new BaseAdapter() {
        List<XYSeries> seriesList;

        @Override
        public int getCount() {
            return seriesList != null ? seriesList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return seriesList != null ? seriesList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so row ids cannot tell legend entries apart.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each series in the plot is expected to be a SeriesLegendItem, because the cast here
            // has no check.
            final GraphDataSet.SeriesLegendItem item = (GraphDataSet.SeriesLegendItem) seriesList.get(i);
            if (view == null) {
                view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.row_legend, viewGroup, false);
            }

            ((TextView) view.findViewById(R.id.row_legend_title)).setText(item.getTitle());
            // The swatch color is picked by row position through the data set, which also covers a
            // data set built without colors.
            view.findViewById(R.id.row_legend_swatch).setBackgroundColor(item.getFormatter().getColor(i));
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            if (graphWrapper == null) {
                seriesList = null;
            } else {
                List<XYSeriesRenderer> renderers = graphWrapper.getRendererList();
                // With no renderers the series list is cleared, so getCount returns 0.
                if (renderers == null || renderers.size() == 0) {
                    seriesList = null;
                } else {
                    seriesList = graphWrapper.getSeriesListForRenderer(renderers.get(0).getClass());
                }
            }

            super.notifyDataSetChanged();
        }
    };
    private AdapterView.OnItemClickListener legendItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // getItemAtPosition returns null while the series list is null, and the click is then
            // ignored.
            final GraphDataSet.SeriesLegendItem item = (GraphDataSet.SeriesLegendItem) adapterView.getItemAtPosition(i);
            if (item == null) {
                return;
            }

            // The visible flag lives on the series itself, and the redraw makes the plot pick up
            // the change.
            item.visible = !item.visible;
            graphWrapper.redraw();
        }
    };
    private View.OnTouchListener graphTouchListener = new View.OnTouchListener() {
        private void handleTouch(PointF pointF, int action) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    if (graphWrapper
                            .getGraphWidget()
                            .getGridRect()
                            .contains(pointF.x, pointF.y)) {
                        if (dataSet == null) {
                            return;
                        }
                        if (dataSet.domainValues == null || dataSet.domainValues.length == 0) {
                            return;
                        }

                        // Map the touched domain value linearly onto an index of the data set
                        Double d = (Double) graphWrapper.getXVal(pointF);
                        double firstIndex = dataSet.domainValues[0];
                        double lastIndex = dataSet.domainValues[dataSet.domainValues.length - 1];
                        int len = dataSet.domainValues.length;

                        // The index assumes evenly spaced domain values. For example, 10 values
                        // from 0 to 90 and a touch at x=45 give round(9*(45/90))=5. A touch at the
                        // last value gives len-1. If the first and last
                        // values are equal the division is not finite.
                        Integer index = (int) Math.round((len - 1) * ((d.doubleValue() - firstIndex) / (lastIndex - firstIndex)));
                        // Touches past either end of the data fail this check. For example, with
                        // 10 values from 0 to 90, a touch at x=100 gives round(9*(100/90))=10,
                        // which equals the length.
                        if (index >= 0 && index < dataSet.domainValues.length) {
                            showTooltip(index, pointF, dataSet);
                            break;
                        }
                    }
                }
                // Touches outside the grid or outside the data range hide the overlay as well
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    showTooltip(null, pointF, null);
                    break;
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Coordinates are relative to the touched plot view. showTooltip uses them directly as
            // margins inside the enclosing layout, where the plot starts at the left edge.
            float x = motionEvent.getX();
            float y = motionEvent.getY();

            handleTouch(new PointF(x, y), motionEvent.getActionMasked());
            // Returning true claims the gesture, so the later MOVE, UP and CANCEL events reach
            // this listener.
            return true;
        }
    };

    /**
     * The host's legend setting is re-applied on every update, and the adapter then re-reads the
     * series from the plot. Nothing is done while the fragment is detached.
     */
    private void updatePlot(XYPlot xyPlot, GraphDataSet data) {
        GraphHost host = (GraphHost) getActivity();
        if (host == null) return;

        graphWrapper.setDataSet(data);
        legendList.setVisibility(host.isLegendVisible() ? View.VISIBLE : View.GONE);
        legendAdapter.notifyDataSetChanged();
    }

    private ViewGroup createLayout() {
        // The activity must implement GraphHost, because it supplies the plot layout, the date
        // pattern and the time zone.
        GraphHost host = (GraphHost) getActivity();

        int visibleWidth = getResources().getDimensionPixelSize(R.dimen.legend_width);
        final RelativeLayout view = new RelativeLayout(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(0xFFFFFFFF);

        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                visibleWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        listParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        listParams.addRule(RelativeLayout.CENTER_VERTICAL);
        legendList = new ListView(getActivity());
        legendList.setLayoutParams(listParams);
        legendList.setBackgroundResource(R.drawable.graph_legend_background);
        legendList.setId(R.id.entouch_legend);
        legendList.setPadding(2, 4, 2, 4);
        legendList.setAdapter(legendAdapter);
        legendList.setOnItemClickListener(legendItemClickListener);
        view.addView(legendList);

        RelativeLayout.LayoutParams graphParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // LEFT_OF refers to the legend by id, which is why the id is set on the list above.
        graphParams.addRule(RelativeLayout.LEFT_OF, legendList.getId());

        graphWrapper = (EntGraphWrapper)
                LayoutInflater.from(getActivity()).inflate(host.getItemLayoutId(), view, false);
        graphWrapper.setHideLegend(true);
        // The plot's built-in legend is hidden and removed from its layout, because the ListView
        // replaces it.
        graphWrapper.getLayoutManager().remove(graphWrapper.getLegendWidget());
        // The bottom margin is the domain label height plus 10dp. At a density of 2 that is the
        // label height plus 20 pixels.
        graphWrapper.getGraphWidget().setMarginBottom(
                graphWrapper.getDomainLabelWidget().getHeightMetric().getValue() + 10 * getResources().getDisplayMetrics().density);
        graphWrapper.setId(R.id.entouch_graph);
        graphWrapper.setLayoutParams(graphParams);
        graphWrapper.setOnTouchListener(graphTouchListener);

        // The date pattern is parsed with US locale rules. Without a host time zone, the formatter
        // keeps the device default zone.
        DateFormat formatter = new SimpleDateFormat(host.getDatePattern(), Locale.US);
        TimeZone timeZone;
        if ((timeZone = host.getTimeZone()) != null) {
            formatter.setTimeZone(timeZone);
        }
        graphWrapper.setDomainValueFormat(formatter);
        view.addView(graphWrapper);
        // The legend is added before the plot but is brought to the front so it draws above it.
        legendList.bringToFront();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        GraphFragment.GraphHost host = (GraphFragment.GraphHost) activity;
        if (host != null) {
            // Data is cached at attach time so onCreateView can fill the plot without asking the
            // host again.
            dataSet = host.getDataSet();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedBundle) {
        ViewGroup view = createLayout();
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The 100 by 100 size is only a starting value, because showTooltip replaces it with the
        // measured text size.
        FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(100, 100);
        overlayParams.gravity = Gravity.TOP | Gravity.START;
        overlayText = new TextView(getActivity(), null, R.attr.graph_overlay);
        overlayText.setVisibility(View.GONE);
        overlayText.setBackgroundResource(R.drawable.graph_overlay_background);
        overlayText.setLayoutParams(overlayParams);
        view.addView(overlayText);
        // The overlay is added last and brought to the front so it draws over both the plot and
        // the legend.
        view.bringChildToFront(overlayText);

        if (dataSet != null) {
            // When no data was available at attach time, the plot stays empty until refreshData is
            // called.
            updatePlot(graphWrapper, dataSet);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Views are released here, and refreshData returns early until a new view is created.
        legendList = null;
        graphWrapper = null;
        overlayText = null;

        super.onDestroyView();
    }

    public void refreshData() {
        final GraphHost host = (GraphHost) getActivity();
        if (graphWrapper == null || host == null) return;

        // The data set is replaced from the host on each call, so the touch handler sees the new
        // values too.
        dataSet = host.getDataSet();
        updatePlot(graphWrapper, dataSet);
        graphWrapper.redraw();
    }

    /**
     * A null data argument hides the overlay, which is how the touch handler dismisses it.
     * Otherwise the host supplies the text for the given index.
     */
    protected void showTooltip(Integer index, PointF pointF, GraphDataSet data) {
        final GraphHost host = (GraphHost) getActivity();
        if (host == null) return;

        if (data == null) {
            overlayText.setVisibility(View.GONE);
        } else {
            // AT_MOST with the largest int lets the text measure at its natural size in both
            // directions.
            int mwSpec = View.MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE, View.MeasureSpec.AT_MOST);
            String text = host.getTooltipText(graphWrapper, index, data);
            overlayText.setText(text);
            overlayText.measure(mwSpec, mwSpec);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                    overlayText.getLayoutParams();
            // The overlay sits to the right of and above the touch. A touch at (200, 300) with an
            // 80 by 40 text gives a left margin of 225 and a top margin of 300-50-40=210. A result
            // above the top is clamped to 0.
            layoutParams.leftMargin = (int) pointF.x + 25;
            layoutParams.topMargin = (int) pointF.y - 50 - overlayText.getMeasuredHeight();
            if (layoutParams.topMargin < 0) {
                layoutParams.topMargin = 0;
            }

            layoutParams.width = overlayText.getMeasuredWidth();
            layoutParams.height = overlayText.getMeasuredHeight();

            // The right edge is kept inside the plot, less its padding. With a width of 600,
            // padding of 10 and a text width of 80, a left margin of 540 becomes 600-10-80=510.
            if (layoutParams.leftMargin + layoutParams.width > graphWrapper.getWidth() - graphWrapper.getGraphWidget().getPaddingRight()) {
                layoutParams.leftMargin = (int) (graphWrapper.getWidth() - graphWrapper.getGraphWidget().getPaddingRight() - layoutParams.width);
            }

            overlayText.setLayoutParams(layoutParams);
            if (overlayText.getVisibility() != View.VISIBLE) {
                overlayText.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface GraphHost {
        GraphDataSet getDataSet();

        boolean isLegendVisible();

        TimeZone getTimeZone();

        int getItemLayoutId();

        String getDatePattern();

        String getTooltipText(XYPlot xyPlot, Integer index, GraphDataSet data);
    }
}
