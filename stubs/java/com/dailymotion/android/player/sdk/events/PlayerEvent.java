// Stand-in for the Dailymotion player SDK (not served): the embed player in a WebView, whose page reports its events through a JavaScript bridge.
package com.dailymotion.android.player.sdk.events;

public class PlayerEvent {
    private final String name;
    private final String payload;

    public PlayerEvent(String name, String payload) {
        this.name = name;
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public String getPayload() {
        return payload;
    }
}
