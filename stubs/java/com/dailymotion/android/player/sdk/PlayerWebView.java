// Stand-in for the Dailymotion player SDK (not served): the embed player in a WebView, whose page
// reports its events through a JavaScript bridge ("event=<name>&key=value...").
package com.dailymotion.android.player.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dailymotion.android.player.sdk.events.AdTimeUpdateEvent;
import com.dailymotion.android.player.sdk.events.PlayerEvent;
import com.dailymotion.android.player.sdk.events.VolumeChangeEvent;

import java.util.Map;

/**
 * Commands are sent as javascript: URLs that call player.api on the loaded embed page, and events
 * come back through the dmpNativeBridge interface as query-string payloads. Each event is posted
 * to the main looper, where dispatch updates the cached position, duration, volume and pause and
 * end flags before the listener is told, so the getters only return what the page last reported.
 */
public class PlayerWebView extends WebView {
    private static final String EMBED_URL = "https://www.dailymotion.com/embed/video/";

    public interface EventListener {
        void onEventReceived(PlayerEvent event);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private EventListener eventListener;
    private boolean videoPaused = true;
    private boolean ended = false;
    private boolean playWhenReady = true;
    private double position;
    private double duration;
    private float volume = 1f;

    public PlayerWebView(Context context) {
        this(context, null);
    }

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "dmpNativeBridge");
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /** Loads the embed player for params "video" (the video id) and the other query params. */
    public void load(Map<String, ?> params) {
        Object video = params.get("video");
        Uri.Builder url = Uri.parse(EMBED_URL + (video == null ? "" : video)).buildUpon();
        for (Map.Entry<String, ?> param : params.entrySet()) {
            if (!"video".equals(param.getKey()) && param.getValue() != null) {
                url.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        url.appendQueryParameter("autoplay", playWhenReady ? "1" : "0");
        ended = false;
        position = 0;
        loadUrl(url.build().toString());
    }

    private void command(String command, Object... params) {
        StringBuilder js = new StringBuilder("javascript:player.api('").append(command).append('\'');
        for (Object param : params) {
            js.append(',').append(param);
        }
        loadUrl(js.append(')').toString());
    }

    public void play() {
        command("play");
    }

    public void pause() {
        command("pause");
    }

    public void seek(double seconds) {
        command("seek", seconds);
    }

    public void mute() {
        command("mute", true);
    }

    public void unmute() {
        command("mute", false);
    }

    public void showControls(boolean visible) {
        command("controls", visible);
    }

    public void setFullscreenButton(boolean fullscreen) {
        command("notifyFullscreenChanged", fullscreen);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        eventListener = null;
        loadUrl("about:blank");
    }

    public double getDuration() {
        return duration;
    }

    /** In milliseconds. */
    public double getPosition() {
        return position * 1000;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        command("volume", volume);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playWhenReady) {
            play();
        } else {
            pause();
        }
    }

    public boolean getVideoPaused() {
        return videoPaused;
    }

    public boolean isEnded() {
        return ended;
    }

    /** Called by the embed page for each player event. */
    @JavascriptInterface
    public void triggerEvent(final String payload) {
        final Uri query = Uri.parse("?" + payload);
        final String name = query.getQueryParameter("event");
        if (name == null) {
            return;
        }
        handler.post(() -> dispatch(name, payload, query));
    }

    private void dispatch(String name, String payload, Uri query) {
        final PlayerEvent event;
        switch (name) {
            case "timeupdate":
                position = parse(query.getQueryParameter("time"), position);
                event = new PlayerEvent(name, payload);
                break;
            case "durationchange":
                duration = parse(query.getQueryParameter("duration"), duration);
                event = new PlayerEvent(name, payload);
                break;
            case "volumechange":
                volume = (float) parse(query.getQueryParameter("volume"), volume);
                event = new VolumeChangeEvent(payload, "true".equals(query.getQueryParameter("muted")));
                break;
            case "ad_timeupdate":
                event = new AdTimeUpdateEvent(payload, query.getQueryParameter("time"));
                break;
            case "play":
            case "playing":
                videoPaused = false;
                event = new PlayerEvent(name, payload);
                break;
            case "pause":
                videoPaused = true;
                event = new PlayerEvent(name, payload);
                break;
            case "video_end":
                videoPaused = true;
                ended = true;
                event = new PlayerEvent(name, payload);
                break;
            case "error":
                event = new PlayerEvent(name, query.getQueryParameter("message"));
                break;
            default:
                event = new PlayerEvent(name, payload);
        }
        if (eventListener != null) {
            eventListener.onEventReceived(event);
        }
    }

    private static double parse(String value, double fallback) {
        try {
            return value == null ? fallback : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
