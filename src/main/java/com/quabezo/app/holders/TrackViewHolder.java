/*
 * Looks up the track cell's five views once, when the holder is created, so binding only has to
 * set their contents.
 */
package com.quabezo.app.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;

/**
 * Cell of a soundtrack track: its number, name, artists, duration and an "add to playlist"
 * button.
 */
public class TrackViewHolder extends RecyclerView.ViewHolder {
    public final TextView position;
    public final TextView name;
    public final TextView artist;
    public final TextView duration;
    public final ImageView addButton;

    /**
     * The layout must contain all five ids: TrackCellBinder and TracksAdapter use these fields
     * without null checks.
     */
    public TrackViewHolder(View itemView) {
        super(itemView);
        position = itemView.findViewById(R.id.track_position);
        name = itemView.findViewById(R.id.track_name);
        artist = itemView.findViewById(R.id.track_artist);
        duration = itemView.findViewById(R.id.track_duration);
        addButton = itemView.findViewById(R.id.track_add);
    }
}
