package model;

/**
 * Summary of the different battery levels
 * with their adc raw thresholds
 */
public enum BatteryLevel {
    Full((short)583),
    High((short)484),
    Mid((short)400),
    Low((short)366),
    Dead((short)0);

    /**
     * Per-constant mutable field shared by all callers: the last fromRawLevel call that picked
     * this level overwrites it.
     */
    private short rawLevel;
    public final short code;

    BatteryLevel(short code) {
        this.code = code;
    }

    /**
     * Return a percentage of battery charge remaining based on its voltage.
     * @param batteryLevel battery level for which the percent is requested.
     * @return the percentage of remaining charge, 100% being full, and 0% dead.
     */
    private static float percentFromVoltage(BatteryLevel batteryLevel) {
        float volt = voltageOf(batteryLevel);
        // Linear map from 0.8 V (0%) to 1.5 V (100%); 1.15 V gives 50%.
        return (volt - 0.8f) / 0.7f * 100f;
    }

    private static float voltageOf(BatteryLevel batteryLevel) {
        double adc = (float)batteryLevel.rawLevel;
        // Scales a 10-bit ADC reading against a 2.5 V reference; raw 583 gives about 1.42 V.
        return (float)(adc * 2.5) / 1023f;
    }

    /**
     * Checks run from highest threshold down so the last matching test wins; 450 ends as Mid.
     * Returns null for null input.
     */
    public static BatteryLevel fromRawLevel(Short value) {
        BatteryLevel batteryLevel = null;
        if (value != null) {
            batteryLevel = BatteryLevel.Full;
            if (value < BatteryLevel.Full.code)
                batteryLevel = BatteryLevel.High;
            if (value < BatteryLevel.High.code)
                batteryLevel = BatteryLevel.Mid;
            if (value < BatteryLevel.Mid.code)
                batteryLevel = BatteryLevel.Low;
            if (value < BatteryLevel.Low.code)
                batteryLevel = BatteryLevel.Dead;
            batteryLevel.rawLevel = value;
        }
        return batteryLevel;
    }

    /**
     * Returns the battery charge remaining in percentage.
     * @return the percentage remaining charge 100% being full and 0% dead.
     */
    public float getPercent() {
        // Multiplying then dividing by 100 cancels, so this rounds to a whole percent; results are
        // clamped to 0..100.
        float percent = Math.round(percentFromVoltage(this) * 100.0 / 100.0);
        if (percent < 0.0f) {
            percent = 0.0f;
        }
        else if (percent > 100) {
            percent = 100f;
        }
        return percent;
    }

    /**
     * @return the real adc raw level.
     */
    public short getRawLevel() {
        return rawLevel;
    }

    /**
     * @return the actual battery voltage.
     */
    public float getVoltage() {
        // Rounds the voltage to two decimals, e.g. 1.4247 becomes 1.42.
        return Math.round((double)voltageOf(this) * 100.0) / 100f;
    }
}
