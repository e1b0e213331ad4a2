package model;

/**
 * Enumeration of hold modes.
 * Hold mode is the cause of a temporary change in the set point temperatures.
 */
public enum HoldMode {
    NoHold((byte)0x00),             // No temporary change to set points; using the current program period
    EventHold((byte)0x01),          // Temporary change to set points; using the current program period
    ManualOverride((byte)0x02),
    MotionOverride((byte)0x03);     // Temporary change to set points caused by motion sensor

    public final byte code;

    private HoldMode(byte code) {
        this.code = code;
    }

    /**
     * Null and any unrecognised code map to NoHold, so an unknown hold reads as no temporary
     * change.
     */
    public static HoldMode fromCode(Byte code) {
        if (code != null) {
            if (code == EventHold.code)
                return EventHold;
            if (code == ManualOverride.code)
                return ManualOverride;
            if (code == MotionOverride.code)
                return MotionOverride;
        }
        return NoHold;
    }
}
