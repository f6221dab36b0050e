/*
 * Lists soundtrack tracks in a RecyclerView, filling each cell through TrackCellBinder and keeping
 * one highlighted position. setTracks copies the given list, so later changes to the caller's list
 * only show once it is passed again. Clicks on a cell and on its add button go to two separate
 * listeners, either of which may be unset.
 */
package com.quabezo.app.adapters.soundtrack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.app.helpers.TrackCellBinder;
import com.quabezo.app.holders.TrackViewHolder;
import com.quabezo.models.api.spotify.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of the player's soundtrack. A click on a cell plays its track, the cell's add button
 * adds it to the user's playlist, and the current track is shown selected.
 */
public class TracksAdapter extends RecyclerView.Adapter<TrackViewHolder> {

    public interface TrackListener {
        void onTrackClicked(Track track);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Track> tracks = new ArrayList<>();
    private TrackListener playListener;
    private TrackListener addListener;
    /**
     * NO_POSITION means no track is highlighted; setTracks leaves this value as it is.
     */
    private int highlighted = RecyclerView.NO_POSITION;

    public TracksAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setPlayListener(TrackListener playListener) {
        this.playListener = playListener;
    }

    public void setAddListener(TrackListener addListener) {
        this.addListener = addListener;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        notifyDataSetChanged();
    }

    /** Shows the track at index as the current one. */
    public void highlight(int index) {
        // The old and new cells are both rebound so the old one loses its selected look; with no
        // earlier highlight, only the new cell is redrawn.
        int previous = highlighted;
        highlighted = index;
        if (previous != RecyclerView.NO_POSITION) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(index);
    }

    @NonNull
    @Override
    public TrackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrackViewHolder(inflater.inflate(R.layout.cell_list_spotify_tracks, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrackViewHolder holder, int position) {
        final Track track = tracks.get(position);
        TrackCellBinder.bind(context, holder, track, position);
        // The selected look is decided at bind time, which is why highlight must notify both
        // positions.
        holder.itemView.setSelected(position == highlighted);
        // The listener fields are read at click time, so a listener set after binding still gets
        // the click; the track is captured on each bind, so a recycled holder reports its new
        // track.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playListener != null) {
                    playListener.onTrackClicked(track);
                }
            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null) {
                    addListener.onTrackClicked(track);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }
}
