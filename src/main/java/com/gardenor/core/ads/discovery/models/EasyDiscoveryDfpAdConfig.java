/*
 * Discovery configuration that carries banner ad arguments and an optional listener. It is built
 * by constructor and setters only, with no Builder, so its margins are set through the base
 * setters.
 */
package com.gardenor.core.ads.discovery.models;

import androidx.annotation.Nullable;

import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs;
import com.gardenor.core.ads.interfaces.EasyBannerListener;

public class EasyDiscoveryDfpAdConfig extends EasyDiscoveryConfig
{
    private EasyDfpBannerArgs mDfpArgs;
    /**
     * Null until setListener is called.
     */
    private EasyBannerListener mListener;

    public EasyDiscoveryDfpAdConfig(EasyDfpBannerArgs dfpArgs)
    {
        super();
        mDfpArgs = dfpArgs;
    }

    @Nullable
    public EasyDfpBannerArgs getDfpArgs()
    {
        return mDfpArgs;
    }

    public void setDfpArgs(EasyDfpBannerArgs dfpArgs)
    {
        mDfpArgs = dfpArgs;
    }

    public EasyBannerListener getListener()
    {
        return mListener;
    }

    public void setListener(EasyBannerListener listener)
    {
        mListener = listener;
    }
}
