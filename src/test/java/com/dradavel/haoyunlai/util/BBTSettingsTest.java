/*
 * Checks that BBTSettings formats an alarm at 23:59 as "23_59" and that it rejects hour 24 and
 * minute 60, each with its own IllegalArgumentException message.
 */
package com.dradavel.haoyunlai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class BBTSettingsTest {

    @Test
    public void alarmTakesTheHoursAndMinutesOfADay() {
        assertEquals("23_59", new BBTSettings(true, 23, 59, 0, 3).formatAlarmTime());
        // 24 and 60 are the first values past each upper bound, so these cases fix where each
        // range ends.
        assertEquals("Alarm hour should between 0-23", assertThrows(IllegalArgumentException.class,
                () -> new BBTSettings(true, 24, 0, 0, 3)).getMessage());
        assertEquals("Alarm minute should between 0-59", assertThrows(IllegalArgumentException.class,
                () -> new BBTSettings(true, 0, 60, 0, 3)).getMessage());
    }
}
