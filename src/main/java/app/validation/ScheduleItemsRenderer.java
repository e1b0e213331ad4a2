/*
 * Validates lighting schedule offsets taken from the "Schedule_Items" entry of fields. For each
 * item not set to NotUsed, the offset in minutes must be strictly greater than the last offset
 * seen for the same event. The first failure adds one error and stops the loop, and an empty map
 * means the items passed.
 */
package app.validation;

import android.content.Context;
import android.util.SparseArray;

import com.tortetra.EntouchMobile.fragment.EditAdvancedLightingScheduleFragment;

import java.util.HashMap;
import java.util.Map;

import lighting.LightState;
import model.ShadeAction;

public class ScheduleItemsRenderer {
    public Map<String, String> validate(Context context, Map<String, Object> fields) {
        EditAdvancedLightingScheduleFragment.LightingScheduleOffset[] schedule_items = (EditAdvancedLightingScheduleFragment.LightingScheduleOffset[]) fields.get("Schedule_Items");
        if (schedule_items != null) {
            // Every event code starts mapped to null, so the first item on each event has nothing
            // to compare against.
            SparseArray<Integer> test = new SparseArray();
            for (ShadeAction event : ShadeAction.values()) {
                test.append(event.code, null);
            }
            Map<String, String> errors = new HashMap();
            for (EditAdvancedLightingScheduleFragment.LightingScheduleOffset item : schedule_items) {
                if (item.lightState != LightState.NotUsed) {
                    int scheduleKey = item.event.code;
                    Integer testOffset = (Integer) test.get(scheduleKey);
                    int offset = item.offsetMinutes;
                    // reject an offset that is out of order with the last period on the same event
                    if (testOffset != null
                            && offset <= testOffset) {
                        errors.put("Schedule_Items", "Multiple periods based on the same event must be in order.");
                        break;
                    }
                    // NotUsed items never reach here, so they neither fail nor change the offset
                    // that later items compare with. Example: offsets 30 then 15 on one event
                    // fail, while 30 then 45 pass.
                    test.put(scheduleKey, offset);
                }
            }
            return errors;
        }
        throw new IllegalArgumentException("No schedule items provided");
    }
}
