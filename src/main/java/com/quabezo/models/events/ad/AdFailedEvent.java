/*
 * Immutable record of a failed ad load, naming the page by a string resource id and carrying a
 * free tag string.
 */
package com.quabezo.models.events.ad;

import androidx.annotation.StringRes;

public class AdFailedEvent {

    @StringRes
    private int mPageKey;
    private String mTag;

    public AdFailedEvent(@StringRes int pageKey, String tag) {
        mPageKey = pageKey;
        mTag = tag;
    }

    @StringRes
    public int getPageKey() {
        return mPageKey;
    }

    public String getTag() {
        return mTag;
    }
}
