/*
 * Discovery configuration that carries a drawable resource id, built through the base Builder. The
 * id defaults to 0 when never set.
 */
package com.gardenor.core.ads.discovery.models;

import androidx.annotation.DrawableRes;

public class EasyDiscoveryDrawableResConfig extends EasyDiscoveryConfig
{
    /**
     * 0 means no drawable has been given.
     */
    private int mBitmapResId = 0;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////
    protected EasyDiscoveryDrawableResConfig()
    {
    }

    @Deprecated
    public EasyDiscoveryDrawableResConfig(@DrawableRes int bitmapResId)
    {
        super();
        mBitmapResId = bitmapResId;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    ///////////////////////////////////////////////////////////////////////////
    @DrawableRes
    public int getBitmapResId()
    {
        return mBitmapResId;
    }

    public void setBitmapResId(@DrawableRes int bitmapResId)
    {
        mBitmapResId = bitmapResId;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Builder
    ///////////////////////////////////////////////////////////////////////////
    public static class Builder extends EasyDiscoveryConfig.Builder<EasyDiscoveryDrawableResConfig>
    {
        protected int bitmapResId;

        /**
         * Entry point of the builder path. Finish with build, not _build, so the margins collected
         * by the base Builder are applied.
         */
        public static Builder with(@DrawableRes int bitmapResId)
        {
            Builder builder = new Builder();
            builder.bitmapResId = bitmapResId;
            return builder;
        }

        /**
         * Sets only the resource id; build copies the margins afterwards.
         */
        @Override
        public EasyDiscoveryDrawableResConfig _build()
        {
            EasyDiscoveryDrawableResConfig config = new EasyDiscoveryDrawableResConfig();
            config.setBitmapResId(bitmapResId);
            return config;
        }
    }
}
