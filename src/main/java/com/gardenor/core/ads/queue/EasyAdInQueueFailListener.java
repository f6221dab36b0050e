package com.gardenor.core.ads.queue;

/**
 * Told when an ad of the queue could not be shown.
 */
public interface EasyAdInQueueFailListener {
    void onFail();
}
