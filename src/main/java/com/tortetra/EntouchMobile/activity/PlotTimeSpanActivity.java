/*
 * Serves as the abstract base for graph list screens that plot a one-day or seven-day window in
 * the facility's time zone. It keeps three pieces of state: the span length, whether the window is
 * the most recent span, and the time zone. All three are restored across recreation. Menu items
 * switch the span, pick a start date or jump to the latest span, and each path ends in setRange
 * with a new start. onStart supplies a default start of one day ago when none is set.
 */
package com.tortetra.EntouchMobile.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;

import com.androidplot.xy.XYPlot;

import graph.GraphDataSet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class PlotTimeSpanActivity extends BaseGraphListActivity
{
	private TimeZone timeZone;
	private int spanDays = 1;
	private boolean showingLastSpan = false;

	/**
	 * The constructor arguments are passed unchanged to BaseGraphListActivity.
	 */
	public PlotTimeSpanActivity(int requestWhat, int labelId)
	{
		super(requestWhat, labelId);
	}

	/**
	 * Provides a simple mechanism for activities to detail their labels.
	 *
	 * @param sb The StringBuilder instance to append to.
	 * @param plot The plot the label is showing detail for.
	 * @param idx The index of the label that is being detailed.
	 * @param series The data set the label belongs to.
	 */
	protected abstract void appendLabelDetails(StringBuilder sb, XYPlot plot, Integer idx, GraphDataSet series);

	/**
	 * The header is the point's timestamp, formatted in the facility zone with its own trailing
	 * newline, followed by the subclass details. One final newline is trimmed, so a subclass that
	 * appends nothing still yields a single-line tooltip.
	 */
	@Override
	public String getTooltipText(XYPlot plot, Integer idx, GraphDataSet series)
	{
		final Calendar gmt = Calendar.getInstance();
		gmt.setTimeZone(getTimeZone());
		gmt.setTimeInMillis(series.domainValues[idx]);

		final DateFormat format = new SimpleDateFormat("hh:mma MM/dd\n", Locale.US);
		format.setTimeZone(timeZone);

		final StringBuilder sb = new StringBuilder();
		sb.append(format.format(gmt.getTime()));
		appendLabelDetails(sb, plot, idx, series);

		if (sb.charAt(sb.length()-1) == '\n')
			sb.delete(sb.length()-1, sb.length());

		return sb.toString();
	}

	@Override
	protected int getSpan()
	{
		return spanDays;
	}

	@Override
	public String getDatePattern()
	{
		return "hh:mm a\nMM/dd";
	}

	@Override
	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	/**
	 * The window normally runs from the start date to span days later. A one-day span is never
	 * clamped, even if it ends in the future. For a seven-day span starting three days ago, the
	 * end would fall four days ahead. The range then becomes tomorrow minus eight days through
	 * tomorrow, an eight-day window.
	 */
	protected Date[] getDateRange()
	{
		final Date start = getStartDate();

		final Calendar gmt = Calendar.getInstance(Locale.US);
		gmt.setTime(start);
		gmt.setTimeZone(getTimeZone());
		gmt.add(Calendar.DAY_OF_MONTH, getSpan());

		final Date end;

		if (getSpan() == 1 || gmt.getTimeInMillis() <= new Date().getTime())
			end = gmt.getTime();
		else
		{
			// Range would end in the future: show the last week up to tomorrow instead
			gmt.setTime(new Date());
			gmt.add(Calendar.DAY_OF_MONTH, 1);
			end = gmt.getTime();
			gmt.add(Calendar.DAY_OF_MONTH, -8);
			return new Date[] { gmt.getTime(), end };
		}

		return new Date[] { start, end };
	}

	protected boolean isShowingLastSpan()
	{
		return showingLastSpan;
	}

	/**
	 * Falls back to the device's default zone when the intent carries no FacilityTimeZone.
	 */
	protected void loadTimeZone()
	{
		timeZone = (TimeZone) getIntent().getSerializableExtra("FacilityTimeZone");
		if (timeZone == null)
			timeZone = TimeZone.getDefault();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadTimeZone();

		if (savedInstanceState != null)
		{
			showingLastSpan = savedInstanceState.getBoolean("IS_LAST");
			spanDays = savedInstanceState.getInt("SPAN");
		}
	}

	protected static int getPointCount(boolean dayView)
	{
		if (dayView)
			return 288;

		return 336;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The latest-span item is hidden while that span is already showing. Its title and the
		// swap item's title follow spanDays.
		final MenuItem lastItem = menu.add((spanDays == 1) ? "LAST 24 HOURS" : "LAST 7 DAYS")
			.setVisible(!showingLastSpan);
		final MenuItem selectItem = menu.add("Select").setIcon(android.R.drawable.ic_menu_month);
		final MenuItem swapRange = menu.add((spanDays == 1) ? "7 Day View" : "1 Day View");

		selectItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// The same Calendar is first set to the current start to seed the picker, and
				// later overwritten with the chosen date at midnight in the facility zone.
				final Calendar gmt = Calendar.getInstance(Locale.US);
				gmt.setTimeZone(getTimeZone());
				final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day)
					{
						gmt.set(Calendar.MONTH, month);
						gmt.set(Calendar.YEAR, year);
						gmt.set(Calendar.DAY_OF_MONTH, day);
						gmt.set(Calendar.HOUR_OF_DAY, 0);
						gmt.set(Calendar.MINUTE, 0);
						gmt.set(Calendar.SECOND, 0);
						gmt.set(Calendar.MILLISECOND, 0);

						showingLastSpan = false;
						setRange(gmt.getTime(), 0);
						lastItem.setVisible(true);
					}
				};

				gmt.setTime(getStartDate());
				final DatePickerDialog dialog = new DatePickerDialog(PlotTimeSpanActivity.this, listener,
					gmt.get(Calendar.YEAR), gmt.get(Calendar.MONTH), gmt.get(Calendar.DAY_OF_MONTH));

				limitDatePicker(dialog);
				dialog.show();
				return true;
			}
		});

		swapRange.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// Toggles between 1 and 7 days and keeps the current start, so getDateRange may
				// clamp a seven-day window that would run past now.
				spanDays = (spanDays == 1) ? 7 : 1;
				item.setTitle((spanDays == 1) ? "7 Day View" : "1 Day View");
				lastItem.setTitle((spanDays == 1) ? "LAST 24 HOURS" : "LAST 7 DAYS");
				setRange(getStartDate(), 0);
				return true;
			}
		});

		lastItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				item.setVisible(false);
				showingLastSpan = true;

				// The start is now minus spanDays in the facility zone, for example 24 hours ago
				// in the one-day view.
				final Calendar gmt = Calendar.getInstance(Locale.US);
				gmt.setTimeZone(getTimeZone());
				gmt.add(Calendar.DAY_OF_MONTH, -spanDays);
				setRange(gmt.getTime(), 0);

				return true;
			}
		});

		MenuItemCompat.setShowAsAction(lastItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItemCompat.setShowAsAction(selectItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItemCompat.setShowAsAction(swapRange, MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("IS_LAST", showingLastSpan);
		outState.putInt("SPAN", spanDays);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// With no start yet, it defaults to one day before now in the device zone, whatever span
		// was restored.
		Date start = getStartDate();
		if (start == null)
		{
			showingLastSpan = true;

			final Calendar gmt = Calendar.getInstance(Locale.US);
			gmt.add(Calendar.DAY_OF_MONTH, -1);
			start = gmt.getTime();
		}

		setRange(start, 0);
	}
}
