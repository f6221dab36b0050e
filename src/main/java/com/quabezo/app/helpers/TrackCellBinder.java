/*
 * Fills one track cell from a Track: the 0-based position is shown plus one, artist names are
 * joined with commas, and the duration goes to SpotifyManager.formatTime in whole seconds.
 */
package com.quabezo.app.helpers;

import android.content.Context;

import com.quabezo.app.holders.TrackViewHolder;
import com.quabezo.models.api.spotify.Track;
import com.quabezo.util.spotify.SpotifyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a track cell: its number in the soundtrack (from 1), name, artists and duration.
 */
public final class TrackCellBinder {

    private TrackCellBinder() {
    }

    public static void bind(Context context, TrackViewHolder holder, Track track, int position) {
        holder.position.setText(String.valueOf(position + 1));
        holder.name.setText(track.name);
        // Null artists and artists without a name are skipped, so a track with none shows an empty
        // artist text.
        List<String> names = new ArrayList<>();
        if (track.artists != null) {
            for (Track.Artist artist : track.artists) {
                if (artist != null && artist.name != null) {
                    names.add(artist.name);
                }
            }
        }
        holder.artist.setText(android.text.TextUtils.join(", ", names));
        // Integer division drops the remainder, e.g. 215999 ms becomes 215 seconds.
        holder.duration.setText(SpotifyManager.formatTime((int) (track.duration_ms / 1000)));
    }
}
