/*
 * Keeps a pushed content view and a discovery view in step with the host's scroll position. The
 * flow is init, then adjustPositions on each scroll or configuration change. init stores the host,
 * the bottom coordinate and the view ids, and finds the nearest EasyCoordinatorLayout ancestor.
 * The first adjustPositions call looks up the discovery view, its parent, the pushed content and
 * the anchor inside the host through the Config ids. Each call then moves the pushed content down
 * by a clamped amount and gives the same height to the discovery view's bitmap.
 */
package com.gardenor.core.ads.discovery.delegates;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardenor.core.ads.discovery.R;
import com.gardenor.core.ads.discovery.models.EasyDiscoveryView;
import com.gardenor.core.coordinator.views.EasyCoordinatorLayout;

@SuppressWarnings({"WeakerAccess", "unused"})
public class EasyDiscoveryDelegate
{
    private static final String LOG_TAG = EasyDiscoveryDelegate.class.getSimpleName();
    private static final boolean DEBUG = false;

    // Bottom coordinate from init or setBottom; adjustPositions subtracts the header height and
    // the discovery parent's Y from it to get the pushed content's offset.
    private int mBottom;
    private View mHost;
    private EasyDiscoveryView mEasyDiscoveryView;
    private View mDiscoveryViewParent;
    private View mAnchorView;
    private View mDiscoveryPushedContent;
    private boolean mBound = false;
    // Zero means not measured yet. adjustPositions fills it from the anchor's bottom on its first
    // bound call, and measures again on each call while the anchor reports a bottom of 0.
    private int mHeaderHeight;
    @SuppressWarnings("WeakerAccess")
    public EasyCoordinatorLayout mCoordLayout;
    // Starts true. The first non-scrolling adjustPositions call that has a coordinator layout
    // invalidates that layout once and clears this flag; this class never sets it back to true.
    boolean mCoorLayoutToInvalidate = true;

    private Config mConfig;

    public EasyDiscoveryDelegate()
    {
    }

    public EasyDiscoveryDelegate(@NonNull View host, int bottom)
    {
        init(host, bottom);
    }

    public EasyDiscoveryDelegate(@NonNull View host, int bottom, @Nullable AttributeSet attrs)
    {
        init(host, bottom, attrs);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////
    public void init(@NonNull View host, int bottom)
    {
        init(host, bottom, null);
    }

    // Replaces any config with a fresh default one and clears the bound flag, so views are looked
    // up again on the next adjustPositions call. Ids read from attrs override the default ids. The
    // ancestor walk below can only find a coordinator layout if the host already has parents.
    public void init(@NonNull View host, int bottom, @Nullable AttributeSet attrs)
    {
        mHost = host;
        mBottom = bottom;
        mConfig = new Config();
        mBound = false;

        if (attrs != null) {
            initIds(mHost.getContext(), attrs);
        }

        // Here we retrieve the easy coordinator layout, it will be invalidated when adjusting positions.
        ViewParent parent = mHost.getParent();

        while (parent != null) {
            if (parent instanceof EasyCoordinatorLayout) {
                mCoordLayout = (EasyCoordinatorLayout) parent;
                break;
            }
            parent = parent.getParent();
        }
    }

    // Does nothing until all four views are bound. forceResetBitmap selects the fully open layout
    // when the discovery view is clipped open and has been opened. isScrolling suppresses the
    // one-time coordinator invalidation.
    public void adjustPositions(boolean forceResetBitmap, boolean isScrolling)
    {
        if (!assertViewBinding()) {
            return;
        }

        if (mCoordLayout != null && !isScrolling && mCoorLayoutToInvalidate) {
            mCoordLayout.invalidate();
            mCoorLayoutToInvalidate = false;
        }

        // First measurement: the discovery parent is made tall enough for the fully opened
        // discovery view plus the pushed content. For example, a final height of 300 and content
        // of 1200 give 1500.
        if (mHeaderHeight == 0) {
            mHeaderHeight = mAnchorView.getBottom();

            ViewGroup.LayoutParams params = mDiscoveryViewParent.getLayoutParams();
            params.height = mEasyDiscoveryView.getFinalHeight() + mDiscoveryPushedContent.getHeight();
            mDiscoveryViewParent.setLayoutParams(params);
        }

        // Forced reset of an opened, clipped view: the content is pushed by the full final height,
        // and bottom padding of the same size is added to the parent.
        if (forceResetBitmap && mEasyDiscoveryView.isClippedToOpenState() && mEasyDiscoveryView.hasBeenOpened()) {
            float finalHeight = mEasyDiscoveryView.getFinalHeight();
            mDiscoveryPushedContent.setTranslationY(finalHeight);
            mDiscoveryViewParent.setPadding(0, 0, 0, (int) finalHeight);
            mEasyDiscoveryView.setBitmapHeight(finalHeight);
        }
        else if (!mEasyDiscoveryView.isClippedToOpenState() || !mEasyDiscoveryView.hasBeenOpened() || forceResetBitmap) {
            float finalHeight = mEasyDiscoveryView.getFinalHeight();
            // Offset clamped to the range 0 to finalHeight. With bottom 1000, header 200 and
            // parent Y 600, it is 200. A parent Y of 900 gives -100, clamped to 0. A parent Y of
            // 100 with finalHeight 300 gives 700, clamped to 300.
            float targetVal = Math.min(Math.max(mBottom - mHeaderHeight - mDiscoveryViewParent.getY(), 0), finalHeight);

            // Skips redundant translation and bitmap updates when the offset has not changed
            // between scroll events.
            if (mDiscoveryPushedContent.getTranslationY() != targetVal) {
                mDiscoveryPushedContent.setTranslationY(targetVal);
                mEasyDiscoveryView.setBitmapHeight(targetVal);
            }
        }
    }

    public void onScroll(boolean isScrolling)
    {
        adjustPositions(false, isScrolling);
    }

    // Deferred through the host's message queue instead of run at once. It forces the bitmap reset
    // and passes isScrolling true, so the coordinator layout is not invalidated here.
    public void onConfigurationChanged()
    {
        mHost.post(new Runnable() {
            @Override
            public void run()
            {
                adjustPositions(true, true);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    ///////////////////////////////////////////////////////////////////////////

    public void setBottom(int bottom)
    {
        this.mBottom = bottom;
    }

    // init replaces the config, so call this after init. Ids are only read when binding, which
    // happens on the first adjustPositions call after init or after a failed binding.
    public void setConfig(Config config)
    {
        this.mConfig = config;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////
    private void bind()
    {
        // The parent is cast to View, and the anchor is searched for only inside the pushed
        // content, not in the whole host.
        mEasyDiscoveryView = mHost.findViewById(mConfig.getDiscoveryViewId());
        if (mEasyDiscoveryView != null) {
            mDiscoveryViewParent = (View) mEasyDiscoveryView.getParent();
        }

        mDiscoveryPushedContent = mHost.findViewById(mConfig.getPushedContentId());
        if (mDiscoveryPushedContent != null) {
            mAnchorView = mDiscoveryPushedContent.findViewById(mConfig.getAnchorId());
        }
    }

    private void initIds(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        if (attrs != null) {
            // Each attribute falls back to the library's default id. The TypedArray is recycled in
            // finally, even when a read throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EasyDiscoveryScrollView, 0, 0);

            try {
                mConfig.anchorId(a.getResourceId(R.styleable.EasyDiscoveryScrollView_anchor, R.id.easy_discovery_anchor));
                mConfig.discoveryViewId(a.getResourceId(R.styleable.EasyDiscoveryScrollView_discovery_view, R.id.easy_discovery_view));
                mConfig.pushedContentId(a.getResourceId(R.styleable.EasyDiscoveryScrollView_pushed_content, R.id.easy_discovery_pushed_content));
            }
            finally {
                a.recycle();
            }
        }
    }

    // All four lookups are checked and each missing one is logged. Any failure leaves mBound
    // false, so the next call tries binding again; after a success, binding never runs again until
    // init is called.
    private boolean assertViewBinding()
    {
        if (!mBound) {
            bind();
            mBound = true;

            if (mEasyDiscoveryView == null) {
                Log.e(LOG_TAG, "View Binding failed: Could not find a DiscoveryView in the host's view.");
                mBound = false;
            }
            else if (mDiscoveryViewParent == null) {
                Log.e(LOG_TAG, "View Binding failed: Could not find the parent of the DiscoveryView in the host's view.");
                mBound = false;
            }

            if (mDiscoveryPushedContent == null) {
                Log.e(LOG_TAG, "View Binding failed: Could not find the view containing the content to be pushed.");
                mBound = false;
            }
            else if (mAnchorView == null) {
                Log.e(LOG_TAG, "View Binding failed: Could not find the anchor view that will be clipped to the bottom when scrolling - it must be contained within the 'pushed content view'.");
                mBound = false;
            }
        }

        return mBound;
    }

    // Holds the resource ids used to find the anchor, discovery view and pushed content. It
    // defaults to the library ids, and its setters return this so calls can be chained.
    public static class Config
    {
        private int mAnchorId = R.id.easy_discovery_anchor;
        private int mDiscoveryViewId = R.id.easy_discovery_view;
        private int mPushedContentId = R.id.easy_discovery_pushed_content;

        public Config anchorId(@IdRes int anchorId)
        {
            this.mAnchorId = anchorId;
            return this;
        }

        public Config discoveryViewId(@IdRes int discoveryViewId)
        {
            this.mDiscoveryViewId = discoveryViewId;
            return this;
        }

        @IdRes
        public int getAnchorId()
        {
            return mAnchorId;
        }

        @IdRes
        public int getDiscoveryViewId()
        {
            return mDiscoveryViewId;
        }

        @IdRes
        public int getPushedContentId()
        {
            return mPushedContentId;
        }

        public Config pushedContentId(@IdRes int pushedContentId)
        {
            this.mPushedContentId = pushedContentId;
            return this;
        }
    }
}
