/*
 * A deprecated subclass that keeps the old package path working for Smart ad discovery configs.
 * Builder.with stores the EasySmartArgs in the inherited smartArgs field. _build creates an
 * instance of this subclass and copies the args in, so callers of the old API still receive the
 * old type.
 */
package com.gardenor.core.discovery.models;

import com.gardenor.core.ads.smart.models.EasySmartArgs;

/**
 * Use {@link com.gardenor.core.ads.discovery.models.EasyDiscoverySmartAdConfig.Builder} instead.
 */
@Deprecated
public class EasyDiscoverySmartAdConfig extends com.gardenor.core.ads.discovery.models.EasyDiscoverySmartAdConfig {

    public EasyDiscoverySmartAdConfig() {
    }

    public EasyDiscoverySmartAdConfig(EasySmartArgs pSmartArgs) {
        super(pSmartArgs);
    }

    @Deprecated
    public static class Builder extends com.gardenor.core.ads.discovery.models.EasyDiscoverySmartAdConfig.Builder {

        public static Builder with(EasySmartArgs p_easySmartArgs) {
            Builder builder = new Builder();
            builder.smartArgs = p_easySmartArgs;
            return builder;
        }

        @Override
        public EasyDiscoverySmartAdConfig _build() {
            EasyDiscoverySmartAdConfig easyDiscoverySmartAdConfig = new EasyDiscoverySmartAdConfig();
            easyDiscoverySmartAdConfig.setSmartArgs(smartArgs);
            return easyDiscoverySmartAdConfig;
        }
    }
}
