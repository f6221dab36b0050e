package com.gardenor.core.transition.models;

import androidx.annotation.NonNull;

/**
 * Kinds of shared element transitions. The transition name (plus an id) pairs a view of the
 * starting activity with the view of the started one.
 */
public enum EasyTransition {
    IMAGE("easy_transition_image"),
    FADE("easy_transition_fade");

    @NonNull
    private final String mTransitionName;

    EasyTransition(@NonNull final String transitionName) {
        mTransitionName = transitionName;
    }

    @NonNull
    public String getTransitionName() {
        return mTransitionName;
    }
}
