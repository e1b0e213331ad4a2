/*
 * Interface fields are implicitly public static final, so every implementer sees this one
 * formatter.
 */
package dateformats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface DayDateFormat {

    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
