package model;

/**
 * Whether the zone takes part in the facility's energy management.
 */
public enum EnergyManagementMode {
    Disabled((byte)0x00),
    Enabled((byte)0x01);

    public final byte code;

    private EnergyManagementMode(byte code) {
        this.code = code;
    }

    /**
     * Null and unknown codes fall back to Disabled.
     */
    public static EnergyManagementMode fromCode(Byte code) {
        if (code != null) {
            if (code == Enabled.code)
                return Enabled;
        }
        return Disabled;
    }
}
