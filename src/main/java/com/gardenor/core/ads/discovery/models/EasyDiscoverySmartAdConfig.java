/*
 * Discovery configuration that carries ad arguments. Whenever arguments are stored, by the
 * deprecated constructor, the setter or the Builder, the "discovery" target is added to them. The
 * arguments object is stored by reference, so the caller's instance gains that target.
 */
package com.gardenor.core.ads.discovery.models;

import androidx.annotation.Nullable;

import com.gardenor.core.ads.smart.models.EasySmartArgs;

public class EasyDiscoverySmartAdConfig extends EasyDiscoveryConfig
{
    private static final String AD_TARGET_DISCOVERY = "discovery";

    private EasySmartArgs mSmartArgs;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////
    protected EasyDiscoverySmartAdConfig()
    {
    }

    @Deprecated
    public EasyDiscoverySmartAdConfig(EasySmartArgs smartArgs)
    {
        super();

        mSmartArgs = smartArgs;
        addDiscoveryTarget();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////
    private void addDiscoveryTarget()
    {
        // Null arguments are skipped. The containsTarget check keeps repeated sets from adding the
        // target twice.
        if (mSmartArgs != null && !mSmartArgs.containsTarget(AD_TARGET_DISCOVERY)) {
            mSmartArgs.addTarget(AD_TARGET_DISCOVERY);
        }
    }

    @Nullable
    public EasySmartArgs getSmartArgs()
    {
        return mSmartArgs;
    }

    /**
     * Adds the discovery target to the new arguments, so replacing them never drops it.
     */
    public void setSmartArgs(EasySmartArgs smartArgs)
    {
        mSmartArgs = smartArgs;
        addDiscoveryTarget();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Builder
    ///////////////////////////////////////////////////////////////////////////
    public static class Builder extends EasyDiscoveryConfig.Builder<EasyDiscoverySmartAdConfig>
    {
        protected EasySmartArgs smartArgs;

        public static EasyDiscoverySmartAdConfig.Builder with(EasySmartArgs smartArgs)
        {
            EasyDiscoverySmartAdConfig.Builder builder = new EasyDiscoverySmartAdConfig.Builder();
            builder.smartArgs = smartArgs;
            return builder;
        }

        /**
         * Goes through setSmartArgs so built configs also receive the discovery target.
         */
        @Override
        public EasyDiscoverySmartAdConfig _build()
        {
            EasyDiscoverySmartAdConfig config = new EasyDiscoverySmartAdConfig();
            config.setSmartArgs(smartArgs);
            return config;
        }
    }
}
