/*
 * One US-locale formatter, created once at interface load, renders dates as yyyy-MM-dd.
 */
package dateformats;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public interface IsoDateFormat {

    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
