package model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Unit conversion that the zone, schedule and event screens rest on: values are kept in Fahrenheit
 * and shown in the facility's unit.
 */
public class TemperatureUnitTest {
    @Test
    public void convertsBetweenUnitsRoundingHalfUp() {
        assertEquals(21, TemperatureUnit.F.convert(TemperatureUnit.C, 70));
        assertEquals(22, TemperatureUnit.F.convert(TemperatureUnit.C, 72));
        assertEquals(72, TemperatureUnit.C.convert(TemperatureUnit.F, 22));
        assertEquals(70, TemperatureUnit.F.convert(TemperatureUnit.F, 70));
        assertEquals(-4, TemperatureUnit.F.convert(TemperatureUnit.C, 25));
    }

    @Test
    public void unknownCodesReadAsFahrenheit() {
        assertEquals(TemperatureUnit.C, TemperatureUnit.fromCode((byte) 1));
        assertEquals(TemperatureUnit.F, TemperatureUnit.fromCode((byte) 7));
        assertEquals(TemperatureUnit.F, TemperatureUnit.fromCode(null));
    }
}
