package com.gardenor.analytics.ga;

import com.gardenor.analytics.ga.event.GAEventTag;
import com.gardenor.analytics.ga.screen.GAScreenTag;

/**
 * Entry point of the Google Analytics tags, for one tracker (the main one when no id is given).
 */
public class GAFeature {

    private final String trackerId;

    public GAFeature() {
        this(null);
    }

    public GAFeature(String trackerId) {
        this.trackerId = trackerId;
    }

    public GAEventTag.GAEventTagBuilder event(Category category, String action) {
        return new GAEventTag.GAEventTagBuilder(trackerId, category, action);
    }

    public GAEventTag.GAEventTagBuilder event(String category, String action) {
        return new GAEventTag.GAEventTagBuilder(trackerId, category, action);
    }

    public GAScreenTag.GAScreenTagBuilder screen(String screenName) {
        return new GAScreenTag.GAScreenTagBuilder(trackerId, screenName);
    }
}
