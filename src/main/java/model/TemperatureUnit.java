package model;

/**
 * Summary of temperature units and their conversions
 */
public enum TemperatureUnit {
    F((byte)0x00),
    C((byte)0x01);

    public final byte code;

    private TemperatureUnit(byte code) {
        this.code = code;
    }

    /**
     * Formats with the unit passed in rather than this constant; both callers rely on that to
     * label converted values.
     */
    private String formatTemperature(TemperatureUnit unit, int temp) {
        String tempUnitStr = (unit == F ? "℉" : "℃");
        return String.format("%d %s", temp, tempUnitStr);
    }

    /**
     * Null and unknown codes default to Fahrenheit.
     */
    public static TemperatureUnit fromCode(Byte code) {
        if (code != null) {
            if (code == C.code)
                return C;
            if (code == F.code)
                return F;
        }
        return F;
    }

    /**
     * Converts a temperature in a different temperature unit.
     * @param units     new temperature units to return
     * @param temp      original temperature value
     * @return  converted temperature value
     */
    public int convert(TemperatureUnit units, int temp) {
        // Values already in the target unit are returned unchanged, without rounding.
        if (this == units) {
            return temp;
        }

        double degrees;
        if (units == F) {
            // Celsius to Fahrenheit
            degrees = ((double)temp) * 1.8 + 32.0;
        }
        else {
            // Fahrenheit to Celsius
            degrees = ((double)(temp - 32.0f)) / 1.8;
        }
        // Rounds half up by comparing the fraction with 0.5; 70 F gives 21.11 and rounds to 21 C.
        // The whole part is taken with floor, so negative results round as well: -3.9 becomes -4.
        int degreesWhole = (int)Math.floor(degrees);
        return (((degrees - (double)degreesWhole) < 0.5) ? degreesWhole : degreesWhole + 1);
    }
    

    /**
     * Converts from this unit into units and labels the result with units.
     */
    public String convertAndFormat(TemperatureUnit units, int temperature) {
        return formatTemperature(units, convert(units, temperature));
    }

    /**
     * Returns the supported limits of the thermostat for the unit used.
     * The Fahrenheit limits are supposed to be as follow: lo 42 hi 99
     * The Celsius limits are supposed to be as follow: lo 6 hi 37
     * @return the upper and lower limits of the thermostat.
     */
    public int[] getSetPointLimits() {
        // A new array is built on each call, so callers may modify it. Index 0 is the low limit,
        // index 1 the high limit.
        return this == F ? new int[] {42, 99} : new int[] {6, 37};
    }

    /**
     * Returns the limits under which the range of comfort can exist for the thermostat for the unit used.
     * The Fahrenheit limits are supposed to be as follow: lo 40 hi 97
     * The Celsius limits are supposed to be as follow: lo 5 hi 36
     * @return the upper and lower limits of the thermostat.
     */
    public int[] getRangeLimits() {
        // Each range limit sits one or two degrees outside the set point limits, in both units.
        return this == F ? new int[] {40, 97} : new int[] {5, 36};
    }

    /**
     * @return a formatted temperature string corresponding to the unit and temp.
     */
    public String format(int temp) {
        return formatTemperature(this, temp);
    }
    
    @Override
    public String toString() {
        return (this == F ? "Fahrenheit" : "Celsius");
    }
}
