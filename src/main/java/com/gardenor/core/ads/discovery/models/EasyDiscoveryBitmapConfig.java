/*
 * Discovery configuration that carries a Bitmap. Its Builder stores the bitmap, and _build makes
 * the config through the protected constructor. The base Builder.build then copies the margins
 * onto it.
 */
package com.gardenor.core.ads.discovery.models;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EasyDiscoveryBitmapConfig extends EasyDiscoveryConfig
{
    private Bitmap mBitmap;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////
    protected EasyDiscoveryBitmapConfig()
    {
    }

    /**
     * Sets only the bitmap, leaving all margins at zero; margins come from the Builder path.
     */
    @Deprecated
    public EasyDiscoveryBitmapConfig(@NonNull Bitmap bitmap)
    {
        super();
        mBitmap = bitmap;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    ///////////////////////////////////////////////////////////////////////////
    @Nullable
    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap)
    {
        mBitmap = bitmap;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Builder
    ///////////////////////////////////////////////////////////////////////////
    public static class Builder extends EasyDiscoveryConfig.Builder<EasyDiscoveryBitmapConfig>
    {
        protected Bitmap bitmap;

        /**
         * Entry point of the builder path. Chain margin setters on the result, then call build
         * rather than _build so the margins are applied.
         */
        public static EasyDiscoveryBitmapConfig.Builder with(Bitmap bitmap)
        {
            EasyDiscoveryBitmapConfig.Builder builder = new EasyDiscoveryBitmapConfig.Builder();
            builder.bitmap = bitmap;
            return builder;
        }

        /**
         * Sets only the bitmap; build overwrites margins after this returns.
         */
        @Override
        public EasyDiscoveryBitmapConfig _build()
        {
            EasyDiscoveryBitmapConfig config = new EasyDiscoveryBitmapConfig();
            config.setBitmap(bitmap);
            return config;
        }
    }
}
