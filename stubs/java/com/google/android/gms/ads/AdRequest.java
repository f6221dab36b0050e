// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int ERROR_CODE_APP_ID_MISSING = 8;

    protected final Bundle customTargeting;
    protected final Map<Class<?>, Bundle> extras;
    protected final List<String> keywords;
    protected final String contentUrl;

    protected AdRequest(AbstractBuilder<?> builder) {
        customTargeting = builder.customTargeting;
        extras = builder.extras;
        keywords = builder.keywords;
        contentUrl = builder.contentUrl;
    }

    @NonNull public Bundle getCustomTargeting() { return customTargeting; }
    /**
     * Keywords come back as a list with duplicates kept in this stub; the SDK returns a set.
     */
    public List<String> getKeywords() { return keywords; }
    public String getContentUrl() { return contentUrl; }
    public Bundle getNetworkExtrasBundle(Class<?> adapter) { return extras.get(adapter); }

    @SuppressWarnings("unchecked")
    public abstract static class AbstractBuilder<T extends AbstractBuilder<T>> {
        protected final Bundle customTargeting = new Bundle();
        protected final Map<Class<?>, Bundle> extras = new HashMap<>();
        protected final List<String> keywords = new ArrayList<>();
        protected String contentUrl;

        public T addNetworkExtrasBundle(@NonNull Class<?> adapterClass, @NonNull Bundle networkExtras) {
            extras.put(adapterClass, networkExtras);
            return (T) this;
        }

        public T addKeyword(@NonNull String keyword) {
            keywords.add(keyword);
            return (T) this;
        }

        public T setContentUrl(@NonNull String url) {
            contentUrl = url;
            return (T) this;
        }

        /**
         * The location is dropped in this stub, and setRequestAgent and setNeighboringContentUrls
         * likewise ignore their arguments.
         */
        public T setLocation(android.location.Location location) {
            return (T) this;
        }

        public T setRequestAgent(@NonNull String agent) {
            return (T) this;
        }

        public T setNeighboringContentUrls(List<String> urls) {
            return (T) this;
        }

        public T addCustomTargeting(@NonNull String key, @NonNull String value) {
            customTargeting.putString(key, value);
            return (T) this;
        }

        public T addCustomTargeting(@NonNull String key, @NonNull List<String> values) {
            customTargeting.putString(key, String.join(",", values));
            return (T) this;
        }
    }

    public static class Builder extends AbstractBuilder<Builder> {
        @NonNull public AdRequest build() { return new AdRequest(this); }
    }
}
