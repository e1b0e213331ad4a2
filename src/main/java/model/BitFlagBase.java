package model;

import java.io.Serializable;

/**
 * Base of the 16-bit flag sets (BitFlags, FacilityRole): holds the bits and the set tests. The
 * allowed mask limits which bits a set can hold.
 */
public abstract class BitFlagBase implements Serializable {

    private final short allowedMask;
    private short value;

    protected BitFlagBase(short allowedMask, short value) {
        this.allowedMask = allowedMask;
        this.value = (short)(value & allowedMask);
    }

    /**
     * True when target holds every bit of at least one of the flags.
     */
    public static boolean containsAny(BitFlagBase target, BitFlagBase... flags) {
        for (BitFlagBase flag : flags) {
            if (contains(target, flag))
                return true;
        }
        return false;
    }

    /**
     * True when target holds every bit of flags.
     */
    public static boolean contains(BitFlagBase target, BitFlagBase flags) {
        return (target.value & flags.value) == flags.value;
    }

    /**
     * Sets or clears the bits of flag in target itself.
     */
    public static void setFlag(BitFlagBase target, BitFlagBase flag, boolean value) {
        if (value)
            target.value = (short)((target.value | flag.value) & target.allowedMask);
        else
            target.value = (short)(target.value & ~flag.value);
    }

    public short getBitmask() {
        return value;
    }
}
