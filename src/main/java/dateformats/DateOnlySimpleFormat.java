/*
 * Typed as SimpleDateFormat, so callers get pattern methods such as toPattern without casting.
 */
package dateformats;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface DateOnlySimpleFormat {

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
