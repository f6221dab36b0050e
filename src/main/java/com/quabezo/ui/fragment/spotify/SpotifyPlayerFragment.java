/*
 * Spotify player screen built on AudioPlayerFragment with SpotifyPlayerManager.getInstance() as
 * its player. On view creation it reads the "soundtrack", "beanInfo" and "currentTrack" arguments
 * and sets the player up only when the soundtrack differs from the one already loaded. It fills a
 * track list whose rows either play a track or add it to a playlist, and adapts labels, button
 * listeners, the play button and the seek bar to spotifyManager's account type. onStart registers
 * for EventBus events and either makes a one-time connection offer or reloads and resumes the
 * player; connection changes arrive as UserStateEvent and rebuild the controls. Playing audio is
 * paused in onPause and when an interstitial loads, except for account type 1.
 */
package com.quabezo.ui.fragment.spotify;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.quabezo.R;
import com.quabezo.app.adapters.soundtrack.TracksAdapter;
import com.quabezo.app.managers.player.SpotifyPlayerManager;
import com.quabezo.app.managers.player.base.PlaybackStates;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.games.GameSoundtrack;
import com.quabezo.models.api.spotify.SnapshotId;
import com.quabezo.models.api.spotify.SpotifyCallback;
import com.quabezo.models.api.spotify.Track;
import com.quabezo.ui.widget.SpotifyPlayerLoadingView;
import com.quabezo.util.spotify.SpotifyManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.primitives.ObjectUtil;
import com.gardenor.util.thread.ThreadUtil;

import java.util.List;

import app.util.PreferencesManager;
import b4.InterstitialLoadedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SpotifyPlayerFragment extends AudioPlayerFragment<SpotifyPlayerManager> {

    /**
     * Created in setupRecycler during onCreateView, so it is null before the view exists.
     */
    private TracksAdapter tracksAdapter;
    private SpotifyPlayerLoadingView loadingView;

    /**
     * Completes the add-to-playlist flow started by trackAddListener: success shows the loading
     * view's done state and refreshes the rows on the main thread, while an error only hides the
     * loading view.
     */
    private SpotifyCallback<SnapshotId> snapshotCallback = new SpotifyCallback<SnapshotId>() {
        @Override
        public void onSuccess(SnapshotId snapshotId) {
            loadingView.showDoneState();
            ThreadUtil.postInMainThread(new Runnable() {
                @Override
                public void run() {
                    tracksAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onError() {
            loadingView.hide();
        }
    };

    private void refreshButtons() {
        if (connectText == null) {
            // The fragment is not yet created.
            return;
        }
        connectText.setText(getConnectLabel());
        discoverText.setText(getDiscoverLabel());
        // Type -1: connect starts the connection flow and discover opens the discover page. Type
        // 0: connect opens the playlist. Type 1: connect is hidden, discover opens the playlist
        // and the reduce button appears. Any other value matches no case, so visibilities and
        // listeners stay as before while both labels become empty.
        switch (spotifyManager.getAccountType()) {
            case -1:
                connectText.setVisibility(View.VISIBLE);
                connectText.setOnClickListener(connectListener);
                discoverText.setOnClickListener(discoverListener);
                reduceButton.setVisibility(View.GONE);
                break;

            case 0:
                connectText.setVisibility(View.VISIBLE);
                connectText.setOnClickListener(openListener);
                discoverText.setOnClickListener(discoverListener);
                reduceButton.setVisibility(View.GONE);
                break;

            case 1:
                connectText.setVisibility(View.GONE);
                discoverText.setOnClickListener(openListener);
                reduceButton.setVisibility(View.VISIBLE);
        }
        updatePlayVisibility();
        updateSeekBar();
    }

    private void updatePlayVisibility() {
        playButton.setVisibility(spotifyManager.getAccountType() != 1 ? View.GONE : View.VISIBLE);
    }

    private void showTrack(Track track) {
        // Reset before the null check, so the current time reads 0:00 even when there is no track.
        currentTimeText.setText("0:00");

        if (track == null) {
            return;
        }

        // Whole seconds, truncated: 215999 ms gives 215. The value getMaxProgress returns for it
        // becomes both the end time and the seek bar maximum, so seek positions use the same
        // scale.
        int trackDuration = (int) (track.duration_ms / 1000);
        int durationToShow = spotifyManager.getMaxProgress(trackDuration);
        endTimeText.setText(SpotifyManager.formatTime(durationToShow));
        seekBar.setMax(durationToShow);
        // Only the first artist is shown, and the artist view is hidden if that artist or its name
        // is missing.
        if (!IterUtil.isEmpty(track.artists) && track.artists.get(0) != null && track.artists.get(0).name != null) {
            artistName.setText(track.artists.get(0).name);
            artistName.setVisibility(View.VISIBLE);
        } else {
            artistName.setVisibility(View.GONE);
        }
    }

    private void updateNavigation(int position) {
        // With five tracks, position 0 disables and dims previous and position 4 does the same to
        // next; a one-track list disables both.
        if (position == 0) {
            previousButton.setEnabled(false);
            previousButton.setAlpha(.3f);
        } else {
            previousButton.setEnabled(true);
            previousButton.setAlpha(1f);
        }
        if (position == getPlayer().getTracks().size() - 1) {
            nextButton.setEnabled(false);
            nextButton.setAlpha(.3f);
        } else {
            nextButton.setEnabled(true);
            nextButton.setAlpha(1f);
        }
    }

    private void updateSeekBar() {
        // Seeking is allowed only for account type 1, matching the play button's visibility.
        if (spotifyManager.getAccountType() == 1) {
            seekBar.setEnabled(true);
        } else {
            seekBar.setEnabled(false);
        }
    }

    @Override
    protected void onPlayerFinished() {
        // Type -1 logs playFree; type 1 logs complete when isTrackComplete() is false; type 0 logs
        // nothing.
        int type = spotifyManager.getAccountType();
        if (type == -1) {
            trackEvent("playFree");
        } else if (!getPlayer().isTrackComplete()) {
            if (type == 1) {
                trackEvent("complete");
            }
        }
    }

    public SparseArray<String> getBeanIdExtras() {
        // The cast requires the beanInfo argument to be a Game.GameInfo. The result, a single
        // entry under key 7 holding the id as text, or null without beanInfo, is passed to
        // connect.
        JVBean.BeanInfo beanInfo = (Game.GameInfo) getArguments().getParcelable("beanInfo");
        if (beanInfo != null) {
            SparseArray<String> extras = new SparseArray<>(1);
            extras.put(7, Integer.toString(beanInfo.getId()));
            return extras;
        }
        return null;
    }

    public String getConnectLabel() {
        // Type 1 and any unknown type get an empty label; refreshButtons also hides the connect
        // text for type 1.
        switch (spotifyManager.getAccountType()) {
            case -1:
                return getString(R.string.connect);

            case 0:
                return getString(R.string.spotify_open);

            default:
                return "";
        }
    }

    @NonNull
    @Override
    protected SpotifyPlayerManager getPlayer() {
        return SpotifyPlayerManager.getInstance();
    }

    public String getDiscoverLabel() {
        switch (spotifyManager.getAccountType()) {
            case -1:
                return getString(R.string.spotify_discover);

            case 0:
                return getString(R.string.spotify_start_premium);

            case 1:
                return getString(R.string.spotify_open);

            default:
                return "";
        }
    }

    View.OnClickListener discoverListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Type 0 logs subscribeSpotify and any other type logs discoverSpotify.
            String event = spotifyManager.getAccountType() == 0 ? "subscribeSpotify" : "discoverSpotify";
            trackEvent(event);
            SpotifyManager.openDiscoverPage(getActivity());
        }
    };

    View.OnClickListener connectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trackEvent("connectSpotify");
            // The same connect call as the one-time offer in onStart, with the bean id extras.
            SpotifyManager.getInstance(getContext()).connect(SpotifyPlayerFragment.this, getBeanIdExtras());
        }
    };

    View.OnClickListener openListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trackEvent("openSpotify");
            SpotifyManager.openPlaylist(getActivity(), getPlayer().getSoundtrack());
        }
    };

    public TracksAdapter.TrackListener trackPlayListener = new TracksAdapter.TrackListener() {
        @Override
        public void onTrackClicked(Track track) {
            getPlayer().playTrack(track);
        }
    };

    public TracksAdapter.TrackListener trackAddListener = new TracksAdapter.TrackListener() {
        @Override
        public void onTrackClicked(Track track) {
            // Ignored until onCreateView has bound loadingView; once shown, the view stays until
            // snapshotCallback shows done or hides it.
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                spotifyManager.addTrackToPlaylist(track, snapshotCallback);
            }
        }
    };

    public void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        tracksAdapter = new TracksAdapter(getContext());
        tracksAdapter.setPlayListener(trackPlayListener);
        tracksAdapter.setAddListener(trackAddListener);

        recyclerView.setAdapter(tracksAdapter);
    }

    public void showSoundtrack(GameSoundtrack soundtrack) {
        // A null soundtrack changes nothing; an empty track list updates cover and title but
        // leaves the adapter's previous tracks.
        if (soundtrack != null) {
            loadCover(soundtrack.getImageUrl());
            albumTitle.setText(soundtrack.getName());
            List<Track> tracks = soundtrack.getTracks();
            if (!IterUtil.isEmpty(tracks)) {
                tracksAdapter.setTracks(tracks);
            }
        }
    }

    public void selectTrack(int index) {
        // Does nothing until onCreateView has created the list and its adapter.
        if (recyclerView != null && tracksAdapter != null) {
            tracksAdapter.highlight(index);
            recyclerView.scrollToPosition(index);
        }
    }

    public void updateCurrentTrack(int index) {
        Track track = getPlayer().getCurrentTrack();
        // Navigation is updated from the index even when the current track is null.
        updateNavigation(index);
        // The title is left as it is when there is no current track.
        if (track != null) {
            soundTrackTitle.setText(track.name);
        }
        showTrack(track);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        spotifyManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // super binds the shared widgets first; connectText, discoverText and loadingView are
        // bound below because the base class does not bind them.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        connectText = view.findViewById(R.id.connect);
        connectText.setPaintFlags(connectText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        connectText.setOnClickListener(connectListener);
        discoverText = view.findViewById(R.id.discover);
        discoverText.setOnClickListener(discoverListener);
        view.findViewById(R.id.bt_close).setOnClickListener(exitListener);
        updatePlayVisibility();
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setText(getString(R.string.spotify_added_to_playlist));
        setupRecycler();
        GameSoundtrack soundtrack = getArguments().getParcelable("soundtrack");
        GameSoundtrack currentSoundtrack = getPlayer().getSoundtrack();
        // The player is set up again only when the soundtrack differs from the one it already
        // holds, so reopening the same soundtrack keeps its playback and position.
        if (!ObjectUtil.equals(soundtrack, currentSoundtrack)) {
            // For account type 1 with a soundtrack already loaded, the fragment is unregistered
            // while the player stops and re-initialises, then registered again.
            if (spotifyManager.getAccountType() == 1 && currentSoundtrack != null) {
                // Restart the player before loading the new soundtrack
                getPlayer().removeListener(this);
                getPlayer().stop();
                getPlayer().init(getContext());
                getPlayer().addListener(this);
            }
            getPlayer().setup(getArguments().getParcelable("beanInfo"), soundtrack);
            // A missing currentTrack argument reads as 0, the first track.
            getPlayer().setCurrentTrack(getArguments().getInt("currentTrack"));
        }
        showSoundtrack(soundtrack);
        // Runs last, once the adapter and player are set up, since the controls depend on the
        // account type and on bound views.
        refreshButtons();

        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        // super has already removed the listener and logged close. Playback stops here unless the
        // account type is 1 or the player reports it should finish.
        if (spotifyManager.getAccountType() != 1 && !getPlayer().shouldFinish()) {
            getPlayer().stop();
        }
    }

    /**
     * Delivered only while registered on the EventBus, between onStart and onStop.
     */
    @Subscribe
    public final void onIntersititialLoaded(InterstitialLoadedEvent event) {
        if (getPlayer().getState() == PlaybackStates.PlaybackState.PLAYING && spotifyManager.getAccountType() != 1) {
            // Pause the music when an interstitial is loaded
            getPlayer().pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same rule as for interstitials: account type 1 keeps playing when the fragment pauses.
        if (getPlayer().getState() == PlaybackStates.PlaybackState.PLAYING && spotifyManager.getAccountType() != 1) {
            getPlayer().pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the screen and a starts event on every resume that has a current track.
        if (getPlayer().getCurrentTrack() != null) {
            TagManager.ga().screen("Music_player").customDimens(getPlayer().getCustomDimens()).tag();
            TagManager.ga().event(Category.MUSIC_PLAYER, "starts").customDimens(getPlayer().getCustomDimens()).tag();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration pairs with the unregister in onStop, so events arrive only while the
        // fragment is started.
        EventBus.getDefault().register(this);

        PreferencesManager settingsPreferences = PreferencesManager.getInstance(getContext());

        // Nothing happens while spotifyManager is busy. The flag is saved before connect is
        // called, so a declined or failed attempt is not offered again; every other case,
        // including type -1 after the offer, reloads the player, redraws the current track and
        // resumes.
        if (!spotifyManager.isBusy()) {
            // Offer the Spotify connection only once
            if (spotifyManager.getAccountType() == -1 && !settingsPreferences.getBoolean("SPOTIFY_CONNECT_TRIED", false)) {
                if (!settingsPreferences.getBoolean("SPOTIFY_CONNECT_TRIED", false)) {
                    settingsPreferences.putBoolean("SPOTIFY_CONNECT_TRIED", true);
                    spotifyManager.connect(this, getBeanIdExtras());
                }
            } else {
                getPlayer().reload();
                onTrackChanged(getPlayer().getCurrentIndex());
                getPlayer().resume();
            }
        }
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the registration made after super.onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onTrackChanged(int currentTrack) {
        // Text and navigation are updated first, then the list highlight and scroll.
        updateCurrentTrack(currentTrack);
        selectTrack(currentTrack);
    }

    @Override
    public void refreshAdapter() {
        // Posted to the main thread so callers on other threads can request it; tracksAdapter must
        // already exist.
        ThreadUtil.postInMainThread(new Runnable() {
            @Override
            public void run() {
                tracksAdapter.notifyDataSetChanged();
            }
        });
    }

    View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike onDestroy, this stops the player for every account type before closing.
            getPlayer().stop();
            getActivity().finish();
        }
    };

    @Subscribe
    public final void onUserStateChanged(SpotifyManager.UserStateEvent event) {
        // Buttons, rows, the player's state and its reloaded track are refreshed in turn, then the
        // current track's duration and artist are redrawn.
        refreshButtons();
        if (tracksAdapter != null) {
            tracksAdapter.notifyDataSetChanged();
        }
        getPlayer().notifyStateUpdated();
        getPlayer().reload();
        showTrack(getPlayer().getCurrentTrack());

        // Any account type other than -1 shows a toast with the user's name, so getUser() must be
        // non-null then.
        if (event.getAccountType() != -1) {
            Toast.makeText(getContext(), getString(R.string.spotify_connect_toast, SpotifyManager.getInstance(getContext()).getUser().getName()), Toast.LENGTH_SHORT).show();
        }
    }
}
