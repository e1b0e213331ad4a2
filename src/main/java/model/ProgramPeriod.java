/*
 * Decodes a program period code into one of nineteen constants and renders each as display text.
 * Codes run without gaps from 0x00 for Overridden through 0x12 for SchedulePeriod4, so each code
 * also equals the constant's ordinal, though fromCode matches on the code field.
 */
package model;

/**
 * Summary of the entire set of program possibilities
 */
public enum ProgramPeriod {
    Overridden((byte)0x00),
    Event1((byte)0x01),
    Event2((byte)0x02),
    Event3((byte)0x03),
    Event4((byte)0x04),
    Event5((byte)0x05),
    Event6((byte)0x06),
    Event7((byte)0x07),
    Event8((byte)0x08),
    Event9((byte)0x09),
    Event10((byte)0x0A),
    SmartRecovery1((byte)0x0B),
    SmartRecovery2((byte)0x0C),
    SmartRecovery3((byte)0x0D),
    SmartRecovery4((byte)0x0E),
    SchedulePeriod1((byte)0x0F),
    SchedulePeriod2((byte)0x10),
    SchedulePeriod3((byte)0x11),
    SchedulePeriod4((byte)0x12);

    /**
     * Ten event codes 0x01 to 0x0A, four smart recovery codes 0x0B to 0x0E and four schedule
     * period codes 0x0F to 0x12 follow Overridden.
     */
    public final byte code;
    ProgramPeriod(byte code) {
        this.code = code;
    }

    /**
     * Takes an Integer, so pp.code is widened to int and compared with the unboxed value. 15 finds
     * SchedulePeriod1, while null, 19 or a negative value falls through to Overridden.
     */
    public static ProgramPeriod fromCode(Integer code) {
        if (code != null) {
            for (ProgramPeriod pp : values()) {
                if (pp.code == code)
                    return pp;
            }
        }
        return Overridden;
    }

    @Override
    public String toString() {
        // Words and numbers are split by spaces, so SmartRecovery2 becomes Smart Recovery 2.
        switch(this) {
            case Overridden:
                return "Overridden";
            case Event1:
                return "Event 1";
            case Event2:
                return "Event 2";
            case Event3:
                return "Event 3";
            case Event4:
                return "Event 4";
            case Event5:
                return "Event 5";
            case Event6:
                return "Event 6";
            case Event7:
                return "Event 7";
            case Event8:
                return "Event 8";
            case Event9:
                return "Event 9";
            case Event10:
                return "Event 10";
            case SmartRecovery1:
                return "Smart Recovery 1";
            case SmartRecovery2:
                return "Smart Recovery 2";
            case SmartRecovery3:
                return "Smart Recovery 3";
            case SmartRecovery4:
                return "Smart Recovery 4";
            case SchedulePeriod1:
                return "Schedule Period 1";
            case SchedulePeriod2:
                return "Schedule Period 2";
            case SchedulePeriod3:
                return "Schedule Period 3";
            case SchedulePeriod4:
                return "Schedule Period 4";
            default:
                return  "Overriden";
        }
    }
}
