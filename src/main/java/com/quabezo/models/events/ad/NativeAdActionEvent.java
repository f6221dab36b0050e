/*
 * Request for a native ad on a page, given by string resource id, with its EasyMediationArgs
 * settings and a token that can be attached later.
 */
package com.quabezo.models.events.ad;

import androidx.annotation.StringRes;

import com.gardenor.core.ads.mediation.models.EasyMediationArgs;

public class NativeAdActionEvent {

    private int mPageKey;
    private EasyMediationArgs mNativeArgs;
    /**
     * Null until setToken is called.
     */
    private String mToken;

    public NativeAdActionEvent(@StringRes int pageKey, EasyMediationArgs nativeArgs) {
        mPageKey = pageKey;
        mNativeArgs = nativeArgs;
    }

    public EasyMediationArgs getNativeArgs() {
        return mNativeArgs;
    }

    public int getPageKey() {
        return mPageKey;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
