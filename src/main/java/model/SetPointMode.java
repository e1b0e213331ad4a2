/*
 * Decodes a set point mode byte where only 1 selects UseSetPoints, while null, 0 and any other
 * code, such as 5, fall back to UseRange. toString spaces out the two names for display.
 */
package model;

/**
 * Controls interpretation of heating and cooling levels
 */
public enum SetPointMode {
    UseRange((byte)0),     // 2 switch range
    UseSetPoints((byte)1); // Set point temperatures

    public final byte code;

    private SetPointMode(byte code) {
        this.code = code;
    }

    public static SetPointMode fromCode(Byte code) {
        if (code != null) {
            if (code != UseRange.code) {
                if (code == UseSetPoints.code)
                    return UseSetPoints;
            }
        }
        return UseRange;
    }

    @Override
    public String toString() {
        return this == UseRange ? "Use Range" : "Use Set Points";
    }
}
