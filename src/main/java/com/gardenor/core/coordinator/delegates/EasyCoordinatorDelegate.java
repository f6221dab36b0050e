package com.gardenor.core.coordinator.delegates;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gardenor.core.coordinator.views.EasyCoordinatorLayout;

/**
 * Base delegate for a coordinator
 */
@RestrictTo(LIBRARY_GROUP)
public abstract class EasyCoordinatorDelegate {
    /**
     * Gets the easyAppBarLayout
     *
     * @return Easy appBarLayout
     */
    public AppBarLayout getEasyAppBarLayout() {
        // These getters all go through getEasyCoordinatorLayout, so they need that layout to
        // exist.
        return getEasyCoordinatorLayout().getEasyAppBarLayout();
    }

    /**
     * Gets the easyCollapsingToolbarLayout
     *
     * @return Easy collapsingToolbarLayout
     */
    @Nullable
    public CollapsingToolbarLayout getEasyCollapsingToolbarLayout() {
        return getEasyCoordinatorLayout().getEasyCollapsingToolbarLayout();
    }

    /**
     * Gets the easyToolbar
     *
     * @return Easy toolbar
     */
    public Toolbar getEasyToolbar() {
        return getEasyCoordinatorLayout().getEasyToolbar();
    }

    /**
     * Change the color of the toolbar.
     *
     * @param color color to set. You must use getColor (int resId) to pass a correct color
     */
    public void setToolbarColor(@ColorInt int color) {
        // The collapsing layout may be absent, and then no color is applied.
        if (getEasyCollapsingToolbarLayout() != null) {
            // The content scrim is the color the collapsing layout shows over its content once
            // collapsed.
            getEasyCollapsingToolbarLayout().setContentScrimColor(color);
        }
    }

    /**
     * Set the title of easyCoordinatorLayout
     *
     * @param title the title to set
     */
    public void setToolbarTitle(@Nullable String title) {
        // A title set before the coordinator layout exists is dropped.
        if (getEasyCoordinatorLayout() != null) {
            getEasyCoordinatorLayout().setTitle(title);
        }
    }

    /**
     * Gets the easyCoordinatorLayout
     *
     * @return Easy coordinatorLayout
     */
    public abstract EasyCoordinatorLayout getEasyCoordinatorLayout();
}
