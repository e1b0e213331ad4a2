package model;

/**
 * HVAC mode the thermostat is set to (the zone's HvacMode setting), as opposed to HvacMode, what
 * it is doing now.
 */
public enum SystemMode {
    Off((short)0),
    Cool((short)1),
    Heat((short)2),
    Auto((short)3);

    public final short code;

    private SystemMode(short code) {
        this.code = code;
    }

    /**
     * Null and unknown codes fall back to Off.
     */
    public static SystemMode fromCode(Short code) {
        if (code != null) {
            for (SystemMode mode : values()) {
                if (mode.code == code)
                    return mode;
            }
        }
        return Off;
    }

    /**
     * The modes a user may pick.
     */
    public static SystemMode[] selectableValues() {
        return new SystemMode[] { Off, Cool, Heat, Auto };
    }

    public boolean isCoolingActive() {
        return this == Cool || this == Auto;
    }

    public boolean isHeatingActive() {
        return this == Heat || this == Auto;
    }
}
