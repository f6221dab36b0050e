package com.quabezo.models.api.spotify;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * What a Spotify request loads: the tracks of a playlist or of an album.
 */
@IntDef({SpotifyAction.PLAYLIST, SpotifyAction.ALBUM})
@Retention(RetentionPolicy.SOURCE)
public @interface SpotifyAction {
    int PLAYLIST = 0;
    int ALBUM = 1;
}
