package model;

/**
 * Hardware platform of a zone controller.
 */
public enum DevicePlatform {
    Et((byte)0x00),
    EtPro((byte)0x01);

    public final byte code;

    private DevicePlatform(byte code) {
        this.code = code;
    }

    /**
     * Null and unknown codes fall back to Et.
     */
    public static DevicePlatform fromCode(Byte code) {
        if (code != null) {
            if (code == EtPro.code)
                return EtPro;
        }
        return Et;
    }
}
