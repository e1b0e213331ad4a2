/*
 * Plain JUnit checks of the model helpers the screens depend on: FacilityRole bitmask checks and
 * expiry, BitFlags all-versus-any tests, and code lookups for days, system modes, dimmer holds and
 * countries, including their fallbacks for unknown or missing codes.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.common.DayOfWeek;

import org.junit.Test;

/** The model rules the screens rest on: role checks, flag sets, day and mode codes. */
public class ModelRulesTest {
    @Test
    public void facilityRolesAreCheckedOnTheStoredBitmaskAndExpireAfterAnHour() {
        // hasRole needs the one role's bits and hasAnyRole any of those listed; MANAGER plus
        // VIEW_FACILITY passes MANAGER but not ADMINISTRATOR or TECHNICIAN.
        FacilityRole roles = FacilityRole.fromCode((short)(FacilityRole.MANAGER.getBitmask()
                | FacilityRole.VIEW_FACILITY.getBitmask()));
        assertTrue(roles.hasRole(FacilityRole.MANAGER));
        assertFalse(roles.hasRole(FacilityRole.ADMINISTRATOR));
        assertTrue(roles.hasAnyRole(FacilityRole.ADMINISTRATOR, FacilityRole.MANAGER));
        assertFalse(roles.hasAnyRole(FacilityRole.ADMINISTRATOR, FacilityRole.TECHNICIAN));

        FacilityRole parsed = FacilityRole.fromCode(FacilityRole.DEFAULT.getBitmask());
        // Setting OWNER on the parsed value leaves the DEFAULT constant without it, so fromCode
        // returns a separate instance.
        parsed.setFlag(FacilityRole.OWNER, true);
        assertTrue(parsed.hasRole(FacilityRole.OWNER));
        assertFalse(FacilityRole.DEFAULT.hasRole(FacilityRole.OWNER));

        // A missing timestamp counts as expired; one minute old is still valid, two hours old is
        // not.
        assertTrue(FacilityRole.isExpired(null));
        assertFalse(FacilityRole.isExpired(System.currentTimeMillis() - 60000L));
        assertTrue(FacilityRole.isExpired(System.currentTimeMillis() - 2 * 3600000L));
    }

    @Test
    public void userFlagsTellAllOfFromAnyOf() {
        // Only bit 5 is set: containsAny passes with one match, while hasFlags needs every flag
        // listed.
        BitFlags role = BitFlags.of((short)(1 << 5));
        assertTrue(role.containsAny(BitFlags.BIT_14, BitFlags.BIT_5));
        assertFalse(role.hasFlags(BitFlags.BIT_5, BitFlags.BIT_14));
        assertTrue(BitFlags.of((short)((1 << 5) | (1 << 14))).hasFlags(BitFlags.BIT_5, BitFlags.BIT_14));
    }

    @Test
    public void dayAndModeCodesReadBackAsSentAndUnknownCodesFallBack() {
        // Day code 0 is Sunday, value 6 is Saturday, value 7 has no day, and position 3 is
        // Wednesday.
        assertEquals(DayOfWeek.Sunday, DayOfWeek.fromCode((byte)0));
        assertEquals(DayOfWeek.Saturday, DayOfWeek.fromValue(6));
        assertNull(DayOfWeek.fromValue(7));
        assertEquals("Wednesday", DayOfWeek.fromPosition(3).toString());

        assertEquals(SystemMode.Heat, SystemMode.fromCode(SystemMode.Heat.code));
        // A null mode code falls back to Off.
        assertEquals(SystemMode.Off, SystemMode.fromCode(null));
        assertEquals(DimmerHoldDuration.Hold1Hour, DimmerHoldDuration.fromSchedule(DimmerSchedule.OneHour));
        // The three-letter code CAN maps to Celsius, and the two-letter US converts to USA.
        assertEquals(TemperatureUnit.C, Countries.unitForCountry("CAN"));
        assertEquals("USA", Countries.toCode("US"));
    }
}
