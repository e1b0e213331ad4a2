package model;

/**
 * How long a hold set at the device lasts (the HoldDuration of zones and dimmers).
 */
public enum DimmerSchedule {
    NextScheduleBoundary((byte)0x00),   // Until the next schedule period starts
    OneHour((byte)0x01),
    TwoHours((byte)0x02);

    public final byte code;

    private DimmerSchedule(byte code) {
        this.code = code;
    }

    /**
     * Null and unknown codes fall back to NextScheduleBoundary.
     */
    public static DimmerSchedule fromCode(Byte code) {
        if (code != null) {
            if (code == OneHour.code)
                return OneHour;
            if (code == TwoHours.code)
                return TwoHours;
        }
        return NextScheduleBoundary;
    }

    /**
     * The durations a user may pick.
     */
    public static DimmerSchedule[] selectableValues() {
        return new DimmerSchedule[] { NextScheduleBoundary, OneHour, TwoHours };
    }

    @Override
    public String toString() {
        switch (this) {
            case OneHour:
                return "1 Hour";
            case TwoHours:
                return "2 Hours";
            default:
                return "Until Next Schedule Change";
        }
    }
}
