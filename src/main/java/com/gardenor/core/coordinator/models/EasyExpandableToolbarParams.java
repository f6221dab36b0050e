package com.gardenor.core.coordinator.models;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * A toolbar that expands over a view (e.g. a picture) and collapses while the content scrolls.
 */
public class EasyExpandableToolbarParams extends EasyToolbarParams {

    /**
     * Drawn below the toolbar in the expanded app bar.
     */
    @Nullable
    public View expandedView;

    /**
     * Height of the expanded app bar in pixels; -1 for easy_expanded_appbar_height.
     */
    public int expandedViewHeight = -1;

    /**
     * True draws the expanded view under the status bar.
     */
    public boolean fitSystemWindows;
}
