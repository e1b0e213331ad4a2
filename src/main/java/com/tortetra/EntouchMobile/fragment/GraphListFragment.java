/*
 * Shows a list of graphs, each drawn once into a cached bitmap and displayed as an image. The
 * hosting activity must implement GraphHost: it supplies the date pattern and optional time zone
 * for the axis labels, the item layout and the data pulled by refreshData, and it receives item
 * clicks. GraphAdapter keeps a single off-screen graph view, sized once to the list width and the
 * layout height, and renders each data set into its own bitmap. onDestroyView recycles those
 * bitmaps.
 */
package com.tortetra.EntouchMobile.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortetra.EntouchMobile.ui.EntGraphWrapper;
import com.tortetra.mobile.R;

import graph.GraphDataSet;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GraphListFragment extends Fragment
{
    private GraphAdapter adapter;
    private Format dateFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast throws ClassCastException if the activity does not implement GraphHost.
        final GraphHost graphHost = (GraphHost) getActivity();

        // The formatter is built from the host's pattern in Locale.US. A time zone is set only
        // when the host returns one; otherwise the device default applies.
        dateFormat = new SimpleDateFormat(graphHost.getDatePattern(), Locale.US);
        final TimeZone tz = graphHost.getTimeZone();
        if (tz != null)
        {
            ((SimpleDateFormat) dateFormat).setTimeZone(tz);
        }

        final View root = inflater.inflate(R.layout.fragment_graph_list, container, false);

        final ListView list = (ListView) root.findViewById(android.R.id.list);
        list.setAdapter(adapter = new GraphAdapter(graphHost.getItemLayoutId()));
        list.setOnItemClickListener(itemClickListener);

        return root;
    }

    @Override
    public void onDestroyView()
    {
        adapter.recycleBitmaps();
        super.onDestroyView();
    }

    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            final GraphHost graphHost = (GraphHost) getActivity();
            if (graphHost != null)
            {
                GraphDataSet dataSet = (GraphDataSet) parent.getItemAtPosition(position);
                graphHost.onGraphClicked(dataSet, position);
            }
        }
    };

    /**
     * Returns silently when the fragment is detached, has no view yet or cannot find its list, so
     * data must be pushed again once the view exists.
     */
    public void refreshData()
    {
        final GraphHost graphHost = (GraphHost) getActivity();
        if (graphHost == null)
            return;

        View root = getView();
        if (root == null)
            return;

        ListView list = (ListView) root.findViewById(android.R.id.list);
        if (list == null)
            return;

        GraphAdapter adapter = (GraphAdapter) list.getAdapter();
        adapter.setData(graphHost.getGraphData());
    }

    /**
     * Renders lazily in getView: a position is drawn only when its bitmap is missing or its bit in
     * renderedMask is clear, so scrolling back to a row reuses the bitmap already drawn.
     */
    private class GraphAdapter extends BaseAdapter
    {
        private EntGraphWrapper graphWrapper;
        private List<GraphDataSet> dataList;
        private Bitmap[] bitmaps;
        /**
         * Bit n set means the bitmap at position n shows the current data; setData clears every
         * bit.
         */
        private long renderedMask;
        private final int layoutResId;

        public GraphAdapter(int layoutResId)
        {
            this.layoutResId = layoutResId;
        }

        public void recycleBitmaps()
        {
            if (bitmaps != null)
            {
                for (Bitmap b : bitmaps)
                {
                    if (b != null)
                        b.recycle();
                }
                bitmaps = null;
            }
        }

        public void setData(List<GraphDataSet> dataSets)
        {
            dataList = dataSets;

            // The bitmap array only grows: a longer list extends it and keeps the existing
            // bitmaps, while a shorter list leaves the extra slots in place. For example, 3
            // bitmaps and 5 data sets give a 5-slot array whose first 3 bitmaps are reused.
            if (bitmaps == null || dataList.size() > bitmaps.length)
            {
                bitmaps = bitmaps == null
                        ? new Bitmap[dataList.size()]
                        : Arrays.copyOf(bitmaps, dataList.size());
            }

            // Clearing the mask forces every reused bitmap to be redrawn with the new data the
            // next time its row is shown.
            renderedMask = 0;
            notifyDataSetChanged();
        }

        @Override
        protected void finalize() throws Throwable
        {
            recycleBitmaps();
            super.finalize();
        }

        @Override
        public int getCount()
        {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The wrapper is created, measured and laid out only once, using the parent's width at
            // the first getView call, and every later bitmap is drawn at that size.
            if (graphWrapper == null)
            {
                graphWrapper = (EntGraphWrapper) LayoutInflater.from(getActivity())
                        .inflate(layoutResId, parent, false);
                graphWrapper.setDomainValueFormat(dateFormat);

                final int widthSpec =
                        View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);

                final int heightSpec =
                        View.MeasureSpec.makeMeasureSpec(graphWrapper.getLayoutParams().height, View.MeasureSpec.EXACTLY);

                graphWrapper.measure(widthSpec, heightSpec);
                graphWrapper.layout(0, 0,
                        graphWrapper.getMeasuredWidth(), graphWrapper.getMeasuredHeight());
            }

            // One bit per position marks whether its bitmap is already rendered.
            final long mask = (1L << position);
            Bitmap bmp = bitmaps[position];

            final boolean doRender =
                    bmp == null || ((renderedMask & mask) == 0);

            // New bitmaps use RGB_565 and take the wrapper's measured size.
            if (bmp == null)
            {
                bmp = Bitmap.createBitmap(graphWrapper.getMeasuredWidth(),
                        graphWrapper.getMeasuredHeight(), Bitmap.Config.RGB_565);

                bitmaps[position] = bmp;
            }

            if (doRender)
            {
                final GraphDataSet dataSet = (GraphDataSet) getItem(position);
                graphWrapper.setDataSet(dataSet);

                Canvas bmpCanvas = new Canvas(bmp);
                graphWrapper.draw(bmpCanvas);
                renderedMask |= mask;
            }

            // Recycled rows are ImageViews created here, so convertView can be cast directly.
            ImageView holder = (ImageView) convertView;
            if (holder == null)
                holder = new ImageView(getActivity());

            holder.setImageBitmap(bmp);

            return holder;
        }
    }

    public interface GraphHost
    {
        void onGraphClicked(GraphDataSet data, int position);

        String getDatePattern();

        TimeZone getTimeZone();
        int getItemLayoutId();

        List<GraphDataSet> getGraphData();
    }
}
