/*
 * Decodes a shade action code from an Integer by scanning all four constants, and null and
 * unmatched codes, such as 4, return Open.
 */
package model;

public enum ShadeAction {
    Open((byte)0x00),
    Close((byte)0x01),
    Sunrise((byte)0x02),
    Sunset((byte)0x03);

    public final byte code;
    ShadeAction(byte code) {
        this.code = code;
    }

    public static ShadeAction fromCode(Integer code) {
        if (code != null) {
            for (ShadeAction sa : values()) {
                if (sa.code == code)
                    return sa;
            }
        }
        return Open;
    }
}
