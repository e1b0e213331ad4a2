/*
 * Maps a one-byte thermostat mode code to a constant, and each constant to label and sub-label
 * resource ids from ModeLabels and SubLabelIds. Two static checks classify zone-log stage numbers
 * as cooling or heating.
 */
package model;

import resources.ModeLabels;
import resources.SubLabelIds;

/*
 Thermostat operating mode
 */
public enum HvacMode {
    Off((byte)0),
    Cooling((byte)1),
    Heating((byte)2),
    Idle((byte)3),
    Test((byte)4),
    Wait((byte)5),
    Dehumidification((byte)6);

    public final byte code;

    private HvacMode(byte code) {
        this.code = code;
    }

    /**
     * Null, code 0 and any code outside 1 to 6 all return Off, so 9 gives Off. The Byte is unboxed
     * for each comparison.
     */
    public static HvacMode fromCode(Byte code) {
        if (code != null) {
            if (code == Cooling.code)
                return Cooling;
            if (code == Heating.code)
                return Heating;
            if (code == Idle.code)
                return Idle;
            if (code == Test.code)
                return Test;
            if (code == Wait.code)
                return Wait;
            if (code == Dehumidification.code)
                return Dehumidification;
            return Off;
        }
        return Off;

    }
    
    public int getLabelResId() {
        if (this == Cooling)
            return ModeLabels.cooling;
        if (this == Heating)
            return ModeLabels.heating;
        if (this == Idle)
            return ModeLabels.idle;
        if (this == Off)
            return ModeLabels.off;
        if (this == Test)
            return ModeLabels.test;
        if (this == Wait)
            return ModeLabels.wait;
        if (this == Dehumidification)
            return ModeLabels.dehumidification;
        // Each of the seven constants matches a branch above, so unknown is only reached by a
        // constant added without one.
        return ModeLabels.unknown;
    }

    public int getSubLabelResId() {
        if (this == Cooling)
            return SubLabelIds.cooling;
        if (this == Heating)
            return SubLabelIds.heating;
        if (this == Idle)
            return SubLabelIds.idle;
        // Off, Test, Wait and Dehumidification share the other sub-label.
        return SubLabelIds.other;
    }

    /**
     * Stage numbers of the zone log: cooling stages are 0 to 2, heating stages 3 to 5.
     */
    public static boolean isHeatingStage(short stage) {
        // Stage 4 is heating and 6 is neither, and negative stages fail both checks.
        return stage >= 3 && stage <= 5;
    }

    public static boolean isCoolingStage(short stage) {
        return stage >= 0 && stage <= 2;
    }
    
}
