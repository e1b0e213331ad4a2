/*
 * Formats a signed millisecond duration as compact text such as "+1h2m3s4ms" and prints it to a
 * PrintWriter. Each public entry point goes through writePadded, which holds a shared lock while
 * formatInto fills the one static char buffer, and then copies the result out. When a pad width is
 * given, digitCount first measures the output so that spaces can be written in front of it, and
 * the unit fields are then written with fixed-width digits.
 */
package app.util2;

import java.io.PrintWriter;

public final class DurationFormatter {
    /**
     * Guards buffer, which every call reuses and which formatInto may replace.
     */
    private static final Object lock = new Object();
    private static char[] buffer = new char[24];

    /**
     * Predicts the width appendUnit will produce for one field, where min counts the unit letters
     * (1, or 2 for "ms"). A field that is zero and not forced takes no room. For example,
     * digitCount(2, 1, true, 2) gives 3, matching "02m".
     */
    private static int digitCount(int val, int min, boolean force, int truncLength) {
        return ((val > 99 || (force && truncLength >= 3)) ? min + 3 : ((val > 9 || (force && truncLength >= 2)) ? min + 2 : ((force || val > 0) ? min + 1 : 0)));
    }

    public static void writeElapsed(long timeMs, long nowTimeMs, PrintWriter pw) {
        // A zero timeMs prints "--". Otherwise timeMs minus nowTimeMs is printed, so a time in the
        // future gets a '+' sign.
        if (timeMs == 0) {
            pw.print("--");
        } else {
            writePadded(timeMs - nowTimeMs, pw, 0);
        }
    }

    public static void write(long timeMs, PrintWriter pw) {
        writePadded(timeMs, pw, 0);
    }

    /**
     * padToThreshold is the total width to right-align to; 0 means no padding and no forced
     * leading zeros.
     */
    public static void writePadded(long timeMs, PrintWriter pw, int padToThreshold) {
        synchronized (lock) {
            int bufferLen = formatInto(timeMs, padToThreshold);
            pw.print(new String(buffer, 0, bufferLen));
        }
    }

    private static int formatInto(long ms, int padToThreshold) {
        // Growing to the pad width makes room for the leading spaces.
        if (buffer.length < padToThreshold)
            buffer = new char[padToThreshold];
        // Zero prints with no sign or unit: "0" unpadded, or, for padToThreshold 5, four spaces
        // and then "0".
        if (ms == 0) {
            for (int i = padToThreshold - 1; i > 0; i--) {
                buffer[i - 1] = ' ';
            }
            int zeroIndex = Math.max(padToThreshold - 1, 0);
            buffer[zeroIndex] = '0';
            return zeroIndex + 1;
        }

        char sign;
        if (ms > 0) {
            sign = '+';
        } else {
            sign = '-';
            ms = -ms;
        }
        int milliseconds;// Get the milliseconds component.
        milliseconds = (int) (ms % 1000);
        // seconds = time duration in seconds, milliseconds = leftover milliseconds.
        int seconds = (int) Math.floor(ms / 1000);

        // Get the days, hours and minutes first then adjust the seconds to just the remainder.
        int minutes = 0;
        int hours = 0;
        int days = 0;
        // Splits whole seconds into days, hours, minutes and leftover seconds. For 3723004 ms this
        // gives 0 d, 1 h, 2 m, 3 s and 4 ms.
        int remainder = seconds;

        if (remainder >= 86400) {
            days = remainder / 86400;
            remainder -= days * 86400;
        }

        if (remainder >= 3600) {
            hours = remainder / 3600;
            remainder -= hours * 3600;
        }

        if (remainder >= 60) {
            minutes = remainder / 60;
            remainder -= minutes * 60;
        }
        seconds = remainder;

        int index = 0;
        // Width trace for 3723004 ms: hours 2, minutes 3, seconds 3 and milliseconds 5, plus 1 for
        // the sign, gives 14. This matches "+1h02m03s004ms", so a threshold of 16 adds two spaces.
        if (padToThreshold != 0) {
            // each unit keeps leading zeros once any earlier unit has been written
            int daysLen = digitCount(days, 1, false, 0);
            int hoursLen = digitCount(hours, 1, daysLen > 0, 2);
            int minutesLen = digitCount(minutes, 1, daysLen + hoursLen > 0, 2);
            int secondsLen = digitCount(seconds, 1, daysLen + hoursLen + minutesLen > 0, 2);
            int millisecondsLen = digitCount(milliseconds, 2, true, daysLen + hoursLen + minutesLen + secondsLen > 0 ? 3 : 0);
            int len = daysLen + hoursLen + minutesLen + secondsLen + millisecondsLen + 1;

            for (int i = padToThreshold - len; i > 0; --i) {
                buffer[index] = ' ';
                index++;
            }
        }

        buffer[index] = sign;
        index++;
        int start = index;
        boolean needsDescriptors = padToThreshold != 0; // fixed-width fields when padding is on
        // Leading fields that are zero are skipped until one is written. After that, each later
        // field is printed even when zero, with two digits (three for milliseconds) when padding
        // is on.
        index = appendUnit(buffer, days, 'd', index, false, 0);
        index = appendUnit(buffer, hours, 'h', index, index != start, needsDescriptors ? 2 : 0);
        index = appendUnit(buffer, minutes, 'm', index, index != start, needsDescriptors ? 2 : 0);
        index = appendUnit(buffer, seconds, 's', index, index != start, needsDescriptors ? 2 : 0);
        // Milliseconds are always written; the 'm' written here and the following 's' form the
        // "ms" suffix.
        index = appendUnit(buffer, milliseconds, 'm', index, true, needsDescriptors && index != start ? 3 : 0);
        buffer[index] = 's';
        index++;
        return index;

    }

    /**
     * Writes value as decimal digits followed by unit and returns the next free index. A zero or
     * negative value is skipped unless showLeadingZeros is set. minimumDigits forces zero digits
     * only together with showLeadingZeros, and once a hundreds digit is written the tens digit
     * always follows.
     */
    private static int appendUnit(char[] buffer, int value, char unit, int index, boolean showLeadingZeros,
                                  int minimumDigits) {
        if (!showLeadingZeros && value <= 0) {
            return index;
        }
        int start = index;
        if ((showLeadingZeros && minimumDigits >= 3) || value > 99) {
            int hundreds = value / 100;
            buffer[index++] = (char) (hundreds + '0');
            value -= hundreds * 100;
        }

        if ((showLeadingZeros && minimumDigits >= 2) || value > 9 || index != start) {
            int tens = value / 10;
            buffer[index++] = (char) (tens + '0');
            value -= tens * 10;
        }
        buffer[index++] = (char) (value + '0');
        buffer[index++] = unit;
        return index;
    }
}
