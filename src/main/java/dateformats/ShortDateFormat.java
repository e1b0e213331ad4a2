/*
 * Implementing classes inherit this yyyy-MM-dd formatter directly, with no instance of their own.
 */
package dateformats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface ShortDateFormat {

    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
