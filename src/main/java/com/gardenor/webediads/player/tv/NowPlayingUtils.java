/*
 * Keeps an Android MediaSession in step with the player. createMediaSession builds the session
 * once and returns the same one on later calls, setMediaSessionState publishes play or pause state
 * with a position, and updateMetadata publishes a MediaData's title, posters and duration. Both
 * setters work on the session the caller keeps and do nothing while it is null, so
 * createMediaSession has to run before they have any effect.
 */
package com.gardenor.webediads.player.tv;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import com.gardenor.webediads.player.models.MediaData;

/**
 * The TV "now playing" card: a media session whose state and metadata follow the player.
 */
public final class NowPlayingUtils {
    private static final String SESSION_TAG = "WebediadsPlayer";

    private NowPlayingUtils() {
    }

    /** Returns the given session, or a new one when there is none yet. */
    public static MediaSession createMediaSession(Context context, MediaSession session) {
        // The flags let the session receive media buttons and transport controls; a session passed
        // in is returned as is, keeping whatever flags it already had.
        if (session == null) {
            session = new MediaSession(context, SESSION_TAG);
            session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        }
        return session;
    }

    public static void setMediaSessionState(MediaSession session, int state, long position) {
        if (session == null) {
            return;
        }
        // Speed 1f is normal playback, which lets the system move the shown position forward from
        // position while the state is playing.
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE)
                .setState(state, position, 1f)
                .build());
    }

    public static void updateMetadata(Context context, MediaSession session, MediaData data) {
        if (session == null || data == null) {
            return;
        }
        // The title fills both the display and plain title keys, the HD poster becomes the art and
        // the standard poster the icon.
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, data.getTitle())
                .putString(MediaMetadata.METADATA_KEY_TITLE, data.getTitle())
                .putString(MediaMetadata.METADATA_KEY_ART_URI, data.getPosterHdUrl())
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, data.getPosterUrl())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, data.getDuration())
                .build());
    }
}
