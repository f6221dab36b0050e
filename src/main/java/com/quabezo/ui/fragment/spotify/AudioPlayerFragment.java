/*
 * Base player screen that drives whichever AudioPlayerManager the subclass returns from
 * getPlayer(). onCreate initialises the player and registers this fragment with addListener, and
 * the player reaches playerListener through getPlayerListener. onCreateView inflates the shared
 * layout, binds the widgets and wires the transport buttons and seek bar straight to player calls.
 * Player callbacks move the seek bar and time text, redraw the play/pause icon from the player's
 * state and forward to two no-op hooks for subclasses. Analytics events are tagged with the
 * player's label and custom dimensions, and onDestroy removes the listener before logging close.
 */
package com.quabezo.ui.fragment.spotify;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.app.managers.player.base.AudioPlayerManager;
import com.quabezo.app.managers.player.base.AudioPlayerView;
import com.quabezo.app.managers.player.base.PlayerListener;
import com.quabezo.app.managers.player.base.PlaybackStates;
import com.quabezo.util.spotify.SpotifyManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.util.thread.ThreadUtil;
import media.image.blur.internal.BlurOptions;
import media.image.blur.internal.BlurUtil;

import app.support.ImageLoader;

public abstract class AudioPlayerFragment<APM extends AudioPlayerManager> extends Fragment implements AudioPlayerView {

    protected ImageView backgroundBlurCover;
    protected TextView soundTrackTitle;
    protected TextView artistName;
    protected ImageView coverImage;
    protected TextView albumTitle;
    protected TextView currentTimeText;
    protected SeekBar seekBar;
    protected TextView endTimeText;
    protected ImageView nextButton;
    protected ImageView previousButton;
    protected ImageView playButton;
    protected ImageView reduceButton;
    protected TextView connectText;
    protected TextView discoverText;
    protected RecyclerView recyclerView;
    /**
     * Assigned in onCreateView, not onCreate, so it is null until the view exists.
     */
    protected SpotifyManager spotifyManager;

    /**
     * Called afresh for every action instead of being cached, so it must keep returning the same
     * manager: onCreate adds the listener to one instance and onDestroy removes it from whatever
     * this returns then.
     */
    @NonNull
    protected abstract APM getPlayer();

    /**
     * Subclass hook, run after the finish event is logged and before the play button is redrawn.
     */
    protected void onPlayerFinished() {
    }

    /**
     * Subclass hook, run after the seek bar and current time have been updated for the same
     * position.
     */
    protected void onProgressUpdated(final int position) {
    }

    /**
     * Each state callback redraws the icon by asking the player for its state, so the icon follows
     * the player's reported state whichever callback triggered the redraw.
     */
    protected PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onProgress(int position) {
            updateProgress(position);
            onProgressUpdated(position);
        }

        @Override
        public void onPlaybackFinished() {
            trackEvent("finish");
            onPlayerFinished();
            updatePlayButton();
        }

        @Override
        public void onPlaybackPaused() {
            updatePlayButton();
        }

        @Override
        public void onContentUnavailable() {
            Toast.makeText(getActivity(), R.string.spotify_content_unavailable, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPlaybackStarted() {
            updatePlayButton();
        }

        @Override
        public void onPlaybackStopped() {
            updatePlayButton();
        }
    };

    protected void updatePlayButton() {
        // PLAYING shows the pause icon and any other state shows the play icon.
        playButton.setImageResource(getPlayer().getState() == PlaybackStates.PlaybackState.PLAYING ?
                R.drawable.spotify_player_bt_pause :
                R.drawable.spotify_player_bt_play);
    }

    /**
     * Bound to the reduce button; the null check covers a click arriving after the fragment has
     * left its activity.
     */
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPlayer().togglePlayPause();
        }
    };

    /**
     * Label and custom dimensions are read from the player at call time, so getPlayer() must still
     * work when this is called from onDestroy.
     */
    public void trackEvent(String action) {
        TagManager.ga().event(Category.MUSIC_PLAYER, action).label(getPlayer().getAnalyticsLabel()).customDimens(getPlayer().getCustomDimens()).tag();
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; the setProgress call in updateProgress arrives with fromUser
            // false, so player progress never loops back into seekTo.
            if (fromUser) {
                getPlayer().seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Logged once per drag, on release, rather than on every progress step.
            trackEvent("seek");
        }
    };

    /**
     * position uses the same unit as the seek bar maximum and SpotifyManager.formatTime.
     */
    public void updateProgress(int position) {
        seekBar.setProgress(position);
        currentTimeText.setText(SpotifyManager.formatTime(position));
    }

    View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPlayer().playNext();
        }
    };

    View.OnClickListener previousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPlayer().playPrevious();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is initialised before the listener is added; the matching removeListener is
        // in onDestroy, so registration lasts the whole fragment lifetime, not just while the view
        // exists.
        getPlayer().init(getContext());
        getPlayer().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // connectText and discoverText are not bound here and stay null until a subclass binds
        // them.
        spotifyManager = SpotifyManager.getInstance(getContext());
        final View view = inflater.inflate(R.layout.fragment_spotify_player, container, false);
        backgroundBlurCover = view.findViewById(R.id.background_blur_cover);
        soundTrackTitle = view.findViewById(R.id.soundTrackTitle);
        artistName = view.findViewById(R.id.artist);
        coverImage = view.findViewById(R.id.cover);
        albumTitle = view.findViewById(R.id.albumTitle);
        currentTimeText = view.findViewById(R.id.currentTime);
        seekBar = view.findViewById(R.id.seekbar);
        endTimeText = view.findViewById(R.id.endTime);
        nextButton = view.findViewById(R.id.btNext);
        previousButton = view.findViewById(R.id.btPrevious);
        playButton = view.findViewById(R.id.btPlay);
        recyclerView = view.findViewById(R.id.recycler_view_list);
        reduceButton = view.findViewById(R.id.bt_reduce);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        nextButton.setOnClickListener(nextListener);
        previousButton.setOnClickListener(previousListener);
        playButton.setOnClickListener(playPauseListener);
        reduceButton.setOnClickListener(closeListener);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener goes first so no player callback reaches the destroyed fragment; trackEvent
        // afterwards only reads analytics data from the player.
        getPlayer().removeListener(this);
        trackEvent("close");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the host activity whenever the player reports at resume time that it should
        // finish.
        if (getPlayer().shouldFinish()) {
            getActivity().finish();
        }
    }

    @Override
    public PlayerListener getPlayerListener() {
        return playerListener;
    }

    @Override
    public void loadCover(String url) {
        // A null or empty url hides the blurred background.
        int visible = TextUtils.isEmpty(url) ? View.INVISIBLE : View.VISIBLE;
        backgroundBlurCover.setVisibility(visible);
        if (url != null) {
            // The cover is requested at a square of this many pixels per side.
            final int size = getResources().getDimensionPixelSize(R.dimen.spotify_player_cover);

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap cover, Picasso.LoadedFrom from) {
                    // The sharp cover is shown at once; the blur uses the same bitmap at its own
                    // width and height, and its result is posted back to the main thread because
                    // views may only be touched there.
                    coverImage.setImageBitmap(cover);
                    // let's do blur in another thread to not freeze the screen
                    new Thread(new Runnable() {
                        public void run() {
                            BlurOptions options = new BlurOptions();
                            options.width = cover.getWidth();
                            options.height = cover.getHeight();
                            final Bitmap blurredBitmap = BlurUtil.blur(getContext(), cover, options);
                            ThreadUtil.postInMainThread(new Runnable() {
                                public void run() {
                                    backgroundBlurCover.setImageBitmap(blurredBitmap);
                                }
                            });
                        }
                    }).start();
                }

                // A failed load changes nothing further, so the cover keeps whatever onPrepareLoad
                // set.
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    coverImage.setImageDrawable(placeHolderDrawable);
                }
            };

            // Keep a strong reference to the target while it loads
            coverImage.setTag(target);

            ImageLoader.ImageRequestBuilder builder = ImageLoader.with(getContext());
            builder.loadString(url);

            builder.resize(size, size);
            builder.scaleType(ImageView.ScaleType.CENTER_INSIDE);

            builder.intoTarget(target);
        }
    }

    @Override
    public void finishActivity() {
        // The null check covers a call from the player after the fragment has left its activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
