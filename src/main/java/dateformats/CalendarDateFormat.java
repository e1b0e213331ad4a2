/*
 * Exposes one shared US-locale formatter for yyyy-MM-dd dates as an implicit public static
 * constant.
 */
package dateformats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface CalendarDateFormat {

    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
