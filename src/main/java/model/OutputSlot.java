/*
 * Maps an output slot byte, 0 for disabled and 1 to 4 for a slot number, to a constant with a
 * display name.
 */
package model;

/**
 * None or the number of the output slot assigned
 */
public enum OutputSlot {
    Disabled((byte)0x00),
    Slot1((byte)0x01),
    Slot2((byte)0x02),
    Slot3((byte)0x03),
    Slot4((byte)0x04);

    public final byte code;
    OutputSlot(byte code) {
        this.code = code;
    }

    public static OutputSlot fromCode(Byte code) {
        if (code != null) {
            if (code == Disabled.code)
                return Disabled;
            if (code == Slot1.code)
                return Slot1;
            if (code == Slot2.code)
                return Slot2;
            if (code == Slot3.code)
                return Slot3;
            if (code == Slot4.code)
                return Slot4;
        }
        // Null input and codes outside 0 to 4 return null rather than a default, so callers must
        // check the result.
        return null;
    }

    @Override
    public String toString() {
        // Labels put a space before the slot number, and each constant has a case, so default is
        // not reached.
        switch(this) {
            case Disabled:
                return "Disabled";
            case Slot1:
                return "Slot 1";
            case Slot2:
                return "Slot 2";
            case Slot3:
                return "Slot 3";
            case Slot4:
                return "Slot 4";
            default:
                return null;
        }
    }
}
