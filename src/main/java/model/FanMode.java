package model;

/**
 * Fan mode the thermostat is set to.
 */
public enum FanMode {
    Auto((short)0),         // Fan runs with heating or cooling
    On((short)1),           // Fan runs all the time
    Circulate((short)2);    // Fan also runs for the circulation time each hour

    public final short code;

    private FanMode(short code) {
        this.code = code;
    }

    /**
     * Null and unknown codes fall back to Auto.
     */
    public static FanMode fromCode(Short code) {
        if (code != null) {
            if (code == On.code)
                return On;
            if (code == Circulate.code)
                return Circulate;
        }
        return Auto;
    }

    /**
     * The modes a user may pick.
     */
    public static FanMode[] selectableValues() {
        return new FanMode[] { Auto, On, Circulate };
    }

    public short getCode() {
        return code;
    }
}
