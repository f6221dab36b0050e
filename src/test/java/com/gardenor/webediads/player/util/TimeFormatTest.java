/*
 * Checks TimeFormat.stringForTime, which shows m:ss below an hour and h:mm:ss from an hour on,
 * with a negative value shown as 0:00. It also checks the hourMinSec and sec formats used for
 * offsets and countdowns.
 */
package com.gardenor.webediads.player.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class TimeFormatTest {

    @Test
    public void positionsShowAsMinutesAndSecondsThenHours() {
        TimeFormat format = TimeFormat.getInstance();
        assertEquals("0:00", format.stringForTime(0));
        // 65 400 ms is 65 whole seconds, so it shows as 1:05 and the extra 400 ms is dropped.
        assertEquals("1:05", format.stringForTime(65_400));
        assertEquals("1:02:05", format.stringForTime(3_725_000));
        // A remaining time that went past the end shows as zero
        assertEquals("0:00", format.stringForTime(-1_500));
    }

    @Test
    public void vastOffsetsAndCountdownsReadAsDurations() throws Exception {
        TimeFormat format = TimeFormat.getInstance();
        // "00:01:05" parses to 65 000 ms, so the parsed time counts from the epoch with no time
        // zone offset added.
        assertEquals(65_000L, format.hourMinSec.parse("00:01:05").getTime());
        assertEquals(3_600_000L, format.hourMinSec.parse("01:00:00").getTime());
        assertEquals("18", format.sec.format(new Date(18_000)));
    }
}
