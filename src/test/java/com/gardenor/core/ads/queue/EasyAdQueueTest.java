/*
 * Drives EasyAdQueue with FakeAd entries that log each call into a shared list. A failing FakeAd
 * calls the fail listener from inside activate, so the queue's hand-over happens before activate
 * returns. The log order therefore shows when the queue activates the next ad, which ads get pause
 * and resume, and when the queue reports its own failure.
 */
package com.gardenor.core.ads.queue;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EasyAdQueueTest {

    /** Records what the queue asks of it; fails at once when told to. */
    private static final class FakeAd implements EasyAdInQueue {
        private final String name;
        private final boolean fails;
        private final List<String> log;
        /**
         * Installed by the queue before activate is called; a failing ad would otherwise
         * dereference null here.
         */
        private EasyAdInQueueFailListener failListener;

        FakeAd(String name, boolean fails, List<String> log) {
            this.name = name;
            this.fails = fails;
            this.log = log;
        }

        @Override public void activate() {
            log.add(name + ".activate");
            // A non-failing ad never calls the listener, and the queue treats it as the ad that is
            // shown.
            if (fails) failListener.onFail();
        }
        @Override public void pause() { log.add(name + ".pause"); }
        @Override public void resume() { log.add(name + ".resume"); }
        @Override public void destroy() { log.add(name + ".destroy"); }
        @Override public EasyAdInQueueFailListener getAdInQueueFailListener() { return failListener; }
        @Override public void setAdInQueueFailListener(EasyAdInQueueFailListener l) { failListener = l; }
    }

    @Test
    public void failedAdsHandOverInOrderAndTheQueueFailsOnceWhenAllFailed() {
        List<String> log = new ArrayList<>();
        EasyAdQueue queue = new EasyAdQueue(Arrays.<EasyAdInQueue>asList(
                new FakeAd("a", true, log), new FakeAd("b", true, log)));
        queue.setListener(() -> log.add("queue.fail"));

        queue.start();

        // The order a, b, then queue.fail shows the next ad is activated from inside the previous
        // ad's failure callback, and the queue fails only after the last ad.
        assertEquals(Arrays.asList("a.activate", "b.activate", "queue.fail"), log);
    }

    @Test
    public void aShownAdStopsTheQueueAndAloneGetsPauseAndResume() {
        List<String> log = new ArrayList<>();
        EasyAdQueue queue = new EasyAdQueue(Arrays.<EasyAdInQueue>asList(
                new FakeAd("a", true, log), new FakeAd("b", false, log), new FakeAd("c", false, log)));
        queue.setListener(() -> log.add("queue.fail"));

        queue.start();
        queue.pause();
        queue.resume();
        queue.destroy();

        // c is never activated because b did not fail. Pause and resume reach only b, while
        // destroy reaches every ad in list order, activated or not.
        assertEquals(Arrays.asList("a.activate", "b.activate", "b.pause", "b.resume",
                "a.destroy", "b.destroy", "c.destroy"), log);
    }
}
