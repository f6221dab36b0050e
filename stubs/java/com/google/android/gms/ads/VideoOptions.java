// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads;

public final class VideoOptions {
    private final boolean startMuted;

    private VideoOptions(Builder b) { startMuted = b.startMuted; }

    public boolean getStartMuted() { return startMuted; }

    public static final class Builder {
        private boolean startMuted = true;
        public Builder setStartMuted(boolean muted) { startMuted = muted; return this; }
        public Builder setClickToExpandRequested(boolean b) { return this; }
        public Builder setCustomControlsRequested(boolean b) { return this; }
        public VideoOptions build() { return new VideoOptions(this); }
    }
}
