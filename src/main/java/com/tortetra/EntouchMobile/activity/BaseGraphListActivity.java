/*
 * Base activity that keeps an array of graph data sets and a date range, and serves them to a list
 * fragment and a full-screen graph fragment through their host interfaces. Subclasses call
 * setRange, which stores the range and then calls onRangeChanged so they can load data. They then
 * pass the result to setEntries, which stores it and asks each attached fragment to reload.
 * Clicking a graph records its index and pushes a graph fragment, which reads that set back
 * through getDataSet. The index, start date and span are kept in the saved instance state.
 */
package com.tortetra.EntouchMobile.activity;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.tortetra.EntouchMobile.EntouchActivity;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.fragment.GraphListFragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.dimmer2.GraphFragment;

import graph.GraphDataSet;

import model.BitFlags;

public abstract class BaseGraphListActivity extends EntouchActivity implements GraphListFragment.GraphHost, GraphFragment.GraphHost {

    protected GraphDataSet[] entries;
    /**
     * The value -1 means no graph has been clicked yet, and getDataSet then returns null.
     */
    private int displayIndex = -1;
    /**
     * Returned by getItemLayoutId, while fragmentId is used by refreshFragments to find the list
     * fragment.
     */
    private final int containerId;
    private final int fragmentId;

    private Date startDate;
    private int span;

    protected BaseGraphListActivity(final int containerId, final int fragmentId) {
        this.containerId = containerId;
        this.fragmentId = fragmentId;
    }

    @Override
    public List<GraphDataSet> getGraphData() {
        return Arrays.asList(entries);
    }

    @Override
    public boolean isLegendVisible() {
        return true;
    }

    protected int getSpan() {
        return this.span;
    }

    protected Date getStartDate() {
        return this.startDate;
    }

    protected abstract void onRangeChanged();

    protected void refreshFragments() {
        final FragmentManager manager = getSupportFragmentManager();
        // Looked up by its class-name tag, which is the same tag onGraphClicked uses when it adds
        // the fragment.
        final GraphFragment graphFragment = (GraphFragment) manager.findFragmentByTag(GraphFragment.class.getName());
        if (graphFragment != null) {
            graphFragment.refreshData();
        }
        final GraphListFragment listFragment = (GraphListFragment) manager.findFragmentById(this.fragmentId);
        if (listFragment != null) {
            listFragment.refreshData();
        }
    }

    /**
     * setMinDate and setMaxDate on the dialog's DatePicker exist only from API level 11, so the
     * method is marked for that level.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void limitDatePicker(final DatePickerDialog picker) {
        final Calendar now = Calendar.getInstance(Locale.US);
        now.setTime(new Date());
        final long maxDate = now.getTimeInMillis();
        picker.getDatePicker().setMaxDate(maxDate);

        // Roles with both flags may go back two years and all other roles three months. For a
        // picker opened on the 15th, a plain role's earliest selectable day is the 15th three
        // months earlier.
        if (Settings.User.getUserRole(this).hasFlags(BitFlags.BIT_5, BitFlags.BIT_14)) {
            now.add(Calendar.YEAR, -2);
        } else {
            now.add(Calendar.MONTH, -3);
        }
        final long minDate = now.getTimeInMillis();
        picker.getDatePicker().setMinDate(minDate);

    }

    protected void setEntries(final GraphDataSet[] entries) {
        this.entries = entries;
        refreshFragments();
    }

    /**
     * Both fields are set before onRangeChanged, so the subclass sees the new values through
     * getSpan and getStartDate.
     */
    protected void setRange(final Date start, final int span) {
        this.span = span;
        this.startDate = start;
        onRangeChanged();

    }

    @Override
    public int getItemLayoutId() {
        return this.containerId;
    }

    @Override
    public void onGraphClicked(GraphDataSet dataSet, int index) {
        // Stored before the transaction, so the new fragment gets this entry when it calls
        // getDataSet.
        displayIndex = index;
        final GraphFragment graphFragment = new GraphFragment();
        // Replaces the whole content view, and addToBackStack lets Back return to the list.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, graphFragment, GraphFragment.class.getName()).addToBackStack(null).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            displayIndex = savedInstanceState.getInt("DISPLAY_INDEX", -1);
            startDate = (Date) savedInstanceState.getSerializable("START_DATE");
            // A missing key leaves span at 0 and startDate null, the same as on a first launch.
            span = savedInstanceState.getInt("SPAN");
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("DISPLAY_INDEX", displayIndex);
        outState.putSerializable("START_DATE", startDate);
        outState.putInt("SPAN", span);

    }

    @Override
    public GraphDataSet getDataSet() {
        return displayIndex != -1 ? entries[displayIndex] : null;
    }
}
