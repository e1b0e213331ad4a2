/*
 * Tests the facility energy screen, which is reached from the facility screen's menu, using data
 * the portal returns after sign-in. A screen test opens a facility with
 * FacilityScreensTest.openFacility, taps a menu item and follows the started activity. It then
 * waits with TestHost.await until the list adapter holds four graphs whose first day and day count
 * match the range it asked for. midnight and firstOfLastMonth build the expected day boundaries
 * from the default Calendar. Two tests work without loaded graphs: one builds an HVAC series by
 * hand, and the other reads the limits of the month picker and the date picker under different
 * stored user roles.
 */
package com.tortetra.EntouchMobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortetra.EntouchMobile.TestHost;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Locale;

import app.dimmer2.GraphFragment;
import graph.GraphDataSet;
import model.BitFlags;

/** Facility energy and HVAC-minute graphs (issue 13, job 5) and the graph rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FacilityEnergyGraphsTest
{
    /** Local midnight, days from today. */
    static long midnight(int days)
    {
        // Calendar.add rolls over month and year as needed. Taken on the 10th of the month after a
        // 28-day month, -28 lands on the 10th of that shorter month, or on the 11th in a leap
        // year. The time fields are then cleared to give local midnight.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    static GraphDataSet graph(ListView list, int position)
    {
        // Adapter items are cast to GraphDataSet; positions 0 to 3 are the four graphs that
        // loaded() checks.
        return (GraphDataSet) list.getAdapter().getItem(position);
    }

    static boolean loaded(ListView list, long firstDay, int days)
    {
        // A null adapter, or any count other than four, means the graphs are not all built yet, so
        // await keeps polling.
        if (list.getAdapter() == null || list.getAdapter().getCount() != 4)
            return false;
        for (int i = 0; i < 4; i++)
        {
            long[] x = graph(list, i).domainValues;
            // Every graph must cover exactly the asked number of days, starting at the asked
            // midnight. A graph still holding the previous range fails here, and that is what
            // makes await wait through a change of range.
            if (x.length != days || x[0] != firstDay)
                return false;
        }
        return true;
    }

    @Test
    public void energyGraphsShowTheLast28DaysAMonthPickedAndOneGraphFullScreen() throws Exception
    {
        FacilityInformationActivity facility = FacilityScreensTest.openFacility(1);
        FacilityScreensTest.tapMenu(facility, R.id.facility_energy_graph);
        FacilityEnergyUsageActivity energy = FacilityScreensTest.follow(facility, FacilityEnergyUsageActivity.class);
        ListView list = (ListView) energy.findViewById(android.R.id.list);
        // The default range is 28 days long and starts at midnight 28 days back, so it ends before
        // today.
        TestHost.await(() -> loaded(list, midnight(-28), 28));
        assertEquals("Energy use (kWh)", graph(list, 0).title);
        assertEquals("Energy use by category (kWh)", graph(list, 1).title);
        assertEquals("HVAC minutes", graph(list, 2).title);
        assertEquals("HVAC minutes by zone", graph(list, 3).title);
        // The first row shows its graph as a BitmapDrawable inside an ImageView.
        assertTrue(((ImageView) list.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        // The total graph's tooltip costs the day's kWh at its rate, the stand-in's 0.11 per kWh.
        GraphDataSet total = graph(list, 0);
        // Index 27 is the last of the 28 days. Its kWh is the sum of the first two series, and the
        // tooltip must show that sum times 0.11 to two decimals; for example, 40 kWh gives Cost:
        // $4.40.
        double kwh = total.series[0].getY(27).doubleValue() + total.series[1].getY(27).doubleValue();
        String tip = energy.getTooltipText(null, 27, total);
        assertTrue(tip, tip.contains(String.format(Locale.US, "Cost: $%.2f", kwh * 0.11)));

        FacilityScreensTest.tapMenu(energy, R.id.facility_energy_graph_select_date);
        // List positions count months back from the current month, as monthsOffered checks, so
        // position 1 is last month. The expected day count is that month's length, from
        // getActualMaximum, between 28 and 31.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        int days = month.getActualMaximum(Calendar.DATE);
        TestHost.await(() -> loaded(list, firstOfLastMonth(), days));

        // Last 28 days restores the default range, which await sees as four 28-day graphs again.
        FacilityScreensTest.tapMenu(energy, R.id.facility_energy_graph_last_28_days);
        TestHost.await(() -> loaded(list, midnight(-28), 28));

        // Clicking row 2, HVAC minutes, opens that graph full screen in a GraphFragment tagged
        // with its class name. settle lets the fragment transaction run before the fragment is
        // looked up.
        list.performItemClick(list.getChildAt(2), 2, 0);
        TestHost.settle();
        GraphFragment full = (GraphFragment) energy.getSupportFragmentManager().findFragmentByTag(GraphFragment.class.getName());
        ListView legend = (ListView) full.getView().findViewById(R.id.entouch_legend);
        String screen = TestHost.screenText(energy);
        // The full-screen legend lists the HVAC series in the order Heat, Cool, Fan, Idle.
        assertTrue(screen, screen.contains("Heat\nCool\nFan\nIdle\n"));
        GraphDataSet.SeriesLegendItem fan = graph(list, 2).series[2];
        assertTrue(fan.size() > 0);
        // Clicking the third legend row turns Fan off. The same series object as the list graph's
        // then reports size 0, as a hidden series does.
        legend.performItemClick(legend.getChildAt(2), 2, 0);
        assertFalse(fan.visible);
        assertEquals(0, fan.size());
    }

    @Test
    public void stackedGraphsScaleToTheLargestDayAndSkipMissingOrHiddenPoints()
    {
        // Three series over two days, with values per series per day: Heat 120 and 10, Cool 30 and
        // missing, Fan missing and 5.
        FacilityEnergyUsageActivity.HvacSeries minutes = new FacilityEnergyUsageActivity.HvacSeries("HVAC minutes", 3,
            new String[] {"Heat", "Cool", "Fan"}, null);
        minutes.setTimestamps(new long[] {midnight(-2), midnight(-1)});
        minutes.setValues(new Integer[][] {{120, 10}, {30, null}, {null, 5}});
        minutes.computeMaxStackedTotal();
        // The upper bound is the tallest day's stack. Day one is 120 + 30 = 150 and day two is 10
        // + 5 = 15, so the bound is 150; nulls add nothing, and the lower bound is 0.
        assertEquals(Integer.valueOf(150), minutes.rangeUpper);
        assertEquals(Integer.valueOf(0), minutes.rangeLower);
        // A missing value stays null in its series rather than becoming 0.
        assertNull(minutes.series[1].getY(1));
        // Fan reports size 2 although one of its points is null, so size counts days, not non-null
        // values.
        assertEquals(2, minutes.series[2].size());
        // Hiding the series makes size report 0 whatever data it holds.
        minutes.series[2].visible = false;
        assertEquals(0, minutes.series[2].size());
    }

    @Test
    public void zoneGraphBuiltWithoutColoursListsItsZonesInTheFullScreenLegend() throws Exception
    {
        FacilityInformationActivity facility = FacilityScreensTest.openFacility(1);
        FacilityScreensTest.tapMenu(facility, R.id.facility_energy_graph);
        FacilityEnergyUsageActivity energy = FacilityScreensTest.follow(facility, FacilityEnergyUsageActivity.class);
        ListView list = (ListView) energy.findViewById(android.R.id.list);
        TestHost.await(() -> loaded(list, midnight(-28), 28));
        // The zone graph carries no colour array.
        assertNull(graph(list, 3).colors);
        // Clicking position 3 with a null view still opens the zone graph full screen.
        list.performItemClick(null, 3, 0);
        TestHost.settle();
        String screen = TestHost.screenText(energy);
        // The order of zones in the legend is not fixed, so either order passes.
        assertTrue(screen, screen.contains("Lobby\nConference Room\n") || screen.contains("Conference Room\nLobby\n"));
        ListView legend = (ListView) energy.findViewById(R.id.entouch_legend);
        // Even without given colours, the legend gives the two zones different swatch colours.
        assertNotEquals(swatch(legend, 0), swatch(legend, 1));
    }

    static int swatch(ListView legend, int row)
    {
        // Reads the colour of a legend row's swatch. The cast fails if its background is not a
        // ColorDrawable.
        return ((ColorDrawable) legend.getChildAt(row).findViewById(R.id.row_legend_swatch).getBackground()).getColor();
    }

    @Test
    public void monthPickerAndDatePickerReachBackByTheUsersRoles() throws Exception
    {
        FacilityInformationActivity facility = FacilityScreensTest.openFacility(1);
        FacilityScreensTest.tapMenu(facility, R.id.facility_energy_graph);
        FacilityEnergyUsageActivity energy = FacilityScreensTest.follow(facility, FacilityEnergyUsageActivity.class);
        // The account is an enterprise and a 360 user: two years back for both pickers.
        assertEquals(24, monthsOffered(energy));
        // The date picker's minimum lies 24 months before now.
        assertEquals(-24, monthsBackOfDatePicker(energy));

        // With only BIT_5 set, the month picker still lists 24 months, but the date picker reaches
        // back only 3.
        Settings.User.setUserRole(TestHost.app(), BitFlags.BIT_5);
        assertEquals(24, monthsOffered(energy));
        assertEquals(-3, monthsBackOfDatePicker(energy));

        // With no role bits set, both pickers reach back 3 months.
        Settings.User.setUserRole(TestHost.app(), BitFlags.NONE);
        assertEquals(3, monthsOffered(energy));
        assertEquals(-3, monthsBackOfDatePicker(energy));
    }

    /** Months the month picker lists; the month of the shown range is the checked one. */
    static int monthsOffered(FacilityEnergyUsageActivity energy)
    {
        FacilityScreensTest.tapMenu(energy, R.id.facility_energy_graph_select_date);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -28);
        Calendar now = Calendar.getInstance();
        // Counts months from the start of the default range to now. The year term handles January,
        // where 28 days back is December: 1*12 + 0 - 11 = 1. On the 10th of a month the result is
        // 1; on the 30th of a 31-day month it is 0. The checked item must sit that many positions
        // down.
        int back = (now.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - start.get(Calendar.MONTH);
        assertEquals(back, picker.getListView().getCheckedItemPosition());
        picker.dismiss();
        // The number of months offered is the length of the list view, read after the dialog is
        // dismissed.
        return picker.getListView().getCount();
    }

    /** How far back, in whole months, the date picker of the time-span graphs lets the user go. */
    static int monthsBackOfDatePicker(FacilityEnergyUsageActivity energy)
    {
        // A picker opened on January 2020 is handed to limitDatePicker, which sets its minimum and
        // maximum dates.
        DatePickerDialog picker = new DatePickerDialog(energy, null, 2020, 0, 1);
        energy.limitDatePicker(picker);
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(picker.getDatePicker().getMinDate());
        Calendar now = Calendar.getInstance();
        // The latest selectable date must not be later than now.
        assertTrue(picker.getDatePicker().getMaxDate() <= now.getTimeInMillis());
        // Gives the months from now back to the minimum date, as a negative number. A minimum in
        // the same month two years back gives -2*12 + 0 = -24.
        return (min.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + min.get(Calendar.MONTH) - now.get(Calendar.MONTH);
    }

    static long firstOfLastMonth()
    {
        Calendar day = Calendar.getInstance();
        // Stepping back a month from January also steps the year back. Setting the date to 1
        // before the time is cleared gives the first midnight of last month, even when today is
        // the 31st.
        day.add(Calendar.MONTH, -1);
        day.set(Calendar.DATE, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
