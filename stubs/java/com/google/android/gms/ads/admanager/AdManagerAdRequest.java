// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads.admanager;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {
    private final String publisherProvidedId;

    private AdManagerAdRequest(Builder b) {
        super(b);
        publisherProvidedId = b.ppid;
    }

    public String getPublisherProvidedId() { return publisherProvidedId; }

    public static final class Builder extends AdRequest.AbstractBuilder<Builder> {
        private String ppid;

        public Builder setPublisherProvidedId(@NonNull String id) { ppid = id; return this; }
        /**
         * Category exclusions are dropped here, unlike the SDK, which sends them with the request.
         */
        public Builder addCategoryExclusion(@NonNull String c) { return this; }
        @NonNull public AdManagerAdRequest build() { return new AdManagerAdRequest(this); }
    }
}
