/*
 * Checks ScheduleValidator and DimmerValidator against hand-built entities under Robolectric,
 * which supplies the application context that the schedule validator's validate takes. week()
 * builds a regular grid of slots that passes. Each test then changes one field at a time and
 * compares the returned error message. A null result means the data was accepted.
 */
package app.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tortetra.EntouchMobile.entity.DimmerEntity;
import com.tortetra.EntouchMobile.entity.DimmerScheduleEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the dimmer screens rest on: a day's schedule slots in order, a four-digit passcode. */
@RunWith(RobolectricTestRunner.class)
public class DimmerRulesTest
{
    /** A week of four slots a day at 7:00, 12:00, 17:00 and 22:00. */
    static DimmerScheduleEntity[] week()
    {
        // Index i maps to day i / 4 and period i % 4, so 4 * d + p addresses period p of day d;
        // for example, index 10 is day 2, period 2.
        DimmerScheduleEntity[] slots = new DimmerScheduleEntity[28];
        for (int i = 0; i < 28; i++)
        {
            slots[i] = new DimmerScheduleEntity();
            slots[i].dayOfWeek = i / 4;
            slots[i].period = i % 4;
            // Hours step by five from 7, giving 7, 12, 17 and 22 for periods 0 to 3, so every slot
            // starts later than the one before it.
            slots[i].hour = 7 + 5 * (i % 4);
            slots[i].lightLevel = 100;
        }
        return slots;
    }

    @Test
    public void scheduleSlotsMustStartLaterThanTheLastSlotNotSkipped()
    {
        ScheduleValidator validator = new ScheduleValidator();
        DimmerScheduleEntity[] week = week();
        assertNull(validator.validate(RuntimeEnvironment.getApplication(), week));

        // Tuesday's slot 2 at 11:00 comes before slot 1 at 12:00
        week[4 * 2 + 2].hour = 11;
        // The message names the day and both periods, the later one first.
        assertEquals("Tuesday: period 2 must start later than period 1.",
            validator.validate(RuntimeEnvironment.getApplication(), week).message);

        // with slot 1 skipped, 11:00 follows slot 0 at 7:00; a slot at the same time is refused
        week[4 * 2 + 1].skipped = true;
        // Period 2 is now compared with period 0, and 11:00 after 7:00 passes.
        assertNull(validator.validate(RuntimeEnvironment.getApplication(), week));
        // Period 3 at 11:00 equals period 2, so an equal start time fails too, and period 2 is
        // named because it is the last slot that is not skipped.
        week[4 * 2 + 3].hour = 11;
        assertEquals("Tuesday: period 3 must start later than period 2.",
            validator.validate(RuntimeEnvironment.getApplication(), week).message);
    }

    @Test
    public void aDimmerPasscodeIsEitherUnchangedOrFourDigits()
    {
        DimmerEntity dimmer = new DimmerEntity();
        // A new entity keeps its default group, and the passcode validator accepts that.
        assertNull(DimmerValidator.passcodeValidator().validate(dimmer));
        dimmer.group = "0042";
        assertNull(DimmerValidator.passcodeValidator().validate(dimmer));
        // Three digits break the length rule, and four characters with a letter break the digits
        // rule, each with its own message.
        dimmer.group = "123";
        assertEquals("The Passcode must be 4 numbers", DimmerValidator.passcodeValidator().validate(dimmer).message);
        dimmer.group = "12a4";
        assertEquals("The Passcode can only contain numbers", DimmerValidator.passcodeValidator().validate(dimmer).message);
        // noOpValidator accepts even the passcode that failed just above.
        assertNull(DimmerValidator.noOpValidator().validate(dimmer));
    }
}
