/*
 * Decodes an occupancy byte where only code 0 gives Vacant, while null and every other value, such
 * as 2, give Occupied.
 */
package model;

/*
 Thermostat occupancy state
 */
public enum Occupancy {
    Vacant((byte)0),
    Occupied((byte)1);

    public final byte code;

    private Occupancy(byte code) {
        this.code = code;
    }

    public static Occupancy fromCode(Byte code) {
        if (code != null) {
            if (code == Vacant.code)
                return Vacant;
        }
        return Occupied;
    }
}
