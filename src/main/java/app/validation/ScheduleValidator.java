/*
 * Checks dimmer schedules with the same daily ordering rule as the HVAC weekly schedule. validate
 * first places each entity into a 7 by 4 grid by dayOfWeek and period. It then walks each day's
 * four periods, requiring rising start times among those not skipped, and returns a DomainError
 * with a localized message for the first violation, or null if all pass.
 */
package app.validation;

import android.content.Context;

import com.tortetra.EntouchMobile.business.DomainError;
import com.tortetra.EntouchMobile.entity.DimmerScheduleEntity;
import com.tortetra.mobile.R;

import app.common.DayOfWeek;

import java.lang.reflect.Array;

public class ScheduleValidator {
    public DomainError validate(Context context, DimmerScheduleEntity[] schedules) {
        if (schedules == null) {
            throw new IllegalArgumentException("No schedule items provided");
        } else if (context == null) {
            throw new IllegalArgumentException("No context provided");
        }
        // Builds a DimmerScheduleEntity[7][4], so dayOfWeek must be 0 to 6 and period 0 to 3. A
        // later entity with the same pair replaces an earlier one, and all 28 cells must be filled
        // for the walk below.
        DimmerScheduleEntity[][] fake = (DimmerScheduleEntity[][]) Array.newInstance(DimmerScheduleEntity.class, new int[]{7, 4});
        for (DimmerScheduleEntity schedule : schedules) {
            fake[schedule.dayOfWeek][schedule.period] = schedule;
        }
        byte dayOfWeek = (byte) 0;
        while (dayOfWeek < (byte) 7) {
            int lastPeriodCode = -1;
            // Remembers which period set lastPeriodCode, so the error names the actual conflicting
            // period even when skipped periods lie between.
            byte lastPeriod = (byte) 0;
            byte period = (byte) 0;
            while (period < (byte) 4) {
                DimmerScheduleEntity schedule = fake[dayOfWeek][period];
                if (!schedule.skipped) {
                    // Minutes since midnight. Equal times fail as well, since the check is strict.
                    int periodCode = (schedule.hour * 60) + schedule.minutes;
                    if (periodCode > lastPeriodCode) {
                        lastPeriodCode = periodCode;
                        lastPeriod = period;
                    } else {
                        return new DomainError(0, context.getString(R.string.edit_hvac_schedule_error, new Object[]{DayOfWeek.fromValue(schedule.dayOfWeek).toString(), Integer.valueOf(schedule.period), Integer.valueOf(lastPeriod)}));
                    }
                }
                period = (byte) (period + 1);
            }
            dayOfWeek = (byte) (dayOfWeek + 1);
        }
        return null;
    }
}
