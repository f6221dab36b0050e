/*
 * Immutable notice that an ad loaded, naming the page by a string resource id and carrying a tag
 * string.
 */
package com.quabezo.models.events.ad;

import androidx.annotation.StringRes;

public class AdLoadedEvent {

    @StringRes
    private int mPageKey;
    private String mTag;

    public AdLoadedEvent(@StringRes int pageKey, String tag) {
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
