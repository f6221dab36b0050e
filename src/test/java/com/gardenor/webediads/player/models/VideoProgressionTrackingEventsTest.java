/*
 * Checks VideoProgressionTrackingEvents over a 20-second media. Tracking urls for start, first
 * quartile and complete, plus progressions given as a clock offset and as a percentage, must each
 * come back once. They come from the first call whose position in milliseconds reaches them.
 */
package com.gardenor.webediads.player.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tracking.Progression;
import tracking.TrackingEvent;
import tracking.TrackingEvents;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoProgressionTrackingEventsTest {

    @Test
    public void eachAdHitIsSentOnceWhenPlaybackReachesIt() {
        TrackingEvents events = new TrackingEvents();
        events.addTrackingUrl(TrackingEvent.start, "start");
        events.addTrackingUrl(TrackingEvent.firstQuartile, "q1");
        events.addTrackingUrl(TrackingEvent.complete, "complete");
        events.addProgression(new Progression("at5s", "00:00:05"));
        events.addProgression(new Progression("at50pc", "50%"));
        // With 20 000 ms, the first quartile and the "00:00:05" offset both fall at 5 000 ms, and
        // "50%" falls at 10 000 ms.
        VideoProgressionTrackingEvents tracking = new VideoProgressionTrackingEvents(events, 20_000);

        assertEquals(Arrays.asList("start"), tracking.getProgressionHitURLWhen(0));
        assertEquals(Collections.emptyList(), tracking.getProgressionHitURLWhen(2_000));
        // Both hits come due at 5 000 ms, and the quartile url is expected before the offset
        // progression.
        assertEquals(Arrays.asList("q1", "at5s"), tracking.getProgressionHitURLWhen(5_000));
        assertEquals(Arrays.asList("at50pc"), tracking.getProgressionHitURLWhen(10_000));
        // complete is already returned at 19 000 ms, a second before the end, and not again at 20
        // 000 ms.
        assertEquals(Arrays.asList("complete"), tracking.getProgressionHitURLWhen(19_000));
        assertEquals(Collections.emptyList(), tracking.getProgressionHitURLWhen(20_000));
    }
}
