package com.quabezo.app.helpers;

import android.app.Activity;
import android.net.Uri;

import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.games.GameSoundtrack;
import com.quabezo.models.api.spotify.Track;
import com.quabezo.util.spotify.SpotifyManager;

import java.util.List;

import deeplink.Navigator;

/**
 * Links out of the soundtrack screens.
 */
public final class DeepLinkHelper {

    private DeepLinkHelper() {
    }

    /**
     * Opens the track at index of the soundtrack (of the content beanInfo names) in the Spotify
     * app, or the app's store page when it isn't installed. An index out of the list opens nothing.
     */
    public static void openTrack(Activity activity, JVBean.BeanInfo beanInfo, GameSoundtrack soundtrack, int index) {
        List<Track> tracks = soundtrack == null ? null : soundtrack.getTracks();
        if (activity == null || tracks == null || index < 0 || index >= tracks.size()) {
            return;
        }
        String uri = tracks.get(index).uri;
        if (uri == null || !Navigator.openInExternalApp(activity, Uri.parse(uri))) {
            SpotifyManager.openDiscoverPage(activity);
        }
    }
}
