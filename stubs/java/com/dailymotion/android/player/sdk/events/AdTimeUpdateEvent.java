// Stand-in for the Dailymotion player SDK (not served): the embed player in a WebView, whose page reports its events through a JavaScript bridge.
package com.dailymotion.android.player.sdk.events;

public class AdTimeUpdateEvent extends PlayerEvent {
    private final String time;

    public AdTimeUpdateEvent(String payload, String time) {
        super("ad_timeupdate", payload);
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
