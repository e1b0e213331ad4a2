/*
 * Checks a weekly HVAC schedule of 7 days with 4 periods each, taken from the "Schedule_Items"
 * entry of fields. Within each day, the start times of the periods that aren't skipped must rise
 * strictly. The first failure returns a map with one localized error under "Schedule_Items"; null
 * means the schedule passed.
 */
package app.validation;

import android.content.Context;

import com.solvolor.library.common.Restful.Request.HvacScheduleRequest;
import com.tortetra.mobile.R;

import app.common.DayOfWeek;

import java.util.HashMap;
import java.util.Map;

public class HvacScheduleValidator {
    public Map<String, String> validate(Context context, Map<String, Object> fields) {
        if (fields == null) {
            throw new IllegalArgumentException("No input values provided");
        } else if (context == null) {
            throw new IllegalArgumentException("No context provided");
        }
        // The array must be at least 7 by 4 with every entry present, or the loops below throw.
        HvacScheduleRequest.HvacScheduleEntry[][] schedule_items = (HvacScheduleRequest.HvacScheduleEntry[][]) fields.get("Schedule_Items");
        if (schedule_items == null) {
            throw new IllegalArgumentException("No schedule items provided");
        }
        for (byte dayOfWeek = (byte) 0; dayOfWeek < (byte) 7; dayOfWeek = (byte) (dayOfWeek + 1)) {
            // Sits one below the start of the day, so a first period at 00:00 (code 0) still
            // passes.
            int testPeriodCode = -1;
            for (byte i = (byte) 0; i < (byte) 4; i = (byte) (i + 1)) {
                HvacScheduleRequest.HvacScheduleEntry entry = schedule_items[dayOfWeek][i];
                if (!entry.isSkipped()) {
                    // Minutes since midnight: 06:00 gives 360, so a later period at 05:30 (330)
                    // fails. Skipped entries leave testPeriodCode unchanged, so each period is
                    // compared with the last period in use.
                    int scheduleCode = (entry.getStartHour() * 60) + entry.getStartMinute();
                    if (scheduleCode <= testPeriodCode) {
                        // The message gets the day name, the entry's own period number and that
                        // number minus one.
                        String message = context.getString(R.string.edit_hvac_schedule_error, new Object[]{DayOfWeek.fromValue(entry.getDayOfWeek()).toString(), Byte.valueOf(entry.getPeriod()), Integer.valueOf(entry.getPeriod() - 1)});
                        Map<String, String> errors = new HashMap();
                        errors.put("Schedule_Items", message);
                        return errors;
                    }
                    testPeriodCode = scheduleCode;
                }
            }
        }
        return null;
    }
}
