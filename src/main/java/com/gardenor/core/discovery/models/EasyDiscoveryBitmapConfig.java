/*
 * A deprecated subclass that keeps the old package path working for bitmap-based discovery
 * configs. Its Builder stores the bitmap in the parent builder's field and overrides _build, so
 * the result has this subclass's type.
 */
package com.gardenor.core.discovery.models;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Use {@link com.gardenor.core.ads.discovery.models.EasyDiscoveryBitmapConfig.Builder} instead.
 */
@Deprecated
public class EasyDiscoveryBitmapConfig extends com.gardenor.core.ads.discovery.models.EasyDiscoveryBitmapConfig {
    /**
     * This constructor is private, so outside code gets a bitmap-less instance only through
     * Builder._build, which sets the bitmap right away.
     */
    private EasyDiscoveryBitmapConfig() {
    }

    @Deprecated
    public EasyDiscoveryBitmapConfig(@NonNull Bitmap p_bitmap) {
        super(p_bitmap);
    }

    @Deprecated
    public static class Builder extends com.gardenor.core.ads.discovery.models.EasyDiscoveryBitmapConfig.Builder {

        public static Builder with(Bitmap p_bitmap) {
            Builder builder = new Builder();
            builder.bitmap = p_bitmap;
            return builder;
        }

        @Override
        public EasyDiscoveryBitmapConfig _build() {
            EasyDiscoveryBitmapConfig easyDiscoveryBitmapConfig = new EasyDiscoveryBitmapConfig();
            easyDiscoveryBitmapConfig.setBitmap(bitmap);
            return easyDiscoveryBitmapConfig;
        }
    }
}
