/*
 * Base for discovery configurations, holding top and bottom margins. Each margin can be given
 * either as a pixel value or as a dimension resource. Getters turn a margin into pixels using
 * optional Resources. The generic Builder collects margins, asks the subclass's _build for an
 * instance, then copies the margins onto it.
 */
package com.gardenor.core.ads.discovery.models;

import android.content.res.Resources;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;

public abstract class EasyDiscoveryConfig
{
    @DimenRes
    private int topMarginResId;
    private int topMargin;
    @DimenRes
    private int bottomMarginResId;
    private int bottomMargin;

    ///////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    ///////////////////////////////////////////////////////////////////////////
    private int getMarginPixelSize(@Nullable Resources resources, int margin, @DimenRes int marginResId)
    {
        // A nonzero pixel value wins over the resource. The resource is read only when Resources
        // is given. For example, a margin of 0 with a resource id set and null Resources yields 0.
        int result = 0;

        if (margin != 0) {
            result = margin;
        }
        else if (resources != null && marginResId != 0) {
            result = resources.getDimensionPixelSize(marginResId);
        }

        return result;
    }

    public int getBottomMarginPixelSize(@Nullable Resources resources)
    {
        return getMarginPixelSize(resources, bottomMargin, bottomMarginResId);
    }

    public int getTopMarginPixelSize(@Nullable Resources resources)
    {
        return getMarginPixelSize(resources, topMargin, topMarginResId);
    }

    /**
     * True whenever either form is set, even if getBottomMarginPixelSize would return 0 for lack
     * of Resources.
     */
    public boolean hasBottomMargin()
    {
        return bottomMarginResId != 0 || bottomMargin != 0;
    }

    public boolean hasTopMargin()
    {
        return topMarginResId != 0 || topMargin != 0;
    }

    public void setBottomMargin(int bottomMargin)
    {
        this.bottomMargin = bottomMargin;
    }

    public void setBottomMarginResId(@DimenRes int bottomMarginResId)
    {
        this.bottomMarginResId = bottomMarginResId;
    }

    public void setTopMargin(int topMargin)
    {
        this.topMargin = topMargin;
    }

    public void setTopMarginResId(@DimenRes int topMarginResId)
    {
        this.topMarginResId = topMarginResId;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Builder
    ///////////////////////////////////////////////////////////////////////////
    public static abstract class Builder<T extends EasyDiscoveryConfig>
    {
        @DimenRes
        private int topMarginResId;
        private int topMargin;
        @DimenRes
        private int bottomMarginResId;
        private int bottomMargin;

        /**
         * Package-private, so only builders in this package can extend it.
         */
        Builder()
        {
        }

        public Builder<T> bottomMargin(int bottomMargin)
        {
            this.bottomMargin = bottomMargin;
            return this;
        }

        public Builder<T> bottomMarginRes(@DimenRes int bottomMarginResId)
        {
            this.bottomMarginResId = bottomMarginResId;
            return this;
        }

        /**
         * Margins are copied after _build runs, so any margin a subclass sets inside _build is
         * overwritten by the builder's values; unset ones become 0.
         */
        public final T build()
        {
            T config = _build();

            config.setTopMarginResId(topMarginResId);
            config.setTopMargin(topMargin);
            config.setBottomMarginResId(bottomMarginResId);
            config.setBottomMargin(bottomMargin);

            return config;
        }

        protected abstract T _build();

        public Builder<T> topMargin(int topMargin)
        {
            this.topMargin = topMargin;
            return this;
        }

        public Builder<T> topMarginRes(@DimenRes int topMarginResId)
        {
            this.topMarginResId = topMarginResId;
            return this;
        }
    }
}
