/*
 * Wraps an Android Cursor of schedule rows and reads the current row's columns by index. The
 * constructor looks up each column's index once, so the getters only read by index. When a column
 * is absent from the result, or there is no cursor at all, most getters return null and isSkipped
 * returns true. Callers step through the rows with advance. A newly queried cursor sits before its
 * first row, so advance is called before the first read.
 */
package app.cursor;

import android.database.Cursor;

import model.Occupancy;

public class ScheduleCursor {
	private final Cursor cursor;
	private final int periodIndex;
	private final int dayOfTheWeekIndex;
	private final int coolSetPointIndex;
	private final int heatSetPointIndex;
	private final int isSkippedIndex;
	private final int startHourIndex;
	private final int startMinuteIndex;
	private final int occupancyStatusIndex;
	private final int offsetIndex;
	
	/**
	 * getColumnIndex returns -1 for a column that is not in the result. That is the same marker
	 * the null branch sets, so each getter needs only one check.
	 */
	public ScheduleCursor(Cursor cursor) {
		this.cursor = cursor;
		if (cursor != null) {
			periodIndex = cursor.getColumnIndex("Period");
			dayOfTheWeekIndex = cursor.getColumnIndex("DayOfTheWeek");
			coolSetPointIndex = cursor.getColumnIndex("CoolSetPoint");
			heatSetPointIndex = cursor.getColumnIndex("HeatSetPoint");
			isSkippedIndex = cursor.getColumnIndex("IsSkipped");
			startHourIndex = cursor.getColumnIndex("StartHour");
			startMinuteIndex = cursor.getColumnIndex("StartMinute");
			occupancyStatusIndex = cursor.getColumnIndex("OccupancyStatus");
			offsetIndex = cursor.getColumnIndex("Offset");
		} else {
			// Without a cursor every column counts as missing
			periodIndex = -1;
			dayOfTheWeekIndex = -1;
			coolSetPointIndex = -1;
			heatSetPointIndex = -1;
			isSkippedIndex = -1;
			startHourIndex = -1;
			startMinuteIndex = -1;
			occupancyStatusIndex = -1;
			offsetIndex = -1;
		}
		
	}
	
	public Short getCoolSetPoint() {
		if (coolSetPointIndex == -1) {
			return null;
		}
		return cursor.getShort(coolSetPointIndex);
	}
	public Byte getDayOfTheWeek() {
		if (dayOfTheWeekIndex == -1) {
			return null;
		}
		// The value is read as a short and then narrowed to a byte, so only its low eight bits are
		// kept.
		return (byte) cursor.getShort(dayOfTheWeekIndex);
	}
	public Integer getOffset() {
		if (offsetIndex == -1) {
			return null;
		}
		// Offset is the only column here that checks for SQL NULL and returns null for it. The
		// other getters read the column with getShort directly.
		return cursor.isNull(offsetIndex) ? null : cursor.getInt(offsetIndex);
	}
	public Short getHeatSetPoint() {
		if (heatSetPointIndex == -1) {
			return null;
		}
		return cursor.getShort(heatSetPointIndex);
	}
	/**
	 * A missing column defaults to skipped (true), not to false.
	 */
	public boolean isSkipped() {
		if (isSkippedIndex == -1) {
			return true;
		}
		return cursor.getShort(isSkippedIndex) == 1;
	}
	public boolean advance() {
		// With no cursor this returns false, so a loop driven by advance ends at once.
		return cursor != null ? cursor.moveToNext() : false;
	}
	public Occupancy getOccupancyStatus() {
		if (occupancyStatusIndex == -1) {
			return null;
		}
		// The stored code is narrowed to a byte before Occupancy.fromCode maps it.
		return Occupancy.fromCode((byte) cursor.getShort(occupancyStatusIndex));
	}
	public Byte getPeriod() {
		if (periodIndex == -1) {
			return null;
		}
		return (byte) cursor.getShort(periodIndex);
	}
	public Short getStartHour() {
		if (startHourIndex == -1) {
			return null;
		}
		return cursor.getShort(startHourIndex);
	}
	public Short getStartMinute() {
		if (startMinuteIndex == -1) {
			return null;
		}
		return cursor.getShort(startMinuteIndex);
	}
}
