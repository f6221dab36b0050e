/*
 * A deprecated subclass that keeps the old package path working for drawable-resource discovery
 * configs. Builder.with stores the resource id in the inherited bitmapResId field. _build creates
 * an instance of this subclass and copies that id in, so callers of the old API still receive the
 * old type.
 */
package com.gardenor.core.discovery.models;

import androidx.annotation.DrawableRes;

/**
 * Use {@link com.gardenor.core.ads.discovery.models.EasyDiscoveryDrawableResConfig.Builder} instead.
 */
@Deprecated
public class EasyDiscoveryDrawableResConfig extends com.gardenor.core.ads.discovery.models.EasyDiscoveryDrawableResConfig {

    public EasyDiscoveryDrawableResConfig() {
    }

    public EasyDiscoveryDrawableResConfig(@DrawableRes int pBitmapResId) {
        super(pBitmapResId);
    }

    @Deprecated
    public static class Builder extends com.gardenor.core.ads.discovery.models.EasyDiscoveryDrawableResConfig.Builder {

        public static Builder with(@DrawableRes int p_bitmapRes) {
            Builder builder = new Builder();
            builder.bitmapResId = p_bitmapRes;
            return builder;
        }

        @Override
        public EasyDiscoveryDrawableResConfig _build() {
            EasyDiscoveryDrawableResConfig easyDiscoveryDrawableResConfig = new EasyDiscoveryDrawableResConfig();
            easyDiscoveryDrawableResConfig.setBitmapResId(bitmapResId);
            return easyDiscoveryDrawableResConfig;
        }
    }
}
