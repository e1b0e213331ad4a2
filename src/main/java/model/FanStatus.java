package model;

/**
 * Whether the zone's fan is running now.
 */
public enum FanStatus {
    Off((byte)0x00),
    On((byte)0x01);

    public final byte code;

    private FanStatus(byte code) {
        this.code = code;
    }

    /**
     * Null and unknown codes fall back to Off.
     */
    public static FanStatus fromCode(Byte code) {
        if (code != null) {
            if (code == On.code)
                return On;
        }
        return Off;
    }
}
