package widget;

/**
 * Manages the relationship between two integer values that are expected to keep a minimum
 * difference. The two values must remain within their bounds; when the application code is
 * modifying one or both values, calling resolve() will return a pair of integers that puts at least
 * the minimum difference between the two values (which makes it suitable for use with the range
 * SeekBar).
 *
 * The first value remains the smaller and the second value remains the larger.
 *
 * The minimum difference between the two values is passed to the constructor and can be changed
 * using setMinSpan().
 *
 * The bounds for the first and second values are specified via the setBounds method.
 *
 * resolve clamps both values to their bounds. If the difference is at least the defined span, it
 * leaves the two values as is. If the difference is smaller, it moves one of the values depending
 * on the boolean parameter. In pinned mode the two values are always kept exactly the span apart.
 */
public class RangeCalculator {
    // minimum distance between the two values
    private int minSpan;
    // lowest allowed value of the first value and second values
    private int firstMin;
    private int secondMin;
    // highest allowed value of the first value and second values
    private int firstMax;
    private int secondMax;

    // when set to true, resolve will return values exactly minSpan apart at all times
    private boolean pinned = false;

    private static int clamp(int value, int min, int max) {
        // Math.min(value, max)  -- value or max, whichever is smaller
        // Math.max(min, ...)    -- that value or min, whichever is bigger
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Clamps firstPoint and secondPoint to their bounds and moves one of them if they are
     * closer than the minimum span.
     *
     * The bool value selects which value moves: when firstChanged is true the first value is
     * adjusted, otherwise the second.
     */
    public int[] resolve(int firstPoint, int secondPoint, boolean firstChanged) {

        int second = clamp(secondPoint, secondMin, secondMax);
        int first = clamp(firstPoint, firstMin, firstMax);
        int delta = second - first;

        if (pinned) {
            if (firstChanged) {
                first = second - minSpan;
            } else {
                second = first + minSpan;
            }
            if (second > secondMax) {
                second = secondMax;
                first = second - minSpan;
            } else if (second < secondMin) {
                second = secondMin;
                first = second - minSpan;
            } else if (first > firstMax) {
                first = firstMax;
                second = first + minSpan;
            } else if (first < firstMin) {
                first = firstMin;
                second = first + minSpan;
            }
        } else if (delta < minSpan) {
            if (firstChanged) {
                if (second - minSpan >= firstMin) {
                    first = second - minSpan;
                } else if (firstMin + minSpan <= secondMax) {
                    first = firstMin;
                    second = first + minSpan;
                }
            } else {
                if (first + minSpan <= secondMax) {
                    second = first + minSpan;
                } else if (secondMax - minSpan >= firstMin) {
                    first = secondMax - minSpan;
                    second = secondMax;
                }
            }
        }

        return new int[] { first, second };

    }

    /**
     * Constructor (called by DualSeekBarController)
     *
     * @param minSpan   the minimum span between the first and second value
     */
    public RangeCalculator(int minSpan) {
        this.minSpan = minSpan;
    }

    public int getSecondMax() {
        return secondMax;
    }

    public int getFirstMax() {
        return firstMax;
    }

    public int getSecondMin() {
        return secondMin;
    }

    public int getFirstMin() {
        return firstMin;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setMinSpan(int minSpan) {
        this.minSpan = minSpan;
    }

    public void setBounds(int firstMin, int firstMax, int secondMin, int secondMax) {
        this.secondMin = secondMin;
        this.secondMax = secondMax;
        this.firstMin = firstMin;
        this.firstMax = firstMax;
    }

}
