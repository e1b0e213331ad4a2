package model;

/**
 * How long an override set from the app lasts (the OverrideDuration of dimmers, the
 * EventDuration of zones).
 */
public enum DimmerHoldDuration {
    NextScheduleBoundary((byte)0x00),   // Until the next schedule period starts
    Hold1Hour((byte)0x01),
    Hold2Hours((byte)0x02);

    public final byte code;

    private DimmerHoldDuration(byte code) {
        this.code = code;
    }

    /**
     * Null and unknown codes fall back to NextScheduleBoundary.
     */
    public static DimmerHoldDuration fromCode(Byte code) {
        if (code != null) {
            if (code == Hold1Hour.code)
                return Hold1Hour;
            if (code == Hold2Hours.code)
                return Hold2Hours;
        }
        return NextScheduleBoundary;
    }

    /**
     * The override duration of the same length as the hold duration; null gives null.
     */
    public static DimmerHoldDuration fromSchedule(DimmerSchedule schedule) {
        return schedule != null ? fromCode(schedule.code) : null;
    }

    @Override
    public String toString() {
        switch (this) {
            case Hold1Hour:
                return "1 Hour";
            case Hold2Hours:
                return "2 Hours";
            default:
                return "Until Next Schedule Change";
        }
    }
}
