/*
 * Checks that the non-null times in the "Schedule_Items" array rise strictly. It returns an empty
 * map when they do, one error otherwise, and throws when the array is missing.
 */
package app.validation;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ScheduleSubmitter {
    public Map<String, String> validate(Context context, Map<String, Object> fields) {
        Integer[] schedule_items = (Integer[]) fields.get("Schedule_Items");
        if (schedule_items != null) {
            Map<String, String> errors = new HashMap();
            // Starting at 0 means a first time of 0 or less also fails. Null entries are skipped,
            // so 60, null, 45 fails at 45.
            int lastTime = 0;
            for (Integer time : schedule_items) {
                if (time != null) {
                    if (time.intValue() <= lastTime) {
                        errors.put("Schedule_Items", "Time cannot be earlier than previous time");
                        break;
                    }
                    lastTime = time.intValue();
                }
            }
            return errors;
        }
        throw new IllegalArgumentException("No schedule items provided");
    }
}
