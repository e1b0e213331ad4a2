/*
 * Shares one US-locale formatter for dates with seconds, using HH for a 0-23 hour.
 */
package dateformats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface DateTimeFormat {

    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
