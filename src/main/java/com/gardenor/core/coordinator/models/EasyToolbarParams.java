package com.gardenor.core.coordinator.models;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * How the coordinator layout sets up its toolbar.
 */
public class EasyToolbarParams {

    /**
     * Shown on the toolbar; null shows an empty title.
     */
    @Nullable
    public String title;

    /**
     * True: the toolbar scrolls away with the content and comes back on any downward scroll.
     */
    public boolean isCollapsing = true;

    /**
     * Added into the toolbar when set.
     */
    @Nullable
    public View toolbarCustomView;

    /**
     * False removes the app bar's elevation.
     */
    public boolean hasShadow = true;
}
