/*
 * Static entry points for the player API: setup of the application context holder, a debug log
 * switch, and a factory for StreamingTagImpl. It also keeps a shared cache of AudienceSource
 * sinks, keyed first by stream tag and then by audience id.
 */
package player.api;

import android.content.Context;
import android.text.TextUtils;

import core.AppContextHolder;
import logging.Logger;
import streamtag.AudienceSource;
import streamtag.StreamingTagImpl;

import java.util.concurrent.ConcurrentHashMap;

public class PlayerManager {

    private static volatile ConcurrentHashMap sinkCache = new ConcurrentHashMap();

    public static PlaybackListener getOrCreateSink(String streamTag, String audienceId) {
        // Null and empty audience ids share the "" key, since ConcurrentHashMap rejects null keys;
        // streamTag itself must not be null.
        if (TextUtils.isEmpty(audienceId)) {
            audienceId = "";
        }
        ConcurrentHashMap streamMap = (ConcurrentHashMap) sinkCache.get(streamTag);
        if (streamMap == null) {
            ConcurrentHashMap newStream = new ConcurrentHashMap();
            // Here and at the sink level below, putIfAbsent followed by a fresh get makes
            // concurrent callers end up with the same map and the same sink. An object built by a
            // thread that loses the race is dropped.
            sinkCache.putIfAbsent(streamTag, newStream);
            streamMap = (ConcurrentHashMap) sinkCache.get(streamTag);
        }
        PlaybackListener sink = (PlaybackListener) streamMap.get(audienceId);
        if (sink == null) {
            PlaybackListener newSink = new AudienceSource(streamTag, audienceId);
            streamMap.putIfAbsent(audienceId, newSink);
            sink = (PlaybackListener) streamMap.get(audienceId);
        }
        return sink;
    }

    public static void initialize(Context context) {
        AppContextHolder.init(context, null);
    }

    public static StreamingTag createPlayer(String name, String desc,
            int id, String imageUrl, int length, StreamingTag.StreamType streamType,
            StreamingTag.PositionProvider positionProvider, StreamingTag.MediaInfo mediaInfo,
            StreamingTag.ConsentStatus consentStatus) {
        return new StreamingTagImpl(name, desc,
                id, imageUrl, length, streamType,
                positionProvider, null, mediaInfo, consentStatus);
    }

    public static void setDebugEnabled(boolean enabled) {
        Logger.setDebugEnabled(enabled);
    }

    public static void initializeWithConfig(Context context, String configPath) {
        AppContextHolder.init(context, configPath);
    }
}
