/*
 * Shows the tracks of the soundtrack passed in the arguments as a single-column list with no
 * paging or swipe refresh. requestPage hands the whole list to onPageLoaded at once, or null when
 * no soundtrack was given. Tapping a row opens that track through DeepLinkHelper with the beanInfo
 * argument, the soundtrack and the row's index.
 */
package com.quabezo.ui.fragment.spotify;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.app.helpers.DeepLinkHelper;
import com.quabezo.app.helpers.TrackCellBinder;
import com.quabezo.app.holders.TrackViewHolder;
import com.quabezo.models.api.games.GameSoundtrack;
import com.quabezo.models.api.spotify.Track;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.fragments.EasyRecyclerFragment;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

public class SpotifyListTracksFragment extends EasyRecyclerFragment<Track> {

    /**
     * Read from the "soundtrack" argument in onCreate; may be null.
     */
    GameSoundtrack soundtrack;

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Track> recyclerContainerView) {

        return new AbstractAdapter<TrackViewHolder>(recyclerContainerView) {

            @Override
            protected void onBindData(TrackViewHolder holder, Track data, int position, int dataPosition) {
                TrackCellBinder.bind(getContext(), holder, data, dataPosition);
                // The click uses dataPosition, the same index given to TrackCellBinder, captured
                // in a final local for the listener.
                final int index = dataPosition;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DeepLinkHelper.openTrack(getActivity(), getArguments().getParcelable("beanInfo"), soundtrack, index);
                    }
                });
            }

            @NonNull
            @Override
            protected TrackViewHolder onCreateViewHolder(View cellRootView, ViewGroup parent, int viewType) {
                return new TrackViewHolder(cellRootView);
            }

            @NonNull
            @Override
            protected View onCreateCellView(ViewGroup parent, int viewType) {
                return mInflater.inflate(R.layout.cell_list_spotify_tracks, parent, false);
            }

            @Override
            protected int getErrorLayoutId() {
                return 0;
            }
        };
    }

    @Override
    protected Class<?> getDataClass() {
        return Track.class;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, since the soundtrack is read without a check.
        soundtrack = getArguments().getParcelable("soundtrack");
    }

    @Override
    public void requestPage(boolean isRefreshing) {
        // isRefreshing is ignored: every request delivers the same full track list.
        onPageLoaded(soundtrack == null ? null : soundtrack.getTracks());
    }

    @Override
    public int getNbColumns() {
        return 1;
    }

    @Override
    protected boolean hasSwipeToRefresh() {
        return false;
    }

    @Override
    public boolean isPageable() {
        // Paging is off, so the list from requestPage is the whole data set.
        return false;
    }
}
