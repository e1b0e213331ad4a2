package app.common;

/**
 * Days of the week from Sunday; index and code are both the day's position (Sunday = 0), which
 * schedules use as array index and send as the day code. The day's name is its text.
 */
public enum DayOfWeek {
    Sunday((byte)0),
    Monday((byte)1),
    Tuesday((byte)2),
    Wednesday((byte)3),
    Thursday((byte)4),
    Friday((byte)5),
    Saturday((byte)6);

    public final byte index;
    public final byte code;

    DayOfWeek(byte code) {
        this.index = code;
        this.code = code;
    }

    /**
     * Null for a value outside 0 to 6.
     */
    public static DayOfWeek fromValue(int value) {
        for (DayOfWeek day : values()) {
            if (day.code == value)
                return day;
        }
        return null;
    }

    public static DayOfWeek fromCode(byte code) {
        return fromValue(code);
    }

    public static DayOfWeek fromPosition(int position) {
        return values()[position];
    }
}
