package app.common;

import java.util.Locale;

/**
 * Text for schedule cells: a start time from hour and minute, a light level and a set point pair.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * 12-hour "hh:mm AM" text. Hour 24 (end of day) reads as 12:00 AM, like hour 0.
     */
    public static String format(int hour, int minute) {
        int h = hour % 12;
        return String.format(Locale.US, "%02d:%02d %s", h == 0 ? 12 : h, minute, hour % 24 < 12 ? "AM" : "PM");
    }

    public static String formatPercent(int level) {
        return String.format(Locale.US, "%d%%", level);
    }

    public static String formatSetPoint(int heat, int cool) {
        return String.format(Locale.US, "%d\u00b0/%d\u00b0", heat, cool);
    }
}
