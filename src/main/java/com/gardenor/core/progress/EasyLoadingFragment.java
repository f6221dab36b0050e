/*
 * Base fragment that acts as its own loading delegate: startLoading and stopLoading go through
 * LoadingUtil, which calls back into fadeViews here. By default no content views hide during
 * loading.
 */
package com.gardenor.core.progress;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Basic fragment who implements easily functions that simplify UI
 */
public abstract class EasyLoadingFragment extends Fragment implements EasyLoadingDelegate {

    @Override
    public void fadeViews(final boolean animate, @NonNull final View[] viewsToHide, @NonNull final View[] viewsToShow) {
        // Animation is turned off while the fragment is not added, so views switch at once instead
        // of animating a detached fragment.
        LoadingUtil.fadeViews(this, animate && isAdded(), viewsToHide, viewsToShow);
    }

    @Override
    @NonNull
    public View[] viewsToHideDuringLoading() {
        return new View[0];
    }

    public void startLoading(final boolean animate) {
        LoadingUtil.startLoading(this, animate);
    }

    public void stopLoading(final boolean animate) {
        LoadingUtil.stopLoading(this, animate);
    }

}
