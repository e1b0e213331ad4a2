package app.compat;

import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

/**
 * Helper class with static methods to expose API level 15 AccessibilityRecord
 * methods in a safe way.
 * 
 * The methods in this class only check if they are executed on a supported
 * API level, if so they call the API method, if not they do nothing.
 */
public class ScrollCompat {

	/**
	 * Set the maximum value for the scroll X axis.
	 * 
	 * @param maxScrollX
	 *            The maximum scroll position.
	 */
	public static void setMaxScrollX(AccessibilityRecord eventRecord,
			int maxScrollX) {
		// AccessibilityRecord.setMaxScrollX exists only from API level 15, so older devices skip
		// it.
		if (Build.VERSION.SDK_INT >= 15) {
			eventRecord.setMaxScrollX(maxScrollX);
		}
	}

	/**
	 * Set the maximum value for the scroll Y axis.
	 * 
	 * @param maxScrollY
	 *            The maximum scroll position.
	 * 
	 * @see #setMaxScrollX(AccessibilityRecord, int)
	 */
	public static void setMaxScrollY(AccessibilityRecord eventRecord,
			int maxScrollY) {
		// Same API level 15 guard as setMaxScrollX; below it the call is silently dropped.
		if (Build.VERSION.SDK_INT >= 15) {
			eventRecord.setMaxScrollY(maxScrollY);
		}
	}
}
