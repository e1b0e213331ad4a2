/*
 * Gives the color resource ids of the HVAC mode sub-labels names of their own; the private
 * constructor keeps the holder from being instantiated.
 */
package resources;

import com.tortetra.mobile.R;

/**
 * Color resources of the HVAC mode sub-labels (HvacMode.getSubLabelResId).
 */
public final class SubLabelIds {
    public static final int cooling = R.color.hvac_mode_cooling;
    public static final int heating = R.color.hvac_mode_heating;
    public static final int idle = R.color.hvac_mode_idle;
    public static final int other = R.color.hvac_mode_other;

    private SubLabelIds() {
    }
}
