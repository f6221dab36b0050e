package com.gardenor.core.ads.queue;

/**
 * An ad that waits in an {@link EasyAdQueue}: activated in turn, it reports a failure to its fail
 * listener so that the next one starts.
 */
public interface EasyAdInQueue {

    void activate();

    void pause();

    void resume();

    void destroy();

    EasyAdInQueueFailListener getAdInQueueFailListener();

    void setAdInQueueFailListener(EasyAdInQueueFailListener listener);
}
