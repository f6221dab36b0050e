/*
 * Holds one process-wide IDeepLinkingResolver. get() creates the single instance lazily on first
 * use. The resolver stays null until setDeepLinkingResolver is called, so callers should check
 * hasDeepLinkingResolver before using getDeepLinkingResolver.
 */
package com.gardenor.core.deeplink.manager;

import com.gardenor.core.deeplink.interfaces.IDeepLinkingResolver;

public class DeepLinkingManager
{
    private static DeepLinkingManager sInstance;

    private IDeepLinkingResolver mDeepLinkingResolver;

    private DeepLinkingManager()
    {

    }

    /**
     * The instance is created on the first call and the same object is returned afterwards.
     */
    public static DeepLinkingManager get()
    {
        if (sInstance == null)
            sInstance = new DeepLinkingManager();
        return sInstance;
    }

    public IDeepLinkingResolver getDeepLinkingResolver() {
        return mDeepLinkingResolver;
    }

    public boolean hasDeepLinkingResolver() {
        return mDeepLinkingResolver != null;
    }

    public void setDeepLinkingResolver(IDeepLinkingResolver pDeepLinkingResolver) {
        mDeepLinkingResolver = pDeepLinkingResolver;
    }
}
