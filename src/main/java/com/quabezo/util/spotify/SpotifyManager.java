package com.quabezo.util.spotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import com.quabezo.models.api.games.GameSoundtrack;
import com.quabezo.models.api.spotify.SnapshotId;
import com.quabezo.models.api.spotify.SpotifyCallback;
import com.quabezo.models.api.spotify.SpotifyUser;
import com.quabezo.models.api.spotify.Track;

import java.util.Locale;

import deeplink.Navigator;

/**
 * The user's Spotify account and the links to the Spotify app. The account type is -1 when no
 * account is connected, 0 for a free account and 1 for a Premium one. Only Premium plays whole
 * tracks; the others hear the 30 second previews.
 */
public class SpotifyManager {

    public static final int ACCOUNT_NONE = -1;
    public static final int ACCOUNT_FREE = 0;
    public static final int ACCOUNT_PREMIUM = 1;

    private static final int PREVIEW_SECONDS = 30;
    private static final String SPOTIFY_PACKAGE = "com.spotify.music";

    private static SpotifyManager instance;

    private SpotifyUser user;
    private boolean busy;

    /** Posted on the EventBus when the connected account changes. */
    public static class UserStateEvent {
        private final int accountType;

        public UserStateEvent(int accountType) {
            this.accountType = accountType;
        }

        public int getAccountType() {
            return accountType;
        }
    }

    public static synchronized SpotifyManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpotifyManager();
        }
        return instance;
    }

    private SpotifyManager() {
    }

    public int getAccountType() {
        if (user == null) {
            return ACCOUNT_NONE;
        }
        return user.isPremium() ? ACCOUNT_PREMIUM : ACCOUNT_FREE;
    }

    /** The connected account, or null. */
    public SpotifyUser getUser() {
        return user;
    }

    /** Whether a sign-in is in progress. */
    public boolean isBusy() {
        return busy;
    }

    /**
     * How many seconds of a track of trackDuration seconds can be played: all of it with Premium,
     * else the preview.
     */
    public int getMaxProgress(int trackDuration) {
        return getAccountType() == ACCOUNT_PREMIUM ? trackDuration : Math.min(PREVIEW_SECONDS, trackDuration);
    }

    /** Formats seconds as minutes and seconds, for example 215 as "3:35". */
    public static String formatTime(int seconds) {
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Opens the Spotify app's store page. */
    public static void openDiscoverPage(Activity activity) {
        Navigator.openInExternalApp(activity, Navigator.marketDetailsUri(SPOTIFY_PACKAGE));
    }

    /** Opens the soundtrack in the Spotify app, or the app's store page when it isn't installed. */
    public static void openPlaylist(Activity activity, GameSoundtrack soundtrack) {
        if (soundtrack == null || !Navigator.openInExternalApp(activity, Uri.parse(soundtrack.getUri()))) {
            openDiscoverPage(activity);
        }
    }

    /**
     * Signs the user in to Spotify. The Spotify sign-in SDK is not part of this build: the
     * sign-in answers no account, and the account stays unconnected.
     */
    public void connect(Fragment fragment, SparseArray<String> trackingExtras) {
        busy = false;
        user = null;
    }

    /** Reads the result of the sign-in screen; with no sign-in SDK there is none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Adds the track to the user's Spotify playlist. This needs the Web API token of a connected
     * account, which the sign-in never gives in this build: the callback gets an error.
     */
    public void addTrackToPlaylist(Track track, SpotifyCallback<SnapshotId> callback) {
        callback.onError();
    }
}
