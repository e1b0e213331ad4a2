package model;

/**
 * Summary of the different power sources that can be used as power supply to the thermostat
 */
public enum PowerSource {
    Standard((byte)0x00),
    BatteryPowered((byte)0x01);

    public final byte code;
    PowerSource(byte code) {
        this.code = code;
    }

    /**
     * Only the BatteryPowered code is recognised; null and any other value fall back to Standard.
     */
    public static PowerSource fromCode(Byte code) {
        if (code != null) {
            if (code == BatteryPowered.code)
                return BatteryPowered;
        }
        return Standard;
    }
}
