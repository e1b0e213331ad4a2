package model;

/**
 * How far the set points may be adjusted at the thermostat while its security range applies.
 */
public enum AdjustmentOption {
    Absolute((byte)0x00),         // Set points move together by the adjustment range
    Unidirectional((byte)0x01),   // Set points move apart or together within the range
    Bounded((byte)0x02);          // Set points stay within the upper and lower boundaries

    public final byte code;

    private AdjustmentOption(byte code) {
        this.code = code;
    }

    /**
     * Null and unknown codes fall back to Absolute.
     */
    public static AdjustmentOption fromCode(Byte code) {
        if (code != null) {
            if (code == Unidirectional.code)
                return Unidirectional;
            if (code == Bounded.code)
                return Bounded;
        }
        return Absolute;
    }
}
