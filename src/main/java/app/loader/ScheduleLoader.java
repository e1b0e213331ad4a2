/*
 * Builds loader callbacks that load a device's basic or advanced schedule rows for one MAC
 * address, sorted by day and then by period. When loading finishes, the callback also queries the
 * advanced-settings table for the same address and copies its first row into a Settings2. It then
 * hands the presenter both a ScheduleCursor over the loaded rows and those settings. On reset, the
 * presenter receives null for both.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import app.cursor.ScheduleCursor;
import app.listener.CommandListener;

import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;

import android.support.v4.content.Loader;

import model.ScheduleType;

import app.util.CursorUtils;

public class ScheduleLoader extends BaseLoader<CommandListener> {
	/**
	 * The column names match what ScheduleCursor looks up. For the computed _id, day 3 and period
	 * 2 give (3 << 8) + 2 = 770.
	 */
	private static final String[] PROJECTION = {
		"Period",
		"DayOfTheWeek",
		"CoolSetPoint",
		"HeatSetPoint",
		"IsSkipped",
		"StartHour",
		"StartMinute",
		"OccupancyStatus",
		"Offset",
		// Unique row id built from day of the week and period
		"((DayOfTheWeek << 8) + Period) as _id"
	};
	
	public ScheduleLoader(CommandListener presenter) {
		super(presenter);
	}

	public LoaderManager.LoaderCallbacks<Cursor> createLoader(final Context context, final String macAddress, final ScheduleType scheduleType) {
		return new LoaderManager.LoaderCallbacks<Cursor>() {
			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
				presenter.onCommand(null, null);
			}
			
			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
				// IsAdvanced is matched against 1 for ScheduleType.Advanced and against 0 for any
				// other type.
				return TableQuery.forTable(EntouchContract.HvacScheduleTable.class)
					.setProjection(PROJECTION)
					.where("MiWiMacAddress = ?", macAddress)
					.andWhere("IsAdvanced = ?", scheduleType == ScheduleType.Advanced ? 1 : 0)
					.orderByEach(new String[] {
						"DayOfTheWeek", "Period"
					}, new boolean[] {
						true, true
					})
					.loader(context);
			}
			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
				// settings stays null when no advanced row exists for the address, and the
				// presenter then receives null.
				Settings2 settings = null;
				Cursor c = null;
				try {
					// This query runs directly inside onLoadFinished, which loaders call on the
					// main thread. It does not go through a loader.
					c = TableQuery.forTable(EntouchContract.AdvancedHvacScheduleTable.class)
						.where("MiWiMacAddress = ?", macAddress)
						.query(context);
					// Only the first matching row is read, and any further rows are ignored.
					if (c.moveToFirst()) {
						settings = new Settings2();
						{
							int col = c.getColumnIndex("OccupiedCoolSet");
							// A NULL column stays null. Otherwise the short is narrowed to a byte,
							// and the same holds for the three setpoints below.
							settings.occupiedCoolSet = c.isNull(col) ? null : (byte) c.getShort(col);
						}
						{
							int col = c.getColumnIndex("OccupiedHeatSet");
							settings.occupiedHeatSet = c.isNull(col) ? null : (byte) c.getShort(col);
						}
						{
							int col = c.getColumnIndex("VacantCoolSet");
							settings.vacantCoolSet = c.isNull(col) ? null : (byte) c.getShort(col);
						}
						{
							int col = c.getColumnIndex("VacantHeatSet");
							settings.vacantHeatSet = c.isNull(col) ? null : (byte) c.getShort(col);
						}
						{
							// A daily offset applies to every day, otherwise there is one per weekday
							int col = c.getColumnIndex("OpenOffsetDaily");
							// A non-null daily value gives an array of length 1. Otherwise the
							// array has seven entries, OpenOffset1 through OpenOffset7, so readers
							// tell the two cases apart by length.
							if (!c.isNull(col)) {
								settings.openOffsets = new Short[] {
									c.getShort(col)
								};
							} else {
								settings.openOffsets = new Short[] {
									c.getShort(c.getColumnIndex("OpenOffset1")),
									c.getShort(c.getColumnIndex("OpenOffset2")),
									c.getShort(c.getColumnIndex("OpenOffset3")),
									c.getShort(c.getColumnIndex("OpenOffset4")),
									c.getShort(c.getColumnIndex("OpenOffset5")),
									c.getShort(c.getColumnIndex("OpenOffset6")),
									c.getShort(c.getColumnIndex("OpenOffset7"))
								};
							}
						}
						{
							// Close offsets follow the same rule: length 1 for a daily value,
							// seven entries otherwise.
							int col = c.getColumnIndex("CloseOffsetDaily");
							if (!c.isNull(col)) {
								settings.closeOffsets = new Short[] {
									c.getShort(col)
								};
							} else {
								settings.closeOffsets = new Short[] {
									c.getShort(c.getColumnIndex("CloseOffset1")),
									c.getShort(c.getColumnIndex("CloseOffset2")),
									c.getShort(c.getColumnIndex("CloseOffset3")),
									c.getShort(c.getColumnIndex("CloseOffset4")),
									c.getShort(c.getColumnIndex("CloseOffset5")),
									c.getShort(c.getColumnIndex("CloseOffset6")),
									c.getShort(c.getColumnIndex("CloseOffset7"))
								};
							}
						}
					}
				}
				finally {
					// This closes the settings cursor even if reading throws. The schedule cursor
					// passed on below is not closed here.
					CursorUtils.close(c);
				}
				// By the time this runs, c is closed, so settings holds only values already copied
				// out of it.
				presenter.onCommand(new ScheduleCursor(cursor), settings);
			}
		};
	}
	/**
	 * Each setpoint is null when its column was NULL. Each offset array has length 1 (daily) or 7
	 * (per weekday).
	 */
	public static class Settings2 implements CommandListener.Options {
		public Byte occupiedCoolSet;
		public Byte occupiedHeatSet;
		public Byte vacantCoolSet;
		public Byte vacantHeatSet;
		
		public Short[] openOffsets;
		public Short[] closeOffsets;
	}
}
