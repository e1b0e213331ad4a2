package model;

/**
 * Minutes per hour the fan runs in Circulate fan mode; the code is the number of minutes.
 */
public enum FanCirculationTime {
    TenMinutes(10),
    TwentyMinutes(20),
    ThirtyMinutes(30),
    FortyMinutes(40),
    FiftyMinutes(50);

    public final int code;

    private FanCirculationTime(int code) {
        this.code = code;
    }

    /**
     * Null and unknown codes fall back to TenMinutes.
     */
    public static FanCirculationTime fromCode(Integer code) {
        if (code != null) {
            for (FanCirculationTime time : values()) {
                if (time.code == code)
                    return time;
            }
        }
        return TenMinutes;
    }

    @Override
    public String toString() {
        return code + " minutes per hour";
    }
}
