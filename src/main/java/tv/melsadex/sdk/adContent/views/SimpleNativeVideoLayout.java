/*
 * Sets itself up as a full-screen ad view. setFullScreenViewHierarchy fills the parent when it is
 * a FrameLayout or an AbsListView, shows the view, keeps the screen on, inflates the full-screen
 * layout into itself and looks up the control views from itself. initialized is set by that setup
 * and cleared by release.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import app.util.ResourceUtils;
import logging.Logger;

public class SimpleNativeVideoLayout extends AdContentView {

    protected boolean initialized = false;

    public SimpleNativeVideoLayout(Context context) {
        super(context);
    }

    @Override
    public void setFullScreenViewHierarchy() {
        setupFullscreen(true);
    }

    /**
     * isMainContainerView picks the root in which control views are looked up: this view or
     * mediaContainer. This class passes only true.
     */
    private void setupFullscreen(boolean isMainContainerView) {
        initialized = true;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // The layout params must match the parent's type. Any other parent keeps its current
        // params, and the case is only logged.
        if (getParent() instanceof FrameLayout) {
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if (getParent() instanceof AbsListView) {
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        } else {
            Logger.debug("SimpleNativeVideoLayout", "Setting default LayoutParams for Melsadex View, cloud be that the parent view is not supported");
        }

        setVisibility(VISIBLE);

        setKeepScreenOn(true);

        // Inflating with this view as root attaches the full-screen layout's views to it.
        inflater.inflate(ResourceUtils.getIdentifier(getContext(), "layout", "melsadex_ad_fullscreen_view"), this);
        // The layout must contain melsadex_VideoContainerFrameLayout, or mediaContainer is null.
        mediaContainer = (FrameLayout) findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_VideoContainerFrameLayout"));

        if (isMainContainerView) {
            setControlViews(this);
        } else {
            setControlViews(mediaContainer);
        }

        requestLayout();
    }

    @Override
    public void release() {
        super.release();
        // After release, initialized stays false until setFullScreenViewHierarchy runs again.
        initialized = false;
    }
}
