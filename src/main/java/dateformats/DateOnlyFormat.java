/*
 * Holds a single implicitly static formatter that renders dates as four-digit year, month, day.
 */
package dateformats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface DateOnlyFormat {

    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
