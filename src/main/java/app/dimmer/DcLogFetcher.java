/*
 * Loads dimmer log entries for a window that starts at a given date and runs one or seven days,
 * and delivers them to a ResultReceiver. fetchLog first reads the local table through queryLogs
 * and readEntities and sends that set through sendDistinct. When the set holds under 90% of the
 * expected count, fetchLog calls fetchRemaining, which sends async server requests and merges
 * their items with the local ones. It stores the merged list and sends it filtered to the window,
 * so one call can produce two sends to the receiver.
 */
package app.dimmer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.ResultReceiver;

import com.solvolor.library.common.Restful.Request.DcLogRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.EntouchResponseBase;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.entity.DcLogEntity;
import com.tortetra.EntouchMobile.provider.EntouchContract;
import com.tortetra.EntouchMobile.provider.TableQuery;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.converter.EntityConverter;
import app.converter.EntityPredicate;
import model.HoldMode;
import app.io.RequestSender;
import app.util.CursorUtils;

public class DcLogFetcher extends ResultSender {

	/**
	 * Builds one ContentValues row per entity. A null list gives null and an empty list gives an
	 * empty list. Booleans are stored as 1 or 0, which readEntities turns back into booleans by
	 * comparing with 1. The field-to-column pairing must stay the same as in readEntities.
	 */
	private static List<ContentValues> toContentValues(List<DcLogEntity> logs) {

		if (logs == null)
			return null;

		List<ContentValues> contentValues = new LinkedList<ContentValues>();

		for (DcLogEntity log : logs) {

			ContentValues values = new ContentValues();

			values.put("lightLevel", log.logNumber);
			values.put("MiWiMacAddress", log.message);
			values.put("TimeStamp", log.timestamp);

			if (log.payload != null)
				values.put("overrideStatus", log.payload.code);
			else
				values.putNull("overrideStatus");

			values.put("isDrOptOutRemote", log.isActive ? 1 : 0);
			values.put("isOverriden", log.isAlarm ? 1 : 0);
			values.put("isDrRunning", log.isWarning ? 1 : 0);
			values.put("isOnline", log.isFault ? 1 : 0);
			values.put("isDrOptOut", log.isOverride ? 1 : 0);
			values.put("DrEventActive", log.isEnabled ? 1 : 0);

			// Parse endValue as 'Dr Status' and startValue as 'PEM Status'
			values.put("DrStatus", log.endValue);
			values.put("PemStatus", log.startValue);

			contentValues.add(values);
		}

		return contentValues;
	}

	/**
	 * Returns the count reported by bulkInsert, or 0 for a null list without touching the table.
	 */
	private static int insertLogs(Context context, List<DcLogEntity> logs) {

		if (logs == null)
			return 0;

		List<ContentValues> contentValues = toContentValues(logs);

		return TableQuery.forTable(EntouchContract.DcLogTable.class).bulkInsert(context, contentValues);
	}

	/**
	 * A null array counts as needing data. For a day, 288 * 0.90 = 259.2, so 259 logs trigger a
	 * fetch and 260 do not. For a week, 336 * 0.90 = 302.4, so 302 logs trigger a fetch and 303 do
	 * not.
	 */
	private static boolean needsMoreData(DcLogEntity[] logs, boolean isDay) {

		if (logs == null)
			return true;

		// Day: 288
		// Week: 336
		int count = isDay ? 288 : 336;

		return logs.length < count * 0.90;
	}

	/**
	 * Throws IllegalArgumentException for a null address or start before any query runs. cal is
	 * moved to start plus 1 or 7 calendar days, and after the finally block cal.getTime() is
	 * reused as the window end.
	 */
	private static void fetchLog(Context context, boolean isDay, String miwiMacAddress, Date start, ResultReceiver receiver) {

		if (miwiMacAddress == null)
			throw new IllegalArgumentException("No Dimmer MiWi Address provided");

		if (start == null)
			throw new IllegalArgumentException("No start date provided");

		Calendar cal = Calendar.getInstance(Locale.US);
		DcLogEntity[] entities = null;

		Cursor cursor = null;

		try {

			cal.setTime(start);
			cal.add(Calendar.DATE, isDay ? 1 : 7);

			// First check local database
			cursor = queryLogs(context, miwiMacAddress, start, cal.getTime(), isDay);

			entities = readEntities(cursor);

		} finally {

			// readEntities has already copied every row, so entities stays usable after the cursor
			// is closed here.
			CursorUtils.close(cursor);
		}

		// Send results, maybe incomplete
		sendDistinct(receiver, entities);

		// After reporting successfully fetched entities, do we need more data?
		if (needsMoreData(entities, isDay)) {

			fetchRemaining(context, miwiMacAddress, entities, start, cal.getTime(), isDay, receiver);
		}
	}

	/**
	 * Each callback decrements a counter held in a one-element array, because the anonymous class
	 * can only capture final variables. Only the callback that brings the counter to zero stores
	 * and sends the merged list. A failed response sends an error but still counts down, so the
	 * local and successful items are still sent after it.
	 */
	private static void fetchRemaining(final Context context, String miwiMacAddress, DcLogEntity[] entities, final Date start, final Date end, boolean isDay, final ResultReceiver receiver) {

		String interval = isDay ? "day" : "week";

		List<DcLogRequest.Retrieve> requests = new LinkedList<DcLogRequest.Retrieve>();
		requests.add(new DcLogRequest.Retrieve(miwiMacAddress, start, interval));

		// We need to query the next entity if the end of our time interval is today.
		Date now = new Date();
		// Compares year, month and day of the month, so only the same calendar date matches.
		if (now.getYear() == end.getYear() && now.getMonth() == end.getMonth() && now.getDate() == end.getDate())
			requests.add(new DcLogRequest.Retrieve(miwiMacAddress, end, interval));

		// Starts at 1 or 2. For example, a day window that starts yesterday ends on today's date,
		// so a second request for the interval starting at end is added and the counter starts at
		// 2.
		final int[] remaining = new int[] { requests.size() };
		final Context app = context.getApplicationContext();
		// If the receiver has been collected, receiverRef.get() returns null and sendEntities and
		// sendError return without sending.
		final WeakReference<ResultReceiver> receiverRef = new WeakReference<ResultReceiver>(receiver);

		final List<DcLogEntity> results = new LinkedList<DcLogEntity>();
		if (entities != null)
			results.addAll(Arrays.asList(entities));

		for (DcLogRequest.Retrieve request : requests) {

			RequestSender.executeAsync(app, request, new RequestSender.RequestCallback() {
				@Override
				public void onResponse(iRequest request, iResponse response) {

					int left = --remaining[0];

					if (!response.isSuccessful()) {

						sendResponseError(receiverRef.get(), response);

					} else {

						DcLogEntity[] entities = EntityConverter.convert(DcLogEntity.class, ((EntouchResponseBase) response).getItems());

						results.addAll(Arrays.asList(entities));
					}

					if (left <= 0) {

						// Insert what we have locally, for future calls to "retrieve"
						insertLogs(app, results);

						// Only send results for our time interval, of the retrieved results.
						DcLogEntity[] filtered = EntityConverter.filter(new EntityPredicate<DcLogEntity, Boolean>() {
							@Override
							public Boolean test(DcLogEntity entity) {
								// Both bounds are inclusive, matching the BETWEEN used in
								// queryLogs. Items from the second request that fall after end are
								// dropped from the send, but insertLogs has already stored them.
								return entity.timestamp >= start.getTime() && entity.timestamp <= end.getTime();
							}
						}, results).toArray(DcLogEntity.class);

						sendDistinct(receiverRef.get(), filtered);
					}
				}
			});
		}
	}

	/**
	 * Sizes the array by getCount and fills it with moveToNext, which relies on the cursor
	 * starting before its first row.
	 */
	private static DcLogEntity[] readEntities(Cursor cursor) {

		if (cursor == null)
			return null;

		int colLogNumber = cursor.getColumnIndex("lightLevel");
		int colMessage = cursor.getColumnIndex("MiWiMacAddress");
		int colTimeStamp = cursor.getColumnIndex("TimeStamp");
		int colPayload = cursor.getColumnIndex("overrideStatus");
		int colIsActive = cursor.getColumnIndex("isDrOptOutRemote");
		int colIsAlarm = cursor.getColumnIndex("isOverriden");
		int colIsWarning = cursor.getColumnIndex("isDrRunning");
		int colIsFault = cursor.getColumnIndex("isOnline");
		int colIsOverride = cursor.getColumnIndex("isDrOptOut");
		int colIsEnabled = cursor.getColumnIndex("DrEventActive");
		int colEndValue = cursor.getColumnIndex("DrStatus");
		int colStartValue = cursor.getColumnIndex("PemStatus");

		DcLogEntity[] entities = new DcLogEntity[cursor.getCount()];

		int index = 0;

		while (cursor.moveToNext()) {

			DcLogEntity entity = new DcLogEntity();

			entity.logNumber = cursor.getInt(colLogNumber);
			entity.message = cursor.getString(colMessage);
			entity.timestamp = cursor.getLong(colTimeStamp);
			// The stored code is read as a short and narrowed to a byte before HoldMode.fromCode
			// maps it back. A SQL NULL gives a null payload.
			entity.payload = !cursor.isNull(colPayload) ? HoldMode.fromCode(Byte.valueOf((byte) cursor.getShort(colPayload))) : null;
			entity.isActive = cursor.getInt(colIsActive) == 1;
			entity.isAlarm = cursor.getInt(colIsAlarm) == 1;
			entity.isWarning = cursor.getInt(colIsWarning) == 1;
			entity.isFault = cursor.getInt(colIsFault) == 1;
			entity.isOverride = cursor.getInt(colIsOverride) == 1;
			entity.isEnabled = cursor.getInt(colIsEnabled) == 1;

			// Parse endValue as 'Dr Status' and startValue as 'PEM Status'
			entity.endValue = cursor.getShort(colEndValue);
			entity.startValue = cursor.getShort(colStartValue);

			entities[index++] = entity;
		}

		return entities;
	}

	/**
	 * The window runs from day to one calendar day later. The day value is used as given, not
	 * rounded to midnight.
	 */
	public static void retrieveDay(Context context, String miwiMacAddress, Date day, ResultReceiver receiver) {

		fetchLog(context, true, miwiMacAddress, day, receiver);
	}

	/**
	 * Works like retrieveDay with a seven-day window, and the local query keeps one log per half
	 * hour.
	 */
	public static void retrieveWeek(Context context, String miwiMacAddress, Date weekOf, ResultReceiver receiver) {

		fetchLog(context, false, miwiMacAddress, weekOf, receiver);
	}

	/**
	 * For a week, timestamps 3600000 and 4000000 both fall in group 2 under integer division by
	 * 1800000, and the HAVING clause keeps only the row with the smaller one.
	 */
	private static Cursor queryLogs(Context context, String miwiMacAddress, Date start, Date end, boolean isDay) {

		TableQuery logQuery = (TableQuery) TableQuery.forTable(EntouchContract.DcLogTable.class)
				.orderBy("TimeStamp", true)
				.where("MiWiMacAddress = ?", miwiMacAddress)
				.andWhere("TimeStamp between ? And ?", start.getTime(), end.getTime());

		// A week is reduced to the first log of each half hour
		if (!isDay)
			logQuery.setHaving("TimeStamp = MIN(TimeStamp)")
					.setGroupBy(String.format(Locale.US, "(%s/1800000)", "TimeStamp"));

		return logQuery.query(context);
	}

	// Sends the entities sorted by timestamp, keeping one per timestamp.
	protected static void sendDistinct(ResultReceiver receiver, DcLogEntity[] entities) {

		// Sorts the caller's array in place and then copies the kept entries into a new array. A
		// null array is passed to sendEntities unchanged.
		if (entities != null) {

			// Sort by timestamp
			Arrays.sort(entities, new Comparator<DcLogEntity>() {
				@Override
				public int compare(DcLogEntity e1, DcLogEntity e2) {
					return e1.timestamp.compareTo(e2.timestamp);
				}
			});

			List<DcLogEntity> distinct = new LinkedList<DcLogEntity>();
			long stamp = 0;

			for (DcLogEntity entity : entities) {

				// Sorting makes equal timestamps adjacent, so checking against the last kept stamp
				// is enough. For example, stamps 5, 5 and 7 keep the first 5 and the 7.
				if (entity.timestamp != stamp) {
					stamp = entity.timestamp;
					distinct.add(entity);
				}
			}

			entities = distinct.toArray(new DcLogEntity[distinct.size()]);
		}

		sendEntities(receiver, entities);
	}
}
