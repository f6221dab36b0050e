// Stand-in for the Dailymotion player SDK (not served): the embed player in a WebView, whose page reports its events through a JavaScript bridge.
package com.dailymotion.android.player.sdk.events;

public class VolumeChangeEvent extends PlayerEvent {
    private final boolean muted;

    public VolumeChangeEvent(String payload, boolean muted) {
        super("volumechange", payload);
        this.muted = muted;
    }

    public boolean getMuted() {
        return muted;
    }
}
