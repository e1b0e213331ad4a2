package model;

/**
 * The user's roles on one facility, one bit per permission the server grants
 * (FacilityRolesResponse stores the bitmask in Facility.Roles).
 */
public class FacilityRole extends BitFlagBase {

    /**
     * Roles older than this are fetched again.
     */
    private static final long ROLES_LIFETIME_MILLIS = 60L * 60L * 1000L;

    private static final short ALL_ROLES = (short)((1 << 11) - 1);

    // These constants are shared instances and setFlag changes the instance it is called on, so
    // it must only be called on sets made by fromCode.
    public static final FacilityRole None = new FacilityRole((short)0);
    /**
     * Roles a parsed role set starts with before the server's flags are applied.
     */
    public static final FacilityRole DEFAULT = new FacilityRole((short)0);

    public static final FacilityRole ADMINISTRATOR = new FacilityRole((short)(1 << 0));      // HasFullControl
    public static final FacilityRole OWNER = new FacilityRole((short)(1 << 1));              // IsOwner
    public static final FacilityRole VIEW_FACILITY = new FacilityRole((short)(1 << 2));      // CanView
    public static final FacilityRole EDIT_FACILITY = new FacilityRole((short)(1 << 3));      // CanAccessSetup
    public static final FacilityRole EDIT_SCHEDULES = new FacilityRole((short)(1 << 4));     // CanUpdateSchedule
    public static final FacilityRole MANAGER = new FacilityRole((short)(1 << 5));            // CanUpdateSettings
    public static final FacilityRole OVERRIDE_SETPOINTS = new FacilityRole((short)(1 << 6)); // CanAdjustTemps
    public static final FacilityRole EDIT_USERS = new FacilityRole((short)(1 << 7));         // CanManageSubUsers
    public static final FacilityRole MANAGE_DEVICES = new FacilityRole((short)(1 << 8));     // CanManageDevices
    public static final FacilityRole TECHNICIAN = new FacilityRole((short)(1 << 9));         // CanInstall
    public static final FacilityRole PARTNER_INSTALL = new FacilityRole((short)(1 << 10));   // CanDoPartnerInstall

    private FacilityRole(short mask) {
        super(ALL_ROLES, mask);
    }

    /**
     * Returns a new set for the stored bitmask; null gives an empty set.
     */
    public static FacilityRole fromCode(Short code) {
        return new FacilityRole(code != null ? code : (short)0);
    }

    /**
     * True when the roles were never stored (null) or were stored too long ago.
     */
    public static boolean isExpired(Long rolesLastUpdated) {
        if (rolesLastUpdated == null)
            return true;
        return System.currentTimeMillis() - rolesLastUpdated > ROLES_LIFETIME_MILLIS;
    }

    public boolean hasRole(FacilityRole role) {
        return BitFlagBase.contains(this, role);
    }

    public boolean hasAnyRole(FacilityRole... roles) {
        return BitFlagBase.containsAny(this, roles);
    }

    /**
     * Changes this object in place rather than returning a new one.
     */
    public void setFlag(FacilityRole flag, boolean value) {
        BitFlagBase.setFlag(this, flag, value);
    }
}
