/*
 * Wraps a local ExoPlayer and an optional CastPlayer behind one control surface, sending play,
 * pause, seek and state queries to the cast player while a cast session is available and to the
 * local player otherwise. The constructor and onResume build the local player with an
 * OkHttp-backed data source, read through a disk cache when one is configured. They then restore
 * any saved position and re-apply the remembered content and pre-roll URIs. setVideoURI stores
 * those URIs and either hands the content to the cast session or builds a local media source,
 * wrapped in an IMA ads source when a pre-roll URI is given. onPause and onDestroy save the
 * position and release the player, and player and ad callbacks are forwarded to an optional
 * ExoPlayerState listener.
 */
package com.gardenor.webediads.player.util.exoplayer;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.gardenor.webediads.player.R;
import com.gardenor.webediads.player.models.PlayerParams;
import com.gardenor.webediads.player.util.SimpleAdViewProvider;

import java.io.File;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

/**
 * Registers itself as the local player's listener and as the IMA loader's event and error
 * listener, so playback and ad callbacks all land in this one object.
 */
public class ExoPlayerWrapper implements Player.Listener, AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    private static final String TAG = "ExoPlayerWrapper";

    private final PlayerParams mPlayerParams;
    private final StyledPlayerView mPlayerView;
    /**
     * Null between releasePlayer and the next initializePlayer; initializePlayer uses that null to
     * decide whether to build a new instance.
     */
    private ExoPlayer player;
    /**
     * Created only when casting is enabled, the device is not flagged as a TV and Play Services
     * report SUCCESS; while null, isPlaybackRemote is false and every call goes to the local
     * player.
     */
    private CastPlayer castPlayer;
    /**
     * Opened only when PlayerParams gives a usable directory, and released together with the
     * player.
     */
    private Cache mCache;

    private Context mContext;
    private ViewGroup mPreRollView;
    private ProgressiveMediaSource.Factory mProgressiveMediaSourceFactory;
    private HlsMediaSource.Factory mHlsMediaSourceFactory;
    private ImaAdsLoader mImaAdsLoader;
    private ExoPlayerState mExoPlayerState;
    /**
     * Kept so initializePlayer can re-apply the content after a release, and so a new cast session
     * can be given the same content.
     */
    private Uri mUri;
    private Uri mPreRollUri;
    /**
     * Tracks whether the current ExoPlayer instance has a media source; cleared when that instance
     * is released so the next initializePlayer sets the source again.
     */
    private boolean mPlayerHasSourceSet;

    // Resume position variables
    private int resumeWindow;
    /**
     * Set by releasePlayer from the content position, clamped to zero; resumeWindow still being
     * C.INDEX_UNSET means nothing was saved.
     */
    private long resumePosition;
    /**
     * Raw current position and duration captured at release and exposed through getters; they stay
     * at -1 and C.TIME_UNSET until the first release.
     */
    private long lastCurrentPosition;
    private long lastDuration;

    // Chromecast variables
    // By default enabled
    private boolean isCastEnabled = true;
    private ChromeCastState mChromeCastState;
    /**
     * Updated only as a side effect of getCurrentPosition while casting, and cleared after every
     * session change.
     */
    private Long lastChromecastPosition;

    /**
     * Makes onPlayerReadyToPlay fire once per READY run; cleared on a tracks change and on ENDED.
     */
    private boolean mReadyStateSend;

    public ExoPlayerWrapper(Context context, StyledPlayerView playerView, ViewGroup preRollAdView, PlayerParams playerParams) {
        mContext = context;
        mPreRollView = preRollAdView;
        mPlayerParams = playerParams;
        mPlayerView = playerView;

        // Must run before initializePlayer so resumeWindow is INDEX_UNSET and no seek or autoplay
        // happens on first creation.
        clearResumePosition();

        initializePlayer();
        initChromecast();
    }

    private void clearResumePosition() {
        Log.d(TAG, "clearResumePosition() called");
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
        lastCurrentPosition = -1;
        lastDuration = C.TIME_UNSET;
    }

    /**
     * Util.inferContentType looks at the URI path, so a path ending in ".m3u8" gives TYPE_HLS;
     * every other type, DASH included, falls back to the progressive factory.
     */
    private MediaSource.Factory getContentMediaSourceFactory(Uri uri) {
        int type = Util.inferContentType(uri);
        if (type == C.TYPE_HLS) {
            return mHlsMediaSourceFactory;
        } else {
            return mProgressiveMediaSourceFactory;
        }
    }

    /**
     * Picks the cast player only while it exists and reports an available session.
     */
    private Player getWrappedPlayer() {
        return isPlaybackRemote() ? castPlayer : player;
    }

    private void initializePlayer() {
        Log.d(TAG, "initializePlayer() called");
        if (player == null) {
            // The app label becomes part of the User-Agent header, and OkHttp rejects control and
            // non-ASCII characters in header values, so the label is sanitized first.
            String appName = toHumanReadableAscii(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString());

            // var Log.BODY http Exo logging
            final HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            final OkHttpClient build = new OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor)
                    .build();

            final OkHttpDataSource.Factory httpDataSourceFactory =
                    new OkHttpDataSource.Factory(build)
                            .setUserAgent(Util.getUserAgent(mContext, appName));

            // DefaultDataSource reads file, asset and content URIs locally and hands http(s) URIs
            // to the OkHttp factory.
            DataSource.Factory dataSourceFactory =
                    new DefaultDataSource.Factory(mContext, httpDataSourceFactory);


            String cacheDir = mPlayerParams.getCacheDir();
            File dir = cacheDir == null ? null : new File(cacheDir);
            // When the directory can't be found or created, the code silently continues without a
            // cache.
            if (dir != null && (dir.exists() || dir.mkdirs())) {
                mCache = new SimpleCache(dir, new NoOpCacheEvictor(), new StandaloneDatabaseProvider(mContext));
                // A null write sink factory makes the cache read-only: cached data is served, but
                // nothing new is written; NoOpCacheEvictor never removes entries.
                dataSourceFactory = new CacheDataSource.Factory().setCache(mCache)
                        .setUpstreamDataSourceFactory(dataSourceFactory)
                        .setCacheWriteDataSinkFactory(null);
            }

            mProgressiveMediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
            // Chunkless preparation lets HLS prepare from the playlist alone, without fetching
            // media segments, when the playlist declares its codecs.
            mHlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true);

            // Create the player.
            player = new ExoPlayer.Builder(mContext).build();
            player.addListener(this);
            mPlayerView.setPlayer(player);
        }
        // After a release, resumeWindow holds the saved item index; for example, pausing at 42000
        // ms of item 0 leads the next onResume to seek to (0, 42000) and start playing.
        boolean haveStartPosition = resumeWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(resumeWindow, resumePosition);
            play();
        }
        // Passes !haveStartPosition as isNewVast, so the position is reset only when nothing was
        // saved and the seek just made is otherwise kept.
        if (mUri != null && !mPlayerHasSourceSet) {
            setLocalVideoURI(mPreRollUri, mUri, !haveStartPosition, false);
        }
    }

    /**
     * Pauses local playback and moves the content to the cast session at the local player's
     * position.
     */
    private void onChromeCastConnected() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (mUri != null) setDistantVideoUrl(mUri);
    }

    private void onChromeCastDisconnected() {
        // Resume player
        if (player != null) {
            // Seeks to the cast position from the most recent getCurrentPosition call, so the
            // value is only as fresh as the caller's last poll.
            if (lastChromecastPosition != null) {
                player.seekTo(lastChromecastPosition);
            }
            // TODO: do we need to keep resume it
            player.setPlayWhenReady(true);
        }
    }

    /**
     * The CastPlayer is released and its session listener detached; initChromecast() creates a new
     * one.
     */
    private void releaseChromecast() {
        if (castPlayer != null) {
            castPlayer.release();
            castPlayer.setSessionAvailabilityListener(null);
            castPlayer = null;
        }
    }

    /**
     * Index and positions must be read before release, since the player reference is nulled right
     * after.
     */
    private void releasePlayer() {
        if (player != null) {
            resumeWindow = player.getCurrentMediaItemIndex();
            resumePosition = Math.max(0, player.getContentPosition());
            lastCurrentPosition = player.getCurrentPosition();
            lastDuration = player.getDuration();

            player.release();
            player = null;
            mPlayerHasSourceSet = false;
        }
        if (mCache != null) {
            // SimpleCache locks its directory, so releasing it here lets the next initializePlayer
            // open the same directory again.
            mCache.release();
            mCache = null;
        }
        Log.d(TAG, "releasePlayer() called, resumePosition = " + resumePosition);
        releaseChromecast();
    }

    private void setDistantVideoUrl(Uri uri) {
        // Needs both castPlayer and the local player non-null. getDuration() is in milliseconds,
        // or -1 without a player.
        castPlayer.setMediaItem(new MediaItemInfo(uri, mPlayerParams, getDuration()).toMediaItem(), player.getCurrentPosition());
    }

    /**
     * isNewVast is passed to setMediaSource as resetPosition: true starts from the default
     * position, false keeps the position already seeked in initializePlayer.
     */
    private void setLocalVideoURI(@Nullable Uri preRollUri, @Nullable Uri uri, boolean isNewVast, boolean playWhenReady) {
        Log.d(TAG, "setLocalVideoURI() called with: preRollUri = [" + (preRollUri != null ? "YES" : "NO") + "], videoUri = [" + uri + "], resetPosition = [" + isNewVast + "], resetState = [" + playWhenReady + "]");
        if (uri == null) return;
        /*
         * Player not destroyed yet, so we just need to set a new
         * VideoURI and set the new content position.
         */
        MediaSource.Factory mediaSourceFactory = getContentMediaSourceFactory(uri);
        MediaSource contentMediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
        if (preRollUri != null) {
            // One ads loader is created lazily and reused for every later source that has a
            // pre-roll.
            if (mImaAdsLoader == null) {
                mImaAdsLoader = new ImaAdsLoader.Builder(mContext)
                        .setAdEventListener(this)
                        .setAdErrorListener(this)
                        .build();
            }
            // The loader is re-bound on every call because releasePlayer and initializePlayer can
            // replace the ExoPlayer instance.
            mImaAdsLoader.setPlayer(player);
            // A random ads id keeps each call's ad playback state separate instead of sharing it
            // with an earlier source.
            AdsMediaSource adsMediaSource = new AdsMediaSource(
                    contentMediaSource,
                    new DataSpec(preRollUri),
                    UUID.randomUUID(),
                    mediaSourceFactory,
                    mImaAdsLoader,
                    new SimpleAdViewProvider(mPreRollView));
            player.setMediaSource(adsMediaSource, isNewVast);
            player.prepare();
            mPreRollView.setVisibility(View.VISIBLE);
        } else {
            player.setMediaSource(contentMediaSource, isNewVast);
            player.prepare();
        }
        mPlayerHasSourceSet = true;
    }

    /**
     * Returns s unchanged when every code point is printable ASCII (32 to 126); otherwise it
     * copies the prefix and replaces each other code point with '?', e.g. "Café" becomes "Caf?",
     * and a surrogate pair counts as one code point, giving one '?'.
     */
    private String toHumanReadableAscii(String s) {
        for (int i = 0, length = s.length(), c; i < length; i += Character.charCount(c)) {
            c = s.codePointAt(i);
            if (c > 31 && c < 127) continue;

            // This string contains a non-ASCII character.
            Buffer buffer = new Buffer();
            buffer.writeUtf8(s, 0, i);
            while (i < length) {
                c = s.codePointAt(i);
                buffer.writeUtf8CodePoint(c > 31 && c < 127 ? c : '?');
                i += Character.charCount(c);
            }
            return buffer.readUtf8();
        }

        // This string is all ASCII.
        return s;
    }

    /**
     * Always reads the local player, even while casting.
     */
    public int getBufferPercentage() {
        return player.getBufferedPercentage();
    }

    /**
     * Besides returning the position in milliseconds, this records the cast position that
     * onChromeCastDisconnected later resumes from.
     */
    public int getCurrentPosition() {
        Player currentPlayer = getWrappedPlayer();
        if (currentPlayer instanceof CastPlayer) {
            lastChromecastPosition = currentPlayer.getCurrentPosition();
        }
        return (int) (currentPlayer == null ? 0 : currentPlayer.getCurrentPosition());
    }

    public int getDuration() {
        return (int) (player == null ? -1 : player.getDuration());
    }

    public long getLastCurrentPosition() {
        return lastCurrentPosition;
    }

    public long getLastDuration() {
        return lastDuration;
    }

    /**
     * With no player, this reports STATE_ENDED, so isCompleted and isStopped are true once the
     * local player is released and no cast session is active.
     */
    public int getPlaybackState() {
        Player playerWrapper = getWrappedPlayer();
        return playerWrapper != null ? playerWrapper.getPlaybackState() : Player.STATE_ENDED;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Safe to call repeatedly: it returns early when disabled or on a TV, and reuses an existing
     * cast player.
     */
    public void initChromecast() {
        if (!isCastEnabled) return;

        final Resources resources = mContext.getResources();
        if (resources.getBoolean(R.bool.webediads_player_is_TV)) {
            return;
        }
        if (castPlayer == null) {
            int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
            if (isAvailable != ConnectionResult.SUCCESS) return;

            castPlayer = new CastPlayer(CastContext.getSharedInstance(mContext), MediaItemConverter.INSTANCE);
            castPlayer.setSessionAvailabilityListener(mSessionAvailabilityListener);
        }
    }

    public boolean isCompleted() {
        return getPlaybackState() == Player.STATE_ENDED;
    }

    public boolean isIdle() {
        return getPlaybackState() == Player.STATE_IDLE;
    }

    /**
     * Buffering or idle never counts as paused; only READY with playWhenReady false does.
     */
    public boolean isPaused() {
        return getPlaybackState() == Player.STATE_READY && !getWrappedPlayer().getPlayWhenReady();
    }

    public boolean isPlaybackLocal() {
        return !isPlaybackRemote();
    }

    public boolean isPlaybackRemote() {
        return castPlayer != null && castPlayer.isCastSessionAvailable();
    }

    public boolean isPlaying() {
        Player currentPlayer = getWrappedPlayer();
        return currentPlayer != null
                && currentPlayer.getPlayWhenReady()
                && currentPlayer.getPlaybackState() == Player.STATE_READY;
    }

    public boolean isStopped() {
        return getPlaybackState() == Player.STATE_ENDED
                || getPlaybackState() == Player.STATE_IDLE;
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // Only logged; falling back to content without the ad happens in onPlayerError.
        Log.i(TAG, "Event: " + adErrorEvent.getError().getMessage());
    }

    /**
     * ad events
     */
    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.i(TAG, "Event: " + adEvent.getType());
        if (mExoPlayerState != null) mExoPlayerState.onPlayerEvent(adEvent);
    }

    /**
     * The ads loader is released and the pre-roll container emptied before the player is released.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy() called");
        if (mImaAdsLoader != null) {
            mImaAdsLoader.release();
            mImaAdsLoader = null;
        }
        if (mPreRollView != null) {
            mPreRollView.removeAllViews();
            mPreRollView = null;
        }
        mContext = null;

        releasePlayer();
        releaseChromecast();
    }

    /**
     * @see com.google.android.exoplayer2.Player.Listener
     */
    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Log.d(TAG, "onLoadingChanged() : loading : " + isLoading);
    }

    public void onPause() {
        Log.d(TAG, "onPause() called");
        // Releasing on pause frees the decoder and cache; onResume rebuilds everything from the
        // saved position and URIs.
        releasePlayer();
    }

    @Override
    public void onPlaybackParametersChanged(@NonNull PlaybackParameters playbackParameters) {
        Log.d(TAG, "onPlaybackParametersChanged() called with: playbackParameters = [" + playbackParameters + "]");
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        Log.d(TAG, "onPlaybackStateChanged() called with state = [" + state + "]");
        if (state == Player.STATE_READY) {
            // task should be executed only once per playing stream
            if (mExoPlayerState != null && !mReadyStateSend) {
                mExoPlayerState.onPlayerReadyToPlay();
                mReadyStateSend = true;
            }
        } else if (state == Player.STATE_ENDED) {
            if (mExoPlayerState != null) {
                mExoPlayerState.onPlayerEnded();
                mReadyStateSend = false;
            }
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        Log.d(TAG, "onPlayerError() called with: error = [" + error + "]");
        // IMA failures reach here nested two levels deep in the exception's cause chain; on one,
        // the content is reloaded without a pre-roll, which also clears mPreRollUri so later
        // rebuilds skip the ad.
        final boolean ad_error = error.getCause() != null && error.getCause().getCause() instanceof AdError;
        if (ad_error) {
            setVideoURI(null, mUri);
        }
    }

    @Override
    public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition,
                                        @NonNull Player.PositionInfo newPosition,
                                        int reason) {
        Log.d(TAG, "onPositionDiscontinuity() called with reason " + reason);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d(TAG, "onRepeatModeChanged() called with: repeatMode = [" + repeatMode + "]");
    }

    public void onResume() {
        Log.d(TAG, "onResume() called");
        initializePlayer();
        initChromecast();
    }

    @Override
    public void onTimelineChanged(@NonNull Timeline timeline, @Player.TimelineChangeReason int reason) {
        Log.d(TAG, "onTimelineChanged() with reason " + reason);
    }

    @Override
    public void onTracksChanged(@NonNull Tracks tracks) {
        // A new set of tracks counts as a new stream, so the next READY is reported again.
        mReadyStateSend = false;
    }

    public void pause() {
        Log.d(TAG, "pause() called");
        getWrappedPlayer().setPlayWhenReady(false);
    }

    public void play() {
        Log.d(TAG, "play() called");
        getWrappedPlayer().setPlayWhenReady(true);
    }

    /**
     * The position is in milliseconds and goes to whichever player is active.
     */
    public void seekTo(long startMediaTime) {
        getWrappedPlayer().seekTo(startMediaTime);
    }

    public void setCastEnabled(boolean isCastEnabled) {
        // Takes effect only at the next initChromecast; an existing cast player is not released.
        this.isCastEnabled = isCastEnabled;
    }

    public void setChromeCastState(ChromeCastState chromeCastState) {
        mChromeCastState = chromeCastState;
    }

    public void setExoPlayerState(ExoPlayerState exoPlayerState) {
        mExoPlayerState = exoPlayerState;
    }

    /**
     * Remembers both URIs first so later rebuilds and cast sessions reuse them; local loading
     * always resets the position.
     */
    public void setVideoURI(@Nullable Uri preRollUri, @NonNull Uri uri) {
        Log.d(TAG, "setVideoURI() called with: preRollUri = [" + preRollUri + "], videoUri = [" + uri + "]");
        // Keep tracks of uri
        this.mUri = uri;
        this.mPreRollUri = preRollUri;
        if (isPlaybackRemote()) {
            setDistantVideoUrl(uri);
        } else {
            setLocalVideoURI(mPreRollUri, uri, true, true);
        }
    }

    public void stop() {
        getWrappedPlayer().setPlayWhenReady(false);
        // With the cast player dropped, isPlaybackRemote becomes false and later calls go to the
        // local player.
        releaseChromecast();
    }

    // listen for chromeCast session events
    SessionAvailabilityListener mSessionAvailabilityListener = new SessionAvailabilityListener() {
        @Override
        public void onCastSessionAvailable() {
            onChromeCastConnected();
            if (mChromeCastState != null) {
                mChromeCastState.onSessionStarted();
            }
            lastChromecastPosition = null;
        }

        @Override
        public void onCastSessionUnavailable() {
            onChromeCastDisconnected();
            lastChromecastPosition = null;
        }
    };

    /**
     * Receives ad events, a one-time ready signal per stream and end-of-playback, all dispatched
     * from the player and IMA callbacks above.
     */
    public interface ExoPlayerState {
        void onPlayerEvent(AdEvent adEvent);

        void onPlayerEnded();

        void onPlayerReadyToPlay();
    }

    /**
     * Notified each time a cast session becomes available, after the content has been handed to
     * it.
     */
    public interface ChromeCastState {
        void onSessionStarted();
    }
}
