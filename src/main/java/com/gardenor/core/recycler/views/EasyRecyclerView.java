/*
 * Extends RecyclerView with an optional discovery feature. enableDiscovery and disableDiscovery
 * flip a flag that installs or removes one scroll listener. While the flag is on, the adapter must
 * be an EasyDefaultAdapter, and this is checked whenever the flag or the adapter changes. On each
 * scroll the listener lazily builds an EasyDiscoveryDelegate from the adapter's discovery item
 * view and the view's bottom edge, passes it the scroll direction, and drops it when that item is
 * absent or hidden. Size and configuration changes are relayed to a live delegate, and detaching
 * destroys the discovery item view.
 */
package com.gardenor.core.recycler.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.core.ads.discovery.delegates.EasyDiscoveryDelegate;
import com.gardenor.core.ads.discovery.views.EasyDiscoveryItemView;
import com.gardenor.core.recycler.adapters.EasyDefaultAdapter;

/**
 * {@link RecyclerView} class handling some common features.
 */
public class EasyRecyclerView extends RecyclerView
{
    /**
     * Gates every discovery hook: the listener, the size and configuration callbacks and detach
     * all do nothing for discovery while this is false.
     */
    private boolean mDiscoveryActivated = false;
    /**
     * Zero means no anchor, so the delegate keeps its default config. The value is read only when
     * a delegate is first built, so changing it later does not reach an existing delegate.
     */
    @IdRes
    private int mDiscoveryAnchorId = 0;
    /**
     * Non-null exactly while it is registered on this view, so updateDiscoveryFeature adds it at
     * most once and removes it only if present.
     */
    private OnScrollListener mDiscoveryScrollListener;
    /**
     * Built lazily on scroll and reset to null whenever the discovery item is missing or hidden,
     * so the next visible scroll builds a new one with the current bottom.
     */
    private EasyDiscoveryDelegate mEasyDiscoveryDelegate;

    public EasyRecyclerView(@NonNull final Context context)
    {
        this(context, null);
    }

    public EasyRecyclerView(@NonNull final Context context, @Nullable final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EasyRecyclerView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Activates or desactivates the discovery feature.
     *
     * @param activate {@code true} to activate
     */
    private void activateDiscovery(final boolean activate)
    {
        if (mDiscoveryActivated == activate)
        {
            // No change
            return;
        }
        mDiscoveryActivated = activate;
        // If the adapter check throws, the flag is restored before rethrowing, so it still matches
        // the listener setup. For example, enabling with a plain adapter leaves discovery off and
        // adds no listener.
        try
        {
            updateDiscoveryFeature();
        }
        catch (final IllegalArgumentException e)
        {
            mDiscoveryActivated = !activate;
            throw e;
        }
    }

    private OnScrollListener buildDiscoveryScrollListener()
    {
        return new RecyclerView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState)
            {
                // Nothing
            }

            @Override
            public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy)
            {
                if (!mDiscoveryActivated)
                {
                    return;
                }

                // The cast relies on checkDiscoveryState rejecting other adapter types while
                // discovery is active.
                final EasyDefaultAdapter adapter = (EasyDefaultAdapter) getAdapter();
                final EasyDiscoveryItemView discoveryItemView = adapter.getDiscoveryItemView();
                if (discoveryItemView != null && adapter.isDiscoveryItemVisible())
                {
                    if (getEasyDelegate() == null)
                    {
                        // The delegate captures getBottom() at creation, and onSizeChanged keeps
                        // it updated afterwards.
                        setEasyDelegate(new EasyDiscoveryDelegate(discoveryItemView, EasyRecyclerView.this.getBottom()));
                        if (mDiscoveryAnchorId != 0)
                        {
                            getEasyDelegate().setConfig(new EasyDiscoveryDelegate.Config().anchorId(mDiscoveryAnchorId));
                        }
                    }
                    // A positive dy passes true and anything else passes false: dy = 12 gives
                    // true, while dy = 0 or dy = -5 gives false.
                    getEasyDelegate().onScroll(dy > 0);
                }
                else
                {
                    setEasyDelegate(null);
                }
            }

        };
    }

    private void checkDiscoveryState()
    {
        // A null adapter passes, so discovery can be enabled before any adapter is set; setAdapter
        // and swapAdapter repeat the check later.
        if (mDiscoveryActivated && getAdapter() != null && !(getAdapter() instanceof EasyDefaultAdapter))
        {
            throw new IllegalArgumentException("Discovery is activated for this RecyclerView, so its Adapter " +
                    "must be an " + EasyDefaultAdapter.class.getSimpleName());
        }
    }

    /**
     * Getter for the {@link EasyDiscoveryDelegate}.
     *
     * @return the {@link EasyDiscoveryDelegate}
     */
    @Nullable
    private EasyDiscoveryDelegate getEasyDelegate()
    {
        return mEasyDiscoveryDelegate;
    }

    /**
     * Setter for the {@link EasyDiscoveryDelegate}.
     *
     * @param easyDiscoveryDelegate the {@link EasyDiscoveryDelegate}
     */
    private void setEasyDelegate(final EasyDiscoveryDelegate easyDiscoveryDelegate)
    {
        mEasyDiscoveryDelegate = easyDiscoveryDelegate;
    }

    /**
     * Updates the discovery feature.
     */
    private void updateDiscoveryFeature()
    {
        if (mDiscoveryActivated)
        {
            checkDiscoveryState();

            // Only the first activation builds and registers a listener; repeated activation
            // reuses it.
            if (mDiscoveryScrollListener == null)
            {
                mDiscoveryScrollListener = buildDiscoveryScrollListener();
                addOnScrollListener(mDiscoveryScrollListener);
            }
        }
        else if (mDiscoveryScrollListener != null)
        {
            removeOnScrollListener(mDiscoveryScrollListener);
            mDiscoveryScrollListener = null;
        }
    }

    public void disableDiscovery()
    {
        activateDiscovery(false);
    }

    public void enableDiscovery(@IdRes final int anchorId)
    {
        activateDiscovery(true);
        // The anchor is stored only after activation succeeds, because an exception from
        // activateDiscovery skips this line.
        setDiscoveryAnchorId(anchorId);
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (mDiscoveryActivated && getEasyDelegate() != null)
        {
            getEasyDelegate().onConfigurationChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // The cast relies on the flag-on invariant that any set adapter is an EasyDefaultAdapter.
        if (mDiscoveryActivated && getAdapter() != null)
        {
            final EasyDiscoveryItemView discoveryItemView = ((EasyDefaultAdapter) getAdapter())
                    .getDiscoveryItemView();
            if (discoveryItemView != null)
            {
                discoveryItemView.destroy();
            }
        }
        // The discovery view is destroyed before the superclass detaches the rest.
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if (mDiscoveryActivated && getEasyDelegate() != null)
        {
            getEasyDelegate().setBottom(getBottom());
        }
    }

    @Override
    public void setAdapter(final Adapter adapter)
    {
        super.setAdapter(adapter);
        // Runs after super, so getAdapter() already returns the new adapter when it is checked.
        checkDiscoveryState();
    }

    public void setDiscoveryAnchorId(@IdRes final int anchorId)
    {
        this.mDiscoveryAnchorId = anchorId;
    }

    @Override
    public void swapAdapter(final Adapter adapter, final boolean removeAndRecycleExistingViews)
    {
        super.swapAdapter(adapter, removeAndRecycleExistingViews);
        checkDiscoveryState();
    }

}
