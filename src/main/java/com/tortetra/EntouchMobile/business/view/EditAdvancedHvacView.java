/*
 * Custom layout for editing an advanced HVAC schedule. Two buttons show the occupied and vacant
 * set points, two toggles show whether each one uses the facility setting, and two lists show
 * per-day offsets from opening and from closing. Values are pulled from an HvacDataSource given to
 * setHvacAdapter and pushed into the widgets by refresh. User actions do not change the shown
 * values directly; they are forwarded to a SetPointListener or an OffsetChangeListener, and the
 * widgets show the source's values again on the next refresh. The offset lists appear on a
 * ViewPager or in two ListViews, depending on which views the inflated layout contains.
 */
package com.tortetra.EntouchMobile.business.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortetra.mobile.R;

import app.common.TimeFormatter;

import java.util.Locale;

public class EditAdvancedHvacView extends RelativeLayout {

    /**
     * Null until setHvacAdapter is called. Once the buttons are inflated, refresh reads from it
     * without a null check, so a source must be set before refresh runs.
     */
    private HvacDataSource hvacDataSource;

    private Button occupiedButton;
    private Button vacantButton;
    private CompoundButton occupiedToggle;
    private CompoundButton vacantToggle;
    private OffsetAdapter openAdapter;
    private OffsetAdapter closeAdapter;

    private SetPointListener setPointListener;
    private OffsetChangeListener offsetListener;

    public EditAdvancedHvacView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditAdvancedHvacView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An empty button label is shown unless both bytes are present. First is cool and second is
     * heat; the label reads heat/cool.
     */
    private void setButtonTime(final Button button, final Byte first, final Byte second) {
        final String text;
        if (first != null && second != null) {
            text = TimeFormatter.formatSetPoint(second, first);
        } else {
            text = "";
        }
        button.setText(text);
    }

    /**
     * Reloads both offset adapters from the source, then re-labels the buttons and sets the
     * toggles. Each widget is skipped while it is still null, that is, before onFinishInflate.
     * Calling setChecked with a changed value fires checkedListener, so refresh can call back into
     * the set-point listener.
     */
    public void refresh() {
        if (this.openAdapter != null) {
            this.openAdapter.notifyDataSetChanged();
        }
        if (this.closeAdapter != null) {
            this.closeAdapter.notifyDataSetChanged();
        }
        if (this.occupiedButton != null) {
            setButtonTime(occupiedButton,
                    this.hvacDataSource.getOccupiedFirstByte(),
                    this.hvacDataSource.getOccupiedSecondByte());
        }
        if (this.vacantButton != null) {
            setButtonTime(vacantButton,
                    this.hvacDataSource.getVacantFirstByte(),
                    this.hvacDataSource.getVacantSecondByte());
        }
        if (this.occupiedToggle != null) {
            this.occupiedToggle.setChecked(this.hvacDataSource.isOccupiedUseFacility());
        }
        if (this.vacantToggle != null) {
            this.vacantToggle.setChecked(this.hvacDataSource.isVacantUseFacility());
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        getContext();

        this.occupiedButton = (Button) findViewById(R.id.advanced_hvac_schedule_occupied_set_points);
        this.occupiedButton.setOnClickListener(this.clickListener);
        this.vacantButton = (Button) findViewById(R.id.advanced_hvac_schedule_vacant_set_points);
        this.vacantButton.setOnClickListener(this.clickListener);
        this.occupiedToggle = (CompoundButton) findViewById(R.id.advanced_hvac_schedule_toggle_use_facility_during_occupancy);
        this.occupiedToggle.setOnCheckedChangeListener(this.checkedListener);
        this.vacantToggle = (CompoundButton) findViewById(R.id.advanced_hvac_schedule_toggle_use_facility_during_vacancy);
        this.vacantToggle.setOnCheckedChangeListener(this.checkedListener);

        final ListView openList;
        final ListView closeList;
        // Both adapters are created whichever container the layout provides, so refresh can always
        // update them.
        this.openAdapter = new OffsetAdapter(true);
        this.closeAdapter = new OffsetAdapter(false);
        final ViewPager pager = (ViewPager) findViewById(R.id.advanced_hvac_schedule_offset_pager);
        // With a pager, each adapter gets its own page, with opening first. Without one, the
        // layout must contain both list views.
        if (pager != null) {
            pager.setAdapter(new OffsetPagerAdapter(new BaseAdapter[]{this.openAdapter, this.closeAdapter}));
        } else {
            openList = (ListView) findViewById(R.id.advanced_hvac_schedule_open_offset_list);
            openList.setAdapter(this.openAdapter);
            closeList = (ListView) findViewById(R.id.advanced_hvac_schedule_close_offset_list);
            closeList.setAdapter(this.closeAdapter);
        }
    }

    public void setHvacAdapter(final HvacDataSource adapter) {
        this.hvacDataSource = adapter;
        refresh();
    }

    public void setOnEditSetPointHandler(final SetPointListener listener) {
        this.setPointListener = listener;
    }

    public void setOnOffsetChangedHandler(final OffsetChangeListener listener) {
        this.offsetListener = listener;
    }

    /**
     * Shared by both toggles. Any toggle other than the occupied one is treated as the vacant one.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (setPointListener != null && setPointListener != null) {
                if (buttonView.getId() == R.id.advanced_hvac_schedule_toggle_use_facility_during_occupancy) {
                    setPointListener.setOccupiedUseFacility(isChecked);
                } else {
                    setPointListener.setVacantUseFacility(isChecked);
                }
            }
        }
    };

    /**
     * Shared by both buttons. Any clicked view other than the occupied button is treated as the
     * vacant one.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (setPointListener != null) {
                if (v.getId() == R.id.advanced_hvac_schedule_occupied_set_points) {
                    setPointListener.editOccupiedSetPoints();
                } else {
                    setPointListener.editVacantSetPoints();
                }
            }
        }
    };

    private class OffsetAdapter extends BaseAdapter {

        /**
         * Labels for day rows 1 to 7, so index 0 of the offsets array is Sunday.
         */
        final String[] days = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        private final boolean open;
        private short[] offsets;
        private short defaultOffset;
        private boolean allDay;
        /**
         * The position comes from the tag set in getView, which is the row position minus one. In
         * all-day mode, clicking the single row clears that list's offsets instead of editing one
         * day.
         */
        private View.OnClickListener offsetClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offsetListener != null) {
                    final int position = (Integer) v.getTag();
                    if (allDay) {
                        if (open) {
                            offsetListener.clearOpenOffsets();
                        } else {
                            offsetListener.clearCloseOffsets();
                        }
                    } else {
                        if (open) {
                            offsetListener.editOpenOffset(position);
                        } else {
                            offsetListener.editCloseOffset(position);
                        }
                    }
                }
            }
        };
        private CompoundButton.OnCheckedChangeListener headerToggleListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked header toggle means per-day offsets, and an unchecked one means a
                // single all-day value.
                allDay = !isChecked;
                if (offsetListener != null) {
                    if (open) {
                        offsetListener.setOpenAllDay(allDay);
                    } else {
                        offsetListener.setCloseAllDay(allDay);
                    }
                }
                // notifyDataSetChanged reads allDay again from the source whenever a source is
                // set. The local value set above is therefore replaced by whatever the source now
                // reports.
                notifyDataSetChanged();
            }
        };

        public OffsetAdapter(boolean open) {
            this.open = open;
        }

        @Override
        public int getCount() {
            // Row 0 is the header. All-day mode adds one row for the shared offset, giving 2 rows,
            // and per-day mode adds seven day rows, giving 8. Without loaded offsets the list is
            // empty, even in all-day mode.
            return offsets == null ? 0 : (allDay ? 2 : 8);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Two view types keep header rows and day rows from being recycled as each other; this
         * matches getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // position - 1 < 0 holds only for row 0, the header.
                final int layoutId = position - 1 < 0 ? R.layout.row_advanced_hvac_offset_header : R.layout.row_advanced_hvac_schedule;
                final Context context = getContext();
                convertView = LayoutInflater.from(context)
                        .inflate(layoutId,
                                parent,
                                false);
                // Listeners are attached only when a row is first inflated, and recycled rows keep
                // them.
                if (layoutId == R.layout.row_advanced_hvac_offset_header) {
                    ((TextView) convertView.findViewById(R.id.offset_header_label)).setText(this.open ? R.string.edit_advanched_hvac_from_open_label : R.string.edit_advanched_hvac_from_close_label);
                    ((CompoundButton) convertView.findViewById(R.id.offset_header_toggle)).setOnCheckedChangeListener(this.headerToggleListener);
                } else {
                    convertView.findViewById(R.id.hvac_offset_button).setOnClickListener(this.offsetClickListener);
                }
            }

            if (position - 1 < 0) {
                ((CompoundButton) convertView.findViewById(R.id.offset_header_toggle)).setChecked(!this.allDay);
            } else {
                // In all-day mode, row 1 shows the default offset and ignores the array. Example:
                // -90 shows "1 hr 30 min Before", 45 shows "0 hr 45 min After", and 0 counts as
                // After.
                final short offsetMinutes = (short) (this.allDay ? this.defaultOffset : this.offsets[position - 1]);
                final short hours = (short) (Math.abs(offsetMinutes) / 60);
                final short minutes = (short) (Math.abs(offsetMinutes) % 60);
                final boolean isNegative = offsetMinutes < 0;

                final TextView dayLabel = (TextView) convertView.findViewById(R.id.row_advanced_schedule_day_label);
                // In all-day mode the day label is made invisible but not gone, so the row keeps
                // its layout.
                dayLabel.setVisibility(this.allDay ? View.INVISIBLE : View.VISIBLE);
                dayLabel.setText(this.days[position - 1]);
                final Button offsetButton = (Button) convertView.findViewById(R.id.hvac_offset_button);
                // The tag holds the zero-based day index that offsetClickListener passes to the
                // edit call.
                offsetButton.setTag(position - 1);
                offsetButton.setText(String.format(Locale.US, "%d hr %d min %s", hours, minutes, isNegative ? "Before" : "After"));
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public void notifyDataSetChanged() {
            if (EditAdvancedHvacView.this.hvacDataSource != null) {
                // Values are cached here so getView does not query the source for each row. With
                // no source, offsets becomes null and getCount drops to 0.
                this.offsets = this.open ? hvacDataSource.getOpenOffsets() : hvacDataSource.getCloseOffsets();
                this.defaultOffset = this.open ? hvacDataSource.getOpenDefaultOffsetShort() : hvacDataSource.getOpenDefaultOffset();
                this.allDay = this.open ? hvacDataSource.isOpenAllDay() : hvacDataSource.isCloseAllDay();
            } else {
                this.offsets = null;
            }
            super.notifyDataSetChanged();
        }
    }

    /**
     * A null Byte in either pair of a set point blanks that button's label.
     */
    public interface HvacDataSource {
        Byte getOccupiedFirstByte();

        Byte getOccupiedSecondByte();

        Byte getVacantFirstByte();

        Byte getVacantSecondByte();

        /**
         * In per-day mode, getView reads indexes 0 to 6 of these arrays, so each must hold at
         * least seven values, starting with Sunday.
         */
        short[] getOpenOffsets();

        short[] getCloseOffsets();

        short getOpenDefaultOffset();

        short getOpenDefaultOffsetShort();

        boolean isOccupiedUseFacility();

        boolean isVacantUseFacility();

        boolean isOpenAllDay();

        boolean isCloseAllDay();
    }

    public interface SetPointListener {
        void editOccupiedSetPoints();

        void editVacantSetPoints();

        void setOccupiedUseFacility(boolean use);

        void setVacantUseFacility(boolean use);
    }

    public interface OffsetChangeListener {
        void editOpenOffset(int position);

        void editCloseOffset(int position);

        void setOpenAllDay(boolean allDay);

        void setCloseAllDay(boolean allDay);

        void clearOpenOffsets();

        void clearCloseOffsets();
    }

    /**
     * Each page is a new ListView wrapped around one of the given adapters. destroyItem removes
     * it, so a page is rebuilt whenever the pager instantiates it again.
     */
    private static class OffsetPagerAdapter extends PagerAdapter {

        private BaseAdapter[] adapters;

        public OffsetPagerAdapter(BaseAdapter[] adapters) {
            this.adapters = adapters;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.adapters.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ListView listView = new ListView(container.getContext(), null, android.R.attr.listViewStyle);
            listView.setAdapter(this.adapters[position]);
            container.addView(listView);

            return listView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ListView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }
    }
}
