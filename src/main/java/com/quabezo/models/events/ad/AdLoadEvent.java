/*
 * Abstract base for ad load requests, holding a page string-resource id, a targeting map and a tag
 * set afterwards.
 */
package com.quabezo.models.events.ad;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.Collections;
import java.util.Map;

public abstract class AdLoadEvent {

    @StringRes
    private int mPageKey;
    /**
     * Null until setTag is called, since the constructor does not take a tag.
     */
    private String mTag;
    private Map<String, Object> mTargeting;

    public AdLoadEvent(@StringRes int pageKey, @NonNull Map<String, Object> targeting) {
        mPageKey = pageKey;
        mTargeting = targeting;
    }

    @StringRes
    public int getPageKey() {
        return mPageKey;
    }

    public String getTag() {
        return mTag;
    }

    @NonNull
    public Map<String, Object> getTargeting() {
        // Falls back to an immutable empty map when targeting is null, so callers can read it
        // without a null check but cannot add to it.
        return mTargeting != null ? mTargeting : Collections.<String, Object>emptyMap();
    }

    public void setTag(String tag) {
        mTag = tag;
    }
}
