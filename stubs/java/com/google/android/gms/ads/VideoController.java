// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() { return false; }
    public void mute(boolean mute) {}
    public void play() {}
    public void pause() {}
}
