package com.gardenor.webediads.player.models;

/**
 * The steps of a playback: the pre-roll ad, the content, then the post-roll. The ordinal is
 * parcelled (KruxSummary), so the order must not change.
 */
public enum StepProcess {
    PREROLL,
    CONTENT,
    POSTROLL
}
