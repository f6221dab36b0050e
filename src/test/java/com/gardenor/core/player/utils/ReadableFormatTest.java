package com.gardenor.core.player.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.threeten.bp.Duration;

/**
 * Video positions and durations read as minutes and seconds.
 */
public class ReadableFormatTest {

    @Test
    public void aDurationOfAnHourOrMoreKeepsItsMinutes() {
        assertEquals("62:05", ReadableFormat.INSTANCE.minuteSecond(Duration.ofSeconds(3725)));
    }
}
