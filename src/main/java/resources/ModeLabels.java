/*
 * Maps each HVAC mode label to its string resource id, so code that picks a label uses these named
 * constants instead of R directly; the class holds only constants.
 */
package resources;

import com.tortetra.mobile.R;

/**
 * String resources of the HVAC mode labels (HvacMode.getLabelResId).
 */
public final class ModeLabels {
    public static final int cooling = R.string.hvac_mode_label_cooling;
    public static final int heating = R.string.hvac_mode_label_heating;
    public static final int idle = R.string.hvac_mode_label_idle;
    public static final int off = R.string.hvac_mode_label_off;
    public static final int test = R.string.hvac_mode_label_test;
    public static final int wait = R.string.hvac_mode_label_wait;
    public static final int dehumidification = R.string.hvac_mode_label_dehumidification;
    public static final int unknown = R.string.hvac_mode_label_unknown;

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private ModeLabels() {
    }
}
