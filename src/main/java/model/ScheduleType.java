package model;

/**
 * Summary of the different scheduling methods supported by the thermostats.
 */
public enum ScheduleType {
    Traditional((byte)0),
    Advanced((byte)1);

    public final byte code;

    ScheduleType(byte code) {
        this.code = code;
    }

    /**
     * Only the Advanced code is recognised; null and any other value fall back to Traditional.
     */
    public static ScheduleType fromCode(Byte code) {
        if (code != null) {
            if (code == Advanced.code)
                return Advanced;
        }
        return Traditional;
    }
}
