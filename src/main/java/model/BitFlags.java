/*
 * Wraps a 16-bit short mask in named single-bit constants and hands containment and bit-setting to
 * the static helpers of BitFlagBase, passing itself as the first argument. hasFlags builds an
 * all-of test from repeated contains calls.
 */
package model;

public class BitFlags extends BitFlagBase {

    public static final BitFlags NONE = new BitFlags((short)0);
    public static final BitFlags BIT_0 = new BitFlags((short)(1 << 0));
    public static final BitFlags BIT_1 = new BitFlags((short)(1 << 1));
    public static final BitFlags BIT_2 = new BitFlags((short)(1 << 2));
    public static final BitFlags BIT_3 = new BitFlags((short)(1 << 3));
    public static final BitFlags BIT_4 = new BitFlags((short)(1 << 4));
    public static final BitFlags BIT_5 = new BitFlags((short)(1 << 5));
    public static final BitFlags BIT_6 = new BitFlags((short)(1 << 6));
    public static final BitFlags BIT_7 = new BitFlags((short)(1 << 7));
    public static final BitFlags BIT_8 = new BitFlags((short)(1 << 8));
    public static final BitFlags BIT_9 = new BitFlags((short)(1 << 9));
    public static final BitFlags BIT_10 = new BitFlags((short)(1 << 10));
    public static final BitFlags BIT_11 = new BitFlags((short)(1 << 11));
    public static final BitFlags BIT_12 = new BitFlags((short)(1 << 12));
    public static final BitFlags BIT_13 = new BitFlags((short)(1 << 13));
    public static final BitFlags BIT_14 = new BitFlags((short)(1 << 14));
    /**
     * (short)(1 << 15) narrows 32768 to -32768, so this constant's mask is the short's sign bit.
     */
    public static final BitFlags BIT_15 = new BitFlags((short)(1 << 15));

    private BitFlags(short mask) {
        // (1 << 15) - 1 is 32767, or 0x7FFF, which covers bits 0 to 14, and every instance passes
        // it to BitFlagBase whatever its mask.
        super((short)((1 << 15) - 1), mask);
    }

    @SuppressWarnings("unused")
    public static BitFlags of(short val) {
        return new BitFlags(val);
    }

    public boolean containsAny(BitFlags... flags) {
        return BitFlagBase.containsAny(this, flags);
    }

    public boolean contains(BitFlags flags) {
        return BitFlagBase.contains(this, flags);
    }

    /**
     * True only when every one of the flags is set.
     */
    public boolean hasFlags(BitFlags... flags) {
        // An empty argument list skips the loop and yields true, and the first flag that contains
        // rejects ends the scan with false.
        for (BitFlags flag : flags) {
            if (!contains(flag))
                return false;
        }
        return true;
    }
    
    public void setFlag(BitFlags flag, boolean value) {
        BitFlagBase.setFlag(this, flag, value);
    }
}
