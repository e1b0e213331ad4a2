package widget;

import android.widget.SeekBar;

import model.TemperatureUnit;

/**
 * Synchronizes a pair of SeekBar objects such that their values never cross over one another or
 * become too close to one another, e.g. for high/low thermostat temperatures. The value
 * calculations are done by a RangeCalculator.
 *
 * A SeekBar only has a maximum, so each bar's progress is mapped onto its value range
 * (value = progress + minimum - offset).
 */

public class DualSeekBarController {

    public interface RangeListener {
        void onRangeChanged(boolean upper, int value);
    }

    private int pivot;                              // current minimum span
    private int pendingPivot;                       // span to move towards while the user drags
    // Seekbars
    private SeekBar upperSeekBar;
    private SeekBar lowerSeekBar;
    // Seekbar or range absolute limits
    private int upperAbsMin;
    private int lowerAbsMin;
    private int upperAbsMax;
    private int lowerAbsMax;
    // Offsets used when a value lies below the current minimum
    private int upperOffset;
    private int lowerOffset;
    // Current range values
    private int upperMin;
    private int upperMax;
    private int lowerMin;
    private int lowerMax;
    // RangeCalculator that does these minimum maximum range calculations
    private RangeCalculator calculator;
    // User's listener, if any
    private RangeListener listener;
    private RangeListener dualListener;

    // Seekbar listener
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

            // Remember which one changed
            boolean upperChanged = (bar == upperSeekBar);

            // Which listener to call?
            RangeListener targetListener = upperChanged ? dualListener : listener;

            int first = lowerSeekBar.getProgress() + lowerMin - lowerOffset;
            int second = upperSeekBar.getProgress() + upperMin - upperOffset;
            if (targetListener != null) {
                targetListener.onRangeChanged(upperChanged, upperChanged ? second : first);
            }

            // The range corrections only apply when the user has made the change. Otherwise, events like
            // setRange() and the setup in the constructor would fling these over bounds.
            if (!fromUser) {
                return;
            }

            // Move the span towards the pending span if the current values allow it
            if (pivot != pendingPivot) {
                int delta = second - first;

                if (Math.abs(pendingPivot - pivot) > Math.abs(delta - pendingPivot)) {
                    setPivot(pendingPivot > pivot ? Math.min(pendingPivot, delta) : Math.max(pendingPivot, delta));
                }

            }

            // Calculate resolved seek bar values
            int[] result = calculator.resolve(first, second, upperChanged);
            second = result[1];
            first = result[0];

            // Update seek bars
            upperSeekBar.setProgress(second - upperMin + upperOffset);
            lowerSeekBar.setProgress(first - lowerMin + lowerOffset);

            // Tweak the range calculator's limits so that they always include the current values
            int secondMin = Math.min(second, Math.max(upperMin, calculator.getSecondMin()));
            int secondMax = Math.max(second, Math.min(upperMax, calculator.getSecondMax()));

            int firstMin = Math.min(first, Math.max(lowerMin, calculator.getFirstMin()));
            int firstMax = Math.max(first, Math.min(lowerMax, calculator.getFirstMax()));

            calculator.setBounds(firstMin, firstMax, secondMin, secondMax);

        }

        /**
         * Not used; to satisfy interface
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Not used; to satisfy interface
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    };

    static int clamp(int value, int[] mibs) {
        return Math.max(mibs[0], Math.min(mibs[1], value));
    }

    private void applyRange(SeekBar sb, int[] mibs, int progress) {
        progress = clamp(progress, mibs);
        int progressRange = mibs[1] - mibs[0];
        int relativeProgress = progress - mibs[0];
        // compare the SeekBar's current maximum against the range
        if (progressRange < sb.getMax()) {
            // set the progress before shrinking the maximum
            sb.setProgress(relativeProgress);
            sb.setMax(progressRange);
        } else {
            sb.setMax(mibs[1] - mibs[0]);
            sb.setProgress(progress - mibs[0]);
        }
    }

    /**
     * A setter
     * @param pivot Minimum span between the two values
     */
    public void setPivot(int pivot) {
        this.calculator.setMinSpan(pivot);
        this.pivot = pivot;
    }

    /**
     * A setter
     * @param pinned Pinned mode
     */
    public void setPinned(Boolean pinned) {
        this.calculator.setPinned(pinned);
    }

    /**
     * A setter
     * @param listener A class that processes the range change event.
     */
    public void setListener(RangeListener listener) {
        this.listener = listener;
        this.dualListener = listener;
    }

    /**
     * A setter
     * @param pendingPivot Span to move towards while the user drags
     */
    public void setPendingPivot(int pendingPivot) {
        this.pendingPivot = pendingPivot;
    }

    /**
     * A setter
     * @param upperMinimum Minimum upper; -1 means use the absolute limit
     * @param upperMaximum Maximum upper; -1 means use the absolute limit
     * @param lowerMinimum Minimum lower; -1 means use the absolute limit
     * @param lowerMaximum Maximum lower; -1 means use the absolute limit
     * @param upperValue Upper value; this value will be constrained according to the other values
     * @param lowerValue Lower value; this value will be constrained according to the other values
     */
    public void setRange(int upperMinimum, int upperMaximum, int lowerMinimum, int lowerMaximum, int upperValue, int lowerValue) {

        // -1 selects the absolute limit
        upperMinimum = upperMinimum == -1 ? upperAbsMin : upperMinimum;
        upperMaximum = upperMaximum == -1 ? upperAbsMax : upperMaximum;
        lowerMinimum = lowerMinimum == -1 ? lowerAbsMin : lowerMinimum;
        lowerMaximum = lowerMaximum == -1 ? lowerAbsMax : lowerMaximum;

        upperMin = Math.max(upperAbsMin, upperMinimum);
        upperMax = Math.min(upperAbsMax, upperMaximum);

        lowerMin = Math.max(lowerAbsMin, lowerMinimum);
        lowerMax = Math.min(lowerAbsMax, lowerMaximum);

        // Trim/clamp input at absolute limits
        upperValue = Math.max(upperAbsMin, Math.min(upperAbsMax, upperValue));
        lowerValue = Math.max(lowerAbsMin, Math.min(lowerAbsMax, lowerValue));

        // Widen the displayed range to include a value outside it; a value below the minimum is kept as an offset
        int currentUpperMin = upperMin;
        int currentUpperMax = upperMax;

        int currentLowerMin = lowerMin;
        int currentLowerMax = lowerMax;

        upperOffset = 0;
        lowerOffset = 0;

        if (upperValue < currentUpperMin) {
            upperOffset = currentUpperMin - upperValue;
            currentUpperMin = upperValue;
        }
        else if (upperValue > currentUpperMax) {
            currentUpperMax = upperValue;
        }

        if (lowerValue > currentLowerMax) {
            currentLowerMax = lowerValue;
        }
        else if (lowerValue < currentLowerMin) {
            lowerOffset = currentLowerMin - lowerValue;
            currentLowerMin = lowerValue;
        }

        // Update range calculator's own minimums and maximums; it will constrain
        calculator.setBounds(currentLowerMin, currentLowerMax, currentUpperMin, currentUpperMax);

        // Update seek bars
        applyRange(upperSeekBar, new int[] { currentUpperMin, currentUpperMax }, upperValue);
        applyRange(lowerSeekBar, new int[] { currentLowerMin, currentLowerMax }, lowerValue);

        // Dispatch changes
        this.seekListener.onProgressChanged(upperSeekBar, 0, false);
        this.seekListener.onProgressChanged(lowerSeekBar, 0, false);

    }

    /**
     * Constructor
     * @param unit      Unit of measure (C or F)
     * @param minimumSpan        Minimum span between the two values
     * @param upperSeekBar      High SeekBar object reference
     * @param lowerSeekBar       Low SeekBar object reference
     */
    public DualSeekBarController(TemperatureUnit unit, int minimumSpan, SeekBar upperSeekBar, SeekBar lowerSeekBar) {

        this.calculator = new RangeCalculator(minimumSpan);

        this.upperSeekBar = upperSeekBar;
        this.lowerSeekBar = lowerSeekBar;

        int[] units = unit.getRangeLimits();
        int[] mibs = unit.getSetPointLimits();

        upperAbsMin = mibs[0];
        upperMin = upperAbsMin;
        upperAbsMax = mibs[1];
        upperMax = upperAbsMax;
        lowerAbsMin = units[0];
        lowerMin = lowerAbsMin;
        lowerAbsMax = units[1];
        lowerMax = lowerAbsMax;

        calculator.setBounds(lowerAbsMin, lowerAbsMax, upperAbsMin, upperAbsMax);

        this.lowerSeekBar.setOnSeekBarChangeListener(null);
        this.upperSeekBar.setOnSeekBarChangeListener(null);

        // Start both bars in the middle of their ranges
        applyRange(upperSeekBar, new int[] { upperMin, upperMax }, upperMin + (upperMax - upperMin) / 2);
        applyRange(lowerSeekBar, new int[] { lowerMin, lowerMax }, lowerMin + (lowerMax - lowerMin) / 2);

        this.lowerSeekBar.setOnSeekBarChangeListener(seekListener);
        this.upperSeekBar.setOnSeekBarChangeListener(seekListener);

    }

}
