/*
 * Holds two int tables, of three and fourteen entries, as public static constants.
 */
package resources;

public final class ResourceIds {

    /**
     * The three values ascend by one each.
     */
    public static final int[] smallStyleable = new int[] {
        2130903097,
        2130903098,
        2130903099
    };

    /**
     * Values ascend throughout, in consecutive runs separated by gaps.
     */
    public static final int[] largeStyleable = new int[] {
        2130903135,
        2130903136,
        2130903137,
        2130903138,
        2130903139,
        2130903250,
        2130903353,
        2130903354,
        2130903355,
        2130903356,
        2130903357,
        2130903358,
        2130903359,
        2130903378
    };
}
