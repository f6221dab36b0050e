/*
 * Wraps a local ExoPlayer and an optional Cast player behind one set of play, pause, seek and
 * state methods, sending each call to the Cast player while a cast session is available and to the
 * local player otherwise. Media loads through an OkHttp-backed data source, which reads through a
 * disk cache when the params give a usable cache directory; HLS URIs and other URIs get different
 * media source factories, and a preroll URI wraps the content in an IMA ads media source. The
 * constructor and onResume build the players, and onPause releases them after saving the resume
 * window and position. initializePlayer then seeks back to that point and prepares the last URIs
 * again. Player state and ad events go to the ExoPlayerState listener, and cast session changes
 * move playback between the phone and the cast device.
 */
package com.gardenor.webediads.player.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.BaseManager;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;
import com.gardenor.webediads.player.debug.LocalyticsDebug;
import com.gardenor.webediads.player.models.ContentMedia;
import com.gardenor.webediads.player.models.PlayerParams;

import fr.gardenor.android.player.R;

import java.io.File;

import m.f_2;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Registers itself as the local player's listener in initializePlayer, as the IMA loader's
 * ads-loaded listener in setLocalVideoURI, and as each ads manager's event listener in
 * onAdsManagerLoaded.
 */
public class ExoPlayerWrapper implements Player.EventListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {
    private static final String TAG = "ExoPlayerWrapper";

    /**
     * onPlayerReadyToPlay fires once per READY state until ENDED or a track change resets the
     * guard, onPlayerEnded fires on every ENDED, and onPlayerEvent receives every IMA ad event.
     */
    public interface ExoPlayerState {
        void onPlayerReadyToPlay();

        void onPlayerEnded();

        void onPlayerEvent(AdEvent adEvent);
    }

    /**
     * onSessionStarted is called after a cast session becomes available and the current media has
     * already been handed to the cast device.
     */
    public interface ChromeCastState {
        void onSessionStarted();
    }

    private final PlayerParams mPlayerParams;
    private final SimpleExoPlayerView mSimpleExoPlayerView;
    private ExtractorMediaSource.Factory mExtractorMediaSourceFactory;
    private HlsMediaSource.Factory mHlsMediaSourceFactory;
    private DataSource.Factory mDataSourceFactory;
    private ExoPlayerState mExoPlayerState;
    /**
     * Guard so onPlayerReadyToPlay is not repeated when buffering returns to READY; it is cleared
     * on ENDED and in onTracksChanged.
     */
    private boolean mReadyStateSend;
    /**
     * Only read by initChromecast, so turning it off does not remove a cast player that already
     * exists.
     */
    private boolean isCastEnabled = true;
    private ChromeCastState mChromeCastState;
    private SimpleExoPlayer player;
    private CastPlayer castPlayer;
    /**
     * Stay at -1 and C.TIME_UNSET until releasePlayer first captures them from a live player.
     */
    private long lastCurrentPosition, lastDuration;
    private Context mContext;
    private ImaAdsLoader mImaAdsLoader;
    private ViewGroup mPreRollView;
    private Cache mCache;
    /**
     * Cleared whenever the local player is released, which tells initializePlayer that the new
     * player still needs the last URIs prepared.
     */
    private boolean mPlayerHasSourceSet;
    /**
     * Kept across player releases so initializePlayer and cast handoff can load the same content
     * again.
     */
    private Uri mUri;
    private Uri mPreRollUri;
    /**
     * Set only when getCurrentPosition is called while casting, and nulled on every session
     * change, so the local seek on disconnect uses the last polled cast position.
     */
    private Long lastChromecastPosition;

    public ExoPlayerWrapper(Context context, SimpleExoPlayerView simpleExoPlayerView, ViewGroup preRollView, PlayerParams playerParams) {

        this.mContext = context;
        mPreRollView = preRollView;
        mPlayerParams = playerParams;

        mSimpleExoPlayerView = simpleExoPlayerView;
        // Runs before initializePlayer because the int field's default of 0 would otherwise count
        // as a saved window and trigger a seek and autoplay on first build.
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

    private MediaSource getContentMediaSource(Uri uri) {
        // inferContentType looks at the URI, for example a path ending in .m3u8 gives TYPE_HLS;
        // DASH, MP4 and unknown types all go to the extractor source.
        if (Util.inferContentType(uri) == C.TYPE_HLS) {
            return mHlsMediaSourceFactory.createMediaSource(uri);
        } else {
            return mExtractorMediaSourceFactory.createMediaSource(uri);
        }
    }

    private Player getWrappedPlayer() {
        // Re-evaluated on every call, so control switches as soon as a cast session appears or
        // ends.
        return (isPlaybackRemote()) ? castPlayer : player;
    }

    /**
     * Always reads the local player, even while casting.
     */
    public int getBufferPercentage() {
        return player == null ? 0 : player.getBufferedPercentage();
    }

    public int getCurrentPosition() {
        Player wrappedPlayer = getWrappedPlayer();
        if (wrappedPlayer instanceof CastPlayer) {
            // Side effect: caches the cast position so onChromeCastDisconnected can resume the
            // local player near it.
            lastChromecastPosition = wrappedPlayer.getCurrentPosition();
        }
        return wrappedPlayer == null ? 0 : (int) wrappedPlayer.getCurrentPosition();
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

    public int getPlaybackState() {
        Player wrappedPlayer = getWrappedPlayer();
        // With no player the state reads as ENDED, so isCompleted and isStopped both report true
        // after release.
        return wrappedPlayer != null ? wrappedPlayer.getPlaybackState() : Player.STATE_ENDED;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    private void initializePlayer() {
        Log.d(TAG, "initializePlayer() called");

        if (player == null) {
            // The app label becomes the User-Agent, and OkHttp rejects header values with control
            // or non-ASCII characters, hence the sanitizing step below.
            String applicationName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
            applicationName = toHumanReadableAscii(applicationName);

            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE means the interceptor is in the chain but logs nothing.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(httpLoggingInterceptor)
                    .build();

            // Produces DataSource instances through which media data is loaded.
            DataSource.Factory baseDataSourceFactory = new OkHttpDataSourceFactory(okHttpClient, Util.getUserAgent(mContext, applicationName));
            // DefaultDataSourceFactory routes http and https through the OkHttp factory and serves
            // file, asset and content URIs itself.
            mDataSourceFactory = new DefaultDataSourceFactory(mContext, baseDataSourceFactory);

            String cacheDirPath = mPlayerParams.getCacheDir();
            // Produces DataSource instances through which media data is cached.
            File cacheDir = (cacheDirPath == null) ? null : new File(cacheDirPath);
            // Caching happens only when a path is given and the directory exists or can be
            // created; otherwise loads go straight through the uncached factory.
            if (cacheDir != null && (cacheDir.exists() || cacheDir.mkdirs())) {
                mCache = new SimpleCache(cacheDir, new NoOpCacheEvictor());
                // Wraps the upstream factory so reads first consult the SimpleCache through a file
                // data source, with flags 0 and no event listener.
                mDataSourceFactory = new CacheDataSourceFactory(mCache, mDataSourceFactory, new FileDataSourceFactory(), null, 0, null);
            }
            mExtractorMediaSourceFactory = new ExtractorMediaSource.Factory(mDataSourceFactory);
            // Chunkless preparation lets HLS prepare from the formats declared in the master
            // playlist without first downloading media segments.
            mHlsMediaSourceFactory = new HlsMediaSource.Factory(mDataSourceFactory).setAllowChunklessPreparation(true);
            // Create a player instance
            player = ExoPlayerFactory.newSimpleInstance(mContext);
            player.addListener(this);
            // Binds the view to the new player, which must happen again after each release since a
            // fresh instance is built.
            mSimpleExoPlayerView.setPlayer(player);
        }
        // Only true after releasePlayer saved a window. For example, after onPause at window 0 and
        // 42 s, onResume seeks to (0, 42000) and starts playback.
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
            play();
        }
        // prepare runs with resetPosition false when a resume point exists, so the seek above
        // survives; resetState false keeps the player's timeline and manifest.
        if (mUri != null && !mPlayerHasSourceSet) {
            setLocalVideoURI(mPreRollUri, mUri, !haveResumePosition, false);
        }
    }

    public void initChromecast() {
        if (!isCastEnabled) return;
        // The boolean resource marks TV builds, where the cast player is never created.
        if (mContext.getResources().getBoolean(R.bool.webediads_player_is_TV)) { // No cast on TV
            return;
        }
        // The cast player is created only when none exists, and only if Play Services is available.
        // Otherwise it stays null and playback stays local.
        if (castPlayer == null) {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
                castPlayer = new CastPlayer(CastContext.getSharedInstance(mContext));
                castPlayer.setSessionAvailabilityListener(mSessionAvailabilityListener);
            }
        }
    }


    public boolean isCompleted() {
        return getPlaybackState() == Player.STATE_ENDED;
    }

    public boolean isIdle() {
        return getPlaybackState() == Player.STATE_IDLE;
    }

    public boolean isPaused() {
        Player wrappedPlayer = getWrappedPlayer();
        // BUFFERING counts as neither paused nor playing, so both isPaused and isPlaying can be
        // false at once.
        return wrappedPlayer != null && wrappedPlayer.getPlaybackState() == Player.STATE_READY && !wrappedPlayer.getPlayWhenReady();
    }

    public boolean isPlaybackLocal() {
        return !isPlaybackRemote();
    }

    public boolean isPlaybackRemote() {
        return (castPlayer != null && castPlayer.isCastSessionAvailable());
    }

    public boolean isPlaying() {
        Player wrappedPlayer = getWrappedPlayer();
        return wrappedPlayer != null && wrappedPlayer.getPlayWhenReady() && wrappedPlayer.getPlaybackState() == Player.STATE_READY;
    }

    public boolean isStopped() {
        // IDLE covers a player that was never prepared or was stopped, so this is true before any
        // URI is set.
        return getPlaybackState() == Player.STATE_ENDED || getPlaybackState() == Player.STATE_IDLE;
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.i(TAG, "Event: " + adEvent.getType());
        // Every ad event is forwarded untouched, and it is dropped if no listener is set yet.
        if (mExoPlayerState != null) mExoPlayerState.onPlayerEvent(adEvent);
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        BaseManager adsManager = adsManagerLoadedEvent.getAdsManager();
        if (adsManager != null) {
            // Without this registration onAdEvent would never be called, since only the loader,
            // not the manager, knew about this class.
            adsManager.addAdEventListener(this);
        }
    }

    /**
     * Clears mContext, so this instance must not be resumed afterwards; ad resources go first,
     * then the players.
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

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "onLoadingChanged() : loading : " + isLoading);
    }

    /**
     * releasePlayer also releases the cast player, so backgrounding ends the cast session handling
     * until onResume recreates it.
     */
    public void onPause() {
        Log.d(TAG, "onPause() called");
        releasePlayer();
    }

    public void onResume() {
        Log.d(TAG, "onResume() called");
        initializePlayer();
        initChromecast();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "onPlaybackParametersChanged() called with: playbackParameters = [" + playbackParameters + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d(TAG, "onPlayerError() called with: error = [" + error + "]");
        // Looks two causes deep for an AdError and then replays the content alone; setVideoURI
        // also stores a null preroll, so later re-inits skip the ad too.
        if (error != null && error.getCause() != null && error.getCause().getCause() instanceof AdError) {
            // Retry without prerollUri
            setVideoURI(null, mUri);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "onPlayerStateChanged() called with: playWhenReady = [" + playWhenReady + "], playbackState = [" + playbackState + "]");
        // Example: READY, then a seek through BUFFERING back to READY notifies only once, because
        // the flag stays true until ENDED or new tracks.
        if (playbackState == Player.STATE_READY && mExoPlayerState != null && !mReadyStateSend) {
            mExoPlayerState.onPlayerReadyToPlay();
            mReadyStateSend = true;
        } else if (playbackState == Player.STATE_ENDED && mExoPlayerState != null) {
            mExoPlayerState.onPlayerEnded();
            mReadyStateSend = false;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d(TAG, "onPositionDiscontinuity() called with reason " + reason);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d(TAG, "onRepeatModeChanged() called with: repeatMode = [" + repeatMode + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        Log.d(TAG, "onTimelineChanged() with reason " + reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // A track change, such as the move from the preroll ad to the content, re-arms the ready
        // callback for the next READY.
        mReadyStateSend = false;
    }

    /**
     * Field initializers run before the constructor body, so this listener exists when
     * initChromecast registers it.
     */
    SessionAvailabilityListener mSessionAvailabilityListener = new SessionAvailabilityListener() {
        @Override
        public void onCastSessionAvailable() {
            // Media is loaded on the cast device before the listener hears that the session
            // started.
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

    public void pause() {
        Log.d(TAG, "pause() called");
        Player wrappedPlayer = getWrappedPlayer();
        if (wrappedPlayer != null) wrappedPlayer.setPlayWhenReady(false);
    }

    public void play() {
        Log.d(TAG, "play() called");
        Player wrappedPlayer = getWrappedPlayer();
        if (wrappedPlayer != null) wrappedPlayer.setPlayWhenReady(true);
    }

    /**
     * Pauses local playback and, if content was set, continues it on the cast device from the
     * local position.
     */
    private void onChromeCastConnected() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (mUri != null) setDistantVideoUrl(mUri);
    }

    private void onChromeCastDisconnected() {
        if (player != null) {

            // Seeks the local player to the last polled cast position, if any, before resuming it
            // locally.
            if (lastChromecastPosition != null) {
                player.seekTo(lastChromecastPosition);
            }
            player.setPlayWhenReady(true);
        }
        // Records an end-of-cast event through the debug logger.
        LocalyticsDebug.logEvent("chromecast", "end");
    }

    private void releaseChromecast() {
        if (castPlayer != null) {
            // The listener is detached after release so no session callback reaches this wrapper
            // later.
            castPlayer.release();
            castPlayer.setSessionAvailabilityListener(null);
        }
        castPlayer = null;
    }

    private void releasePlayer() {
        if (player != null) {
            // Content position skips any ad time and is clamped at 0; the current position and
            // duration are also kept for getLastCurrentPosition and getLastDuration.
            resumeWindow = player.getCurrentWindowIndex();
            resumePosition = Math.max(0, player.getContentPosition());
            lastCurrentPosition = player.getCurrentPosition();
            lastDuration = player.getDuration();
            player.release();
            player = null;
            // Lets initializePlayer know the next player must be prepared again with mUri.
            mPlayerHasSourceSet = false;
        }
        if (mCache != null) {
            // The cache is released with the player and rebuilt in initializePlayer, because both
            // are created in the same player-is-null block.
            mCache.release();
            mCache = null;
        }
        Log.d(TAG, "releasePlayer() called, resumePosition = " + resumePosition);

        // The cast player is dropped here too and only comes back through initChromecast.
        releaseChromecast();
    }

    public void seekTo(long positionMillis) {
        Player wrappedPlayer = getWrappedPlayer();
        if (wrappedPlayer != null) wrappedPlayer.seekTo(positionMillis);
    }

    public void setCastEnabled(boolean _isCastEnabled) {
        isCastEnabled = _isCastEnabled;
    }

    public void setChromeCastState(ChromeCastState chromecastState) {
        mChromeCastState = chromecastState;
    }

    public void setExoPlayerState(ExoPlayerState exoplayerState) {
        mExoPlayerState = exoplayerState;
    }

    private void setDistantVideoUrl(Uri uri) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        ContentMedia contentMedia = mPlayerParams.getContentMedia();

        movieMetadata.putString(MediaMetadata.KEY_TITLE, contentMedia.getContentTitle());

        // The image is chosen in order: the HD cast URL, then the LD URL, then the content poster;
        // none is added if all are missing.
        if (mPlayerParams.hasChromecastImageHdUrl()) {
            movieMetadata.addImage(new WebImage(Uri.parse(mPlayerParams.getChromecastImageHdUrl())));
        } else if (mPlayerParams.hasChromecastImageLdUrl()) {
            movieMetadata.addImage(new WebImage(Uri.parse(mPlayerParams.getChromecastImageLdUrl())));
        } else if (contentMedia.getContentPoster() != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(contentMedia.getContentPoster())));
        }


        String contentType;
        // Only HLS gets the m3u8 MIME type, and every other content type is announced as MP4.
        switch (Util.inferContentType(uri)) {
            case C.TYPE_HLS:
                contentType = MimeTypes.APPLICATION_M3U8;
                break;
            default:
                contentType = MimeTypes.VIDEO_MP4;
                break;
        }

        MediaInfo mediaInfo = new MediaInfo.Builder(uri.toString())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType)
                .setMetadata(movieMetadata)
                .setStreamDuration(getDuration())
                .build();

        MediaQueueItem mediaItem = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).build();
        // Autoplay is enabled and the start point is the local player's position, so the cast
        // device picks up where the phone was.
        castPlayer.loadItem(mediaItem, player.getCurrentPosition());
    }

    public void setVideoURI(@Nullable Uri prerollUri, @NonNull Uri uri) {
        Log.d(TAG, "setVideoURI() called with: preRollUri = [" + prerollUri + "], videoUri = [" + uri + "]");

        mUri = uri;
        mPreRollUri = prerollUri;
        // The target is decided at call time; content set while casting is not prepared locally
        // until a later initializePlayer finds mPlayerHasSourceSet false.
        if (isPlaybackRemote()) {
            setDistantVideoUrl(uri);
        } else {
            // A new URI resets both position and state, unlike the re-prepare in initializePlayer.
            setLocalVideoURI(prerollUri, uri, true, true);
        }
    }

    /**
     * Content position in milliseconds, paired with resumeWindow; C.INDEX_UNSET in resumeWindow
     * means there is nothing to resume.
     */
    private long resumePosition;//resume position for player
    private int resumeWindow;


    private void setLocalVideoURI(@Nullable Uri prerollUri, @Nullable Uri uri, boolean resetPosition, boolean resetState) {
        Log.d(TAG, "setLocalVideoURI() called with: preRollUri = [" + (prerollUri != null ? "YES" : "NO") + "], videoUri = [" + uri + "], resetPosition = [" + resetPosition + "], resetState = [" + resetState + "]");
        // A null content URI prepares nothing and leaves mPlayerHasSourceSet unchanged.
        if (uri == null) return;
        if (prerollUri != null) {
            // The IMA loader is built once with the first preroll URI; later calls reuse it even
            // with a different preroll URI until onDestroy releases it.
            if (mImaAdsLoader == null) {
                mImaAdsLoader = new ImaAdsLoader(mContext, prerollUri);
            }
            // Rebound on every call because the local player is recreated after each pause.
            mImaAdsLoader.setPlayer(player);
            mImaAdsLoader.getAdsLoader().addAdsLoadedListener(this);
            // The content source is wrapped so IMA inserts the preroll, and the ad UI is drawn
            // into mPreRollView.
            AdsMediaSource mediaSource = new AdsMediaSource(getContentMediaSource(uri), mDataSourceFactory, mImaAdsLoader, new SimpleAdViewProvider(mPreRollView));
            player.prepare(mediaSource, resetPosition, resetState);
            mPreRollView.setVisibility(View.VISIBLE);
        } else {
            MediaSource mediaSource = getContentMediaSource(uri);
            player.prepare(mediaSource, resetPosition, resetState);
        }
        mPlayerHasSourceSet = true;
    }

    public void stop() {
        Player wrappedPlayer = getWrappedPlayer();
        if (wrappedPlayer != null) wrappedPlayer.setPlayWhenReady(false);
        // Playback is only paused, not reset, and the cast player is dropped until initChromecast
        // runs again.
        releaseChromecast();
    }

    // Replaces every code point outside printable ASCII with '?'
    private String toHumanReadableAscii(String s) {
        // Fast path: if every code point is printable, the original string is returned with no
        // copying.
        int i = 0;
        int length = s.length();
        while (i < length) {
            int c = s.codePointAt(i);
            // Printable means 32 to 126, so tab (9) and DEL (127) are replaced too.
            if (c > 31 && c < 127) {
                // Character.charCount steps over a surrogate pair as one code point, so an emoji
                // becomes a single '?'.
                i += Character.charCount(c);
            } else {
                // At the first bad code point the untouched prefix up to i is handed over, then
                // each remaining code point with '?' in place of any out-of-range one, so "Café"
                // comes back as "Caf?".
                f_2 buffer = new f_2();
                buffer.o0(s, 0, i);
                while (i < length) {
                    c = s.codePointAt(i);
                    buffer.p0((c <= 31 || c >= 127) ? '?' : c);
                    i += Character.charCount(c);
                }
                return buffer.y();
            }
        }
        return s;
    }

}
