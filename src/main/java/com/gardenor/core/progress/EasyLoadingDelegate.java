package com.gardenor.core.progress;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A screen or view that shows a progress bar while it loads, and hides some views meanwhile.
 */
public interface EasyLoadingDelegate {

    @Nullable
    View getProgressBar();

    @NonNull
    View[] viewsToHideDuringLoading();

    void fadeViews(boolean animate, @NonNull View[] viewsToHide, @NonNull View[] viewsToShow);

    void startLoading(boolean animate);

    void stopLoading(boolean animate);
}
