package com.gardenor.webediads.player.models.tags.global;

/**
 * The share of a video, in percent, at which a viewing milestone is reported (quartiles and the
 * end). Each layer hands a copy to its PercentProgressionChecker, which consumes them.
 */
public final class PercentTracking {
    public static final int[] trackingPercentages = {25, 50, 75, 100};

    private PercentTracking() {
    }
}
