/*
 * Checks PercentProgressionChecker against the shared trackingPercentages list for a duration of
 * 200. Each call returns the milestones newly passed since the previous call, smallest first, and
 * never the same one twice. A second test checks that finishing one checker still leaves every
 * milestone for the next one.
 */
package com.gardenor.webediads.player.models;

import static org.junit.Assert.assertEquals;

import com.gardenor.webediads.player.models.tags.global.PercentTracking;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class PercentProgressionCheckerTest {

    @Test
    public void eachMilestoneIsReportedOnceAndInOrder() {
        PercentProgressionChecker checker = new PercentProgressionChecker(200, PercentTracking.trackingPercentages);

        assertEquals(Collections.emptyList(), checker.getPercentageWhen(10));
        // 49.5 of 200 is 24.75 percent, yet 25 is reported, so a position just short of a
        // milestone already counts as reaching it.
        assertEquals(Arrays.asList(25), checker.getPercentageWhen(49.5));
        // 50 of 200 is exactly 25 percent, which was already reported, so nothing comes out. Next,
        // 160 of 200 is 80 percent, past both 50 and 75.
        assertEquals(Collections.emptyList(), checker.getPercentageWhen(50));
        // A seek past several milestones reports all of them, smallest first
        assertEquals(Arrays.asList(50, 75), checker.getPercentageWhen(160));
        assertEquals(Arrays.asList(100), checker.getPercentageWhen(200));
        assertEquals(Collections.emptyList(), checker.getPercentageWhen(200));
    }

    @Test
    public void everyVideoStartsWithAllMilestones() {
        // This checker runs to the end over the same static list; the next checker must still get
        // every milestone.
        new PercentProgressionChecker(100, PercentTracking.trackingPercentages).getPercentageWhen(100);

        PercentProgressionChecker next = new PercentProgressionChecker(60, PercentTracking.trackingPercentages);
        // 60 of 60 is 100 percent, so all four milestones come out in a single call.
        assertEquals(Arrays.asList(25, 50, 75, 100), next.getPercentageWhen(60));
    }
}
