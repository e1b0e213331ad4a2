package model;

/**
 * Key pad lock options for safety
 */
public enum KeypadLock {
    Unlocked((byte)0x00),    // Keypad is not locked
    Locked((byte)0x01),              // Keypad requires a PIN to unlock
    FullyLocked((byte)0x02);         // Keypad cannot be unlocked

    public final byte code;

    private KeypadLock(byte code) {
        this.code = code;
    }

    /**
     * Null and unrecognised codes fall back to Unlocked, so an unknown code never leaves the
     * keypad locked.
     */
    public static KeypadLock fromCode(Byte code) {
        if (code != null) {
            if (code != Unlocked.code) {
                if (code == Locked.code)
                    return Locked;
                if (code == FullyLocked.code)
                    return FullyLocked;
            }
        }
        return Unlocked;
    }

    /**
     * Returns the same value as the public code field.
     */
    public byte getCode() {
        return code;
    }

    public boolean isUnlocked() {
        return this == KeypadLock.Unlocked;
    }
}
