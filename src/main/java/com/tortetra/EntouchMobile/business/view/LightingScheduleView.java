/*
 * Pages through relays with a ViewPager, one page per relay, where each page is a table of four
 * schedule rows by seven day columns filled from a ScheduleDataSource. The pager adapter inflates
 * a page for each position and fills it through bindTable. bindTable tags the table with the relay
 * index, each row with its row index and each cell with its day. The click listener climbs those
 * tags back up to report relay, day and row. setAdapter stores the source and calls refresh, which
 * updates the page count and titles and rebinds every page the pager currently holds.
 */
package com.tortetra.EntouchMobile.business.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortetra.EntouchMobile.ui.TableLayoutWithSeparator;
import com.tortetra.mobile.R;

import app.common.TimeFormatter;

import java.util.Locale;

import model.ShadeAction;

public class LightingScheduleView extends FrameLayout {
    public LightingScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pager position equals the relay index, because page i is bound to relay i.
     */
    public int getCurrentlyDisplayedRelay(){
        return this.pager.getCurrentItem();
    }

    public interface ScheduleItemClickListener
    {
        void onScheduleItemClicked(int relayNumber, int dayOfWeek, int row);
    }

    public interface ScheduleDataSource
    {
        boolean isAdvanced(int relayNumber);

        boolean hasUnpushedChanges(int relayNumber);

        boolean isEmpty(int relayNumber, int dayOfWeek, int row);

        boolean isEnabled(int relayNumber, int dayOfWeek, int row);

        ShadeAction getShadeAction(int relayNumber, int dayOfWeek, int row);

        int getAdvancedOffset(int relayNumber, int dayOfWeek, int row);

        int getHours(int relayNumber, int dayOfWeek, int row);

        int getMinutes(int relayNumber, int dayOfWeek, int row);

        String getRelayName(int relay);

        int getRelayCount();
    }

    public interface RelayNumberChangedListener
    {
        void onRelayNumberChanged();
    }

    private ScheduleDataSource dataSource;
    private ScheduleItemClickListener itemClickListener;
    private RelayNumberChangedListener relayNumberChangedListener;
    /**
     * Assigned in onFinishInflate, so refresh, setAdapter and getCurrentlyDisplayedRelay need
     * inflation to have finished.
     */
    ViewPager pager;

    /**
     * Only page selection is forwarded. The listener receives no position and can read it from
     * getCurrentlyDisplayedRelay.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (LightingScheduleView.this.relayNumberChangedListener != null)
            {
                LightingScheduleView.this.relayNumberChangedListener.onRelayNumberChanged();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            // With no source the pager shows no pages, so no page is bound before setAdapter is
            // called.
            return (dataSource != null) ? dataSource.getRelayCount() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the relay name, plus a suffix when the source reports unpushed changes
            // for that relay; for example, a relay named Lobby reads "Lobby (Unpushed Changes)".
            StringBuilder sb = new StringBuilder(dataSource.getRelayName(position));

            if (dataSource.hasUnpushedChanges(position)) {
                sb.append(" (Unpushed Changes)");
            }

            return sb.toString();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(LightingScheduleView.this.getContext());

            // Inflated without attaching, then added to the container below. destroyItem removes
            // this same root view, which also serves as the page key in isViewFromObject.
            View view = inflater.inflate(R.layout.row_lighting_schedule, container, false);

            TableLayoutWithSeparator table = (TableLayoutWithSeparator)view.findViewById(R.id.lighting_schedule_table);
            // The relay index is stored as the tag so that refresh can read it back and rebind
            // this table.
            table.setTag(position);
            bindTable(table, position);
            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (LightingScheduleView.this.itemClickListener != null)
            {
                // The clicked view is the cell, its parent is the row and its grandparent is the
                // table, matching the tags set in bindTable. For example, tapping the third cell
                // of the second row on the first page reports relay 0, day 2, row 1.
                int day = (Integer)view.getTag();
                int row = (Integer)((ViewGroup)view.getParent()).getTag();
                int relay = (Integer)((ViewGroup)view.getParent().getParent()).getTag();

                LightingScheduleView.this.itemClickListener.onScheduleItemClicked(relay, day, row);
            }
        }
    };

    private void bindTable(TableLayoutWithSeparator table, int relayIndex)
    {
        StringBuilder scheduleBuilder = new StringBuilder();

        table.setTag(relayIndex);

        boolean isCrestronSystem = this.dataSource.isAdvanced(relayIndex);

        table.setEnableSeparator(isCrestronSystem);

        // the first child of the table is the header, schedule rows follow it
        for (int row = 0; row < 4; row++)
        {
            // Child 0 is the header, so schedule row 0 is child 1, and the table needs at least
            // five children.
            TableRow rowView = (TableRow)table.getChildAt(row + 1);
            rowView.setTag(row);

            // day of week
            for (int col = 0; col < 7; col++)
            {
                // Cleared for each cell so that offset text never carries over from the previous
                // cell.
                scheduleBuilder.delete(0, scheduleBuilder.length());

                ViewGroup cell = (ViewGroup)rowView.getChildAt(col);
                cell.setTag(col);
                TextView txtAdvancedOffset = (TextView)cell.findViewById(R.id.cell_advanced_offset);
                TextView txt = (TextView)cell.findViewById(R.id.cell_time);

                // Holds the source's isEmpty result, so the first branch below handles slots the
                // source reports as empty.
                boolean hasValue = this.dataSource.isEmpty(relayIndex, col, row);

                // register the listener
                cell.setOnClickListener(this.onItemClickListener);

                // The background level marks the slot: 0 when isEmpty is true, otherwise 2 if
                // enabled and 1 if not.
                Drawable background = cell.getBackground();

                if (hasValue)
                {
                    background.setLevel(0);

                    // For advanced relays the offset view is made INVISIBLE, so it keeps its space
                    // and cells stay aligned. Otherwise GONE removes it from the layout.
                    if (isCrestronSystem) {
                        txtAdvancedOffset.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        txtAdvancedOffset.setVisibility(View.GONE);
                    }

                    txt.setVisibility(View.INVISIBLE);
                }
                else
                {
                    boolean enabled = this.dataSource.isEnabled(relayIndex, col, row);
                    background.setLevel((enabled ? 2 : 1));

                    if (isCrestronSystem) {
                        txtAdvancedOffset.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        txtAdvancedOffset.setVisibility(View.GONE);
                    }

                    txt.setVisibility(View.VISIBLE);
                    txt.setText(TimeFormatter.format(
                            this.dataSource.getHours(relayIndex, col, row),
                            this.dataSource.getMinutes(relayIndex, col, row)));

                    // Only advanced relays build the action and offset text. For other relays the
                    // offset view stays GONE and keeps its old text.
                    if (isCrestronSystem) {
                        int advancedOffset = this.dataSource.getAdvancedOffset(relayIndex, col, row);
                        ShadeAction clockPresetId = this.dataSource.getShadeAction(relayIndex, col, row);

                        // Adds the action name; any other ShadeAction value adds nothing.
                        // Switching on a null enum throws, so the source must return an action for
                        // advanced relays.
                        switch (clockPresetId)
                        {
                            case Open:
                                scheduleBuilder.append("Open");
                                break;
                            case Close:
                                scheduleBuilder.append("Close");
                                break;
                            case Sunrise:
                                scheduleBuilder.append("Sunrise");
                                break;
                            case Sunset:
                                scheduleBuilder.append("Sunset");
                                break;
                            default:
                                break;
                        }

                        // The offset is split by 60 into hours and minutes, and each part is shown
                        // only when nonzero. For example, -90 with Sunset gives "Sunset - 1 hr 30
                        // min", and 120 gives "Sunset + 2 hr".
                        if (advancedOffset != 0) {
                            scheduleBuilder.append((advancedOffset < 0) ? " -" : " +");
                            advancedOffset = Math.abs(advancedOffset);

                            int hours = advancedOffset / 60;

                            if (hours != 0)
                            {
                                scheduleBuilder.append(String.format(Locale.US, " %d hr", hours));
                            }

                            int minutes = advancedOffset % 60;

                            if (minutes != 0)
                            {
                                scheduleBuilder.append(String.format(Locale.US, " %d min", minutes));
                            }
                        }

                        txtAdvancedOffset.setText(scheduleBuilder.toString());
                    }
                }
            }
        }
    }

    public void refresh()
    {
        // getItemPosition is not overridden, so pages that already exist are kept rather than
        // rebuilt. That is why the loop below rebinds each of them from its table tag.
        this.pagerAdapter.notifyDataSetChanged();

        // Only pages the pager currently holds as children are rebound. Later pages are bound
        // fresh in instantiateItem.
        int childCount = this.pager.getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            View v = this.pager.getChildAt(i);

            TableLayoutWithSeparator table = (TableLayoutWithSeparator)v.findViewById(R.id.lighting_schedule_table);

            // Children that do not contain the schedule table are skipped.
            if (table != null) {
                bindTable(table, (Integer) table.getTag());
            }
        }
    }

    public void setAdapter(ScheduleDataSource dataSource) {
        this.dataSource = dataSource;
        // Triggers page creation through getCount as well as rebinding existing pages.
        this.refresh();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.pager = (ViewPager)this.findViewById(R.id.light_schedule_pager);
        this.pager.setAdapter(this.pagerAdapter);
        // Replaces any page change listener set earlier on the pager.
        this.pager.setOnPageChangeListener(this.pageChangeListener);
    }

    public void setOnScheduleItemClicked(ScheduleItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnRelayNumberChangedHandler(RelayNumberChangedListener handler) {
        this.relayNumberChangedListener = handler;
    }
}
