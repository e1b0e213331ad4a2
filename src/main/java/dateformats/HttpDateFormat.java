/*
 * Day and month names stay English through Locale.US; Z appends a numeric offset such as +0000.
 */
package dateformats;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface HttpDateFormat {

    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
}
