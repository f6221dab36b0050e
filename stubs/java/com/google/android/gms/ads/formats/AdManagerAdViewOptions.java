// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads.formats;

public final class AdManagerAdViewOptions {
    private AdManagerAdViewOptions() {}

    public static final class Builder {
        public Builder setManualImpressionsEnabled(boolean b) { return this; }
        public AdManagerAdViewOptions build() { return new AdManagerAdViewOptions(); }
    }
}
