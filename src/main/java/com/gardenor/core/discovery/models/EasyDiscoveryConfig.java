package com.gardenor.core.discovery.models;

import android.content.res.Resources;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;

/**
 * Base config with optional top and bottom margins. Each can be given as a pixel value or as a
 * dimen resource, and 0 means unset for both.
 */
public abstract class EasyDiscoveryConfig {

    @DimenRes
    private int topMarginResId;

    private int topMargin;

    @DimenRes
    private int bottomMarginResId;

    private int bottomMargin;

    /**
     * Subclasses provide the concrete instance through _build. The margins collected here are
     * copied onto it afterwards.
     */
    public static abstract class Builder<T extends EasyDiscoveryConfig> {
        @DimenRes
        private int topMarginResId;
        private int topMargin;@DimenRes
        private int bottomMarginResId;
        private int bottomMargin;

        /**
         * Package-private, so builder subclasses must sit in this package.
         */
        Builder() {

        }

        /**
         * Set top margin from res id.
         * @param topMarginRes @DimenRes the resource to add to top margin
         */
        public Builder<T> topMarginRes(@DimenRes int topMarginRes) {
            this.topMarginResId = topMarginRes;
            return this;
        }

        /**
         * Set top margin in pixels.
         * @param topMargin the number of pixels of top margin
         */
        public Builder<T> topMargin(int topMargin) {
            this.topMargin = topMargin;
            return this;
        }

        /**
         * Set bottom margin from res id.
         * @param bottomMarginRes @DimenRes the resource to add to bottom margin
         */
        public Builder<T> bottomMarginRes(@DimenRes int bottomMarginRes) {
            this.bottomMarginResId = bottomMarginRes;
            return this;
        }

        /**
         * Set bottom margin in pixels.
         * @param bottomMargin the number of pixels of bottom margin
         */
        public Builder<T> bottomMargin(int bottomMargin) {
            this.bottomMargin = bottomMargin;
            return this;
        }

        /**
         * Build the config
         * @return an instance of the config with its margins set
         */
        public final T build() {
            // build is final, so the builder's margins are always applied after _build. They
            // overwrite any margin the subclass set there.
            T result = _build();
            result.setTopMarginResId(topMarginResId);
            result.setTopMargin(topMargin);
            result.setBottomMarginResId(bottomMarginResId);
            result.setBottomMargin(bottomMargin);
            return result;
        }

        protected abstract T _build();
    }


    /**
     * A non-zero pixel value, negative included, wins over the resource. For example, margin 16
     * with marginRes set returns 16. With null resources the resource is ignored and 0 is
     * returned.
     */
    private int getMarginPixelSize(Resources resources, int margin, int marginRes) {
        if (margin != 0) {
            return margin;
        }
        if (resources != null && marginRes != 0) {
            return resources.getDimensionPixelSize(marginRes);
        }
        return 0;
    }

    /**
     * @return The bottom margin dimension in pixel size, in this order :
     * 1 bottomMargin if set, else
     * 2 bottomMarginResId from resources if resources aren't null and bottomMarginResId valued, else
     * 3 0
     */
    public int getBottomMarginPixelSize(@Nullable Resources resources) {
        return getMarginPixelSize(resources, bottomMargin, bottomMarginResId);
    }

    /**
     * @return The top margin dimension in pixel size, in this order :
     * 1 topMargin if set, else
     * 2 topMarginResId from resources if resources aren't null and topMarginResId valued, else
     * 3 0
     */
    public int getTopMarginPixelSize(@Nullable Resources resources) {
        return getMarginPixelSize(resources, topMargin, topMarginResId);
    }

    /**
     * @return if this config has a valuable Top margin, ie if topMarginResId or topMargin are set
     */
    public boolean hasTopMargin() {
        // Can be true even when getTopMarginPixelSize returns 0, namely when only the resource is
        // set and resources are null.
        return topMarginResId != 0 || topMargin != 0;
    }

    /**
     * @return if this config has a valuable Bottom margin, ie if bottomMarginResId or bottomMargin are set
     */
    public boolean hasBottomMargin() {
        // Same rule as hasTopMargin: a resource id alone counts, whether or not it can be
        // resolved.
        return bottomMarginResId != 0 || bottomMargin != 0;
    }

    public void setTopMarginResId(@DimenRes int topMarginResId) {
        this.topMarginResId = topMarginResId;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomMarginResId(@DimenRes int bottomMarginResId) {
        this.bottomMarginResId = bottomMarginResId;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

}
