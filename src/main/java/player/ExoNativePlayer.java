/*
 * Wraps an ExoPlayer that plays one media asset into a TextureView and turns its events into
 * PlayerCallbacks calls. The player is built lazily by init, prepared by preLoad and started by
 * start, and each of these calls the earlier step when the player is missing. Settings made before
 * a player exists (auto start, mute, volume, view) are kept in fields and applied in init. While
 * playback runs, a main-thread runnable polls the position every 250 ms to report progress and
 * quartiles. release drops the player, and a later init builds a fresh one.
 */
package player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.concurrent.CopyOnWriteArrayList;

import adcontent.MediaAsset;

/**
 * Plays a video ad media with ExoPlayer in a TextureView, and reports its progress and quartiles
 * to the listeners.
 */
class ExoNativePlayer implements NativePlayer, Player.Listener {

    /**
     * Delay between two progress polls, so quartile events can lag the real position by up to this
     * much.
     */
    private static final long PROGRESS_INTERVAL_MS = 250;

    private final Context context;
    private final MediaAsset asset;
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback without
     * breaking the loops below; the constructor's callbacks are always first.
     */
    private final CopyOnWriteArrayList<PlayerCallbacks> listeners = new CopyOnWriteArrayList<>();
    /**
     * Every post goes to the main thread, so the progress and fade runnables never run at the same
     * time as each other.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private ExoPlayer player;
    @Nullable
    private TextureView textureView;
    private boolean autoStart;
    private boolean muted = true;
    private float soundVolume = 1f;
    private boolean touchBlocked;
    private boolean failed;
    private boolean loaded;
    private boolean begun;
    /**
     * Count of quartile events already sent, from 0 to 3; only rewind resets it.
     */
    private int quartile;
    /**
     * Width over height; stays 0 until the asset or the decoded video gives a size.
     */
    private float ratio;

    /**
     * Reports the position and quartiles, then reposts itself while the player is playing;
     * onIsPlayingChanged starts it, and a pause, the end or release removes it.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            long position = player.getCurrentPosition();
            for (PlayerCallbacks listener : listeners) {
                listener.onProgressUpdate(position);
            }
            reportQuartiles(position);
            if (player.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    ExoNativePlayer(Context context, MediaAsset asset, PlayerCallbacks callbacks) {
        this.context = context.getApplicationContext();
        this.asset = asset;
        listeners.add(callbacks);
        // Taken from the asset's declared size, e.g. 1280 by 720 gives about 1.78; a missing
        // dimension leaves 0 until onVideoSizeChanged.
        if (asset.width > 0 && asset.height > 0) {
            ratio = asset.width / (float) asset.height;
        }
    }

    private void reportQuartiles(long position) {
        long duration = getDuration();
        if (duration <= 0) {
            return;
        }
        // A loop rather than an if, so a seek past several marks sends each missed event in order.
        // With an 8000 ms duration the marks are 2000, 4000 and 6000; a position of 4100 from
        // quartile 0 sends onFirstQuartile, then onMidpoint, then stops.
        while (quartile < 3 && position >= duration * (quartile + 1) / 4) {
            quartile++;
            for (PlayerCallbacks listener : listeners) {
                if (quartile == 1) {
                    listener.onFirstQuartile();
                } else if (quartile == 2) {
                    listener.onMidpoint();
                } else {
                    listener.onThirdQuartile();
                }
            }
        }
    }

    @Override
    public void init() {
        // Repeat calls keep the existing player.
        if (player != null) {
            return;
        }
        player = new ExoPlayer.Builder(context).build();
        player.addListener(this);
        player.setMediaItem(MediaItem.fromUri(asset.getUri()));
        // Applies the state stored while no player existed.
        player.setVolume(muted ? 0f : soundVolume);
        player.setPlayWhenReady(autoStart);
        if (textureView != null) {
            player.setVideoTextureView(textureView);
        }
    }

    @Override
    public void preLoad() {
        init();
        // init must have built the player before prepare can run.
        player.prepare();
    }

    @Override
    public void attach(Context context, ViewGroup container) {
        // Removes the previous view from its parent, so reattaching leaves only one TextureView in
        // use.
        if (textureView != null && textureView.getParent() instanceof ViewGroup) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        textureView = new TextureView(context);
        container.addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (player != null) {
            // Without a player the view is only kept, and init hands it over later.
            player.setVideoTextureView(textureView);
        }
        for (PlayerCallbacks listener : listeners) {
            listener.onViewAttached();
        }
    }

    @Override
    public void start() {
        if (player == null) {
            preLoad();
        }
        player.play();
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void restart() {
        rewind();
        start();
    }

    @Override
    public void rewind() {
        // Reset so the quartile events fire again on the next pass.
        quartile = 0;
        if (player != null) {
            player.seekTo(0);
        }
    }

    @Override
    public void release() {
        // Polling stops before the player goes, because the runnable reads it.
        handler.removeCallbacks(progress);
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
            // Sent only when a player existed, so a second release sends nothing.
            for (PlayerCallbacks listener : listeners) {
                listener.onPlaybackEnded();
            }
        }
        // Lets a later prepare report onPlayerLoaded again.
        loaded = false;
    }

    @Override
    public boolean hasError() {
        return failed;
    }

    /** A native video has no expanded state of its own: it stays on its last frame. */
    @Override
    public void expand() {
        pause();
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public boolean isAutoPlay() {
        return autoStart;
    }

    @Override
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        if (player != null) {
            player.setPlayWhenReady(autoStart);
        }
    }

    @Override
    public void mute() {
        muted = true;
        if (player != null) {
            player.setVolume(0f);
        }
    }

    @Override
    public void unmute(int duration) {
        muted = false;
        // The cleared muted flag still counts: init gives a new player soundVolume.
        if (player == null) {
            return;
        }
        if (duration <= 0) {
            player.setVolume(soundVolume);
            return;
        }
        // Linear fade from 0 to soundVolume, stepped every 50 ms; with a 500 ms fade, after 250 ms
        // the volume is half of soundVolume. A mute or release during the fade stops it.
        final long start = System.currentTimeMillis();
        final int fade = duration;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player == null || muted) {
                    return;
                }
                float done = Math.min(1f, (System.currentTimeMillis() - start) / (float) fade);
                player.setVolume(soundVolume * done);
                if (done < 1f) {
                    handler.postDelayed(this, 50);
                }
            }
        });
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public void setSoundVolume(float volume) {
        // Clamped to 0..1, e.g. 1.5 becomes 1; while muted it is only stored for the next unmute.
        soundVolume = Math.max(0f, Math.min(1f, volume));
        if (player != null && !muted) {
            player.setVolume(soundVolume);
        }
    }

    @Override
    public long getDuration() {
        if (player == null) {
            return 0;
        }
        long duration = player.getDuration();
        // ExoPlayer gives a negative value while the duration is unknown, which maps to 0.
        return duration < 0 ? 0 : duration;
    }

    @Override
    public float getRatio() {
        return ratio;
    }

    @Nullable
    @Override
    public Bitmap getCurrentFrame() {
        // Null until the view's surface can be read.
        return textureView == null || !textureView.isAvailable() ? null : textureView.getBitmap();
    }

    @Override
    public boolean isTouchBlocked() {
        return touchBlocked;
    }

    @Override
    public void enableTouchConsumption() {
        touchBlocked = true;
    }

    @Override
    public void disableTouchConsumption() {
        touchBlocked = false;
    }

    @Override
    public void addListener(PlayerCallbacks listener) {
        // A listener added twice is still called once.
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(PlayerCallbacks listener) {
        listeners.remove(listener);
    }

    // ExoPlayer's events

    @Override
    public void onPlaybackStateChanged(int state) {
        // The loaded flag sends onPlayerLoaded once per load; buffering before it belongs to that
        // first load and is not reported as a stall.
        if (state == Player.STATE_READY && !loaded) {
            loaded = true;
            for (PlayerCallbacks listener : listeners) {
                listener.onPlayerLoaded();
            }
        } else if (state == Player.STATE_BUFFERING && loaded) {
            for (PlayerCallbacks listener : listeners) {
                listener.onStalled();
            }
        } else if (state == Player.STATE_ENDED) {
            // For each listener, prepareFrameCapture comes before onFinishPlaying so the last
            // frame can be grabbed first.
            handler.removeCallbacks(progress);
            for (PlayerCallbacks listener : listeners) {
                listener.prepareFrameCapture();
                listener.onFinishPlaying();
            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (!isPlaying) {
            handler.removeCallbacks(progress);
            return;
        }
        for (PlayerCallbacks listener : listeners) {
            // onBegin goes out only on the first start of this player object, since begun is never
            // reset.
            if (!begun) {
                listener.onBegin();
            }
            listener.onStartPlaying();
        }
        begun = true;
        // Removing first keeps a single progress loop when play resumes while a post is still
        // pending.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
        if (videoSize.width == 0 || videoSize.height == 0) {
            return;
        }
        // Display ratio that counts non-square pixels: 1440 by 1080 with a pixel ratio of 4/3
        // gives about 1.78.
        ratio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height;
        for (PlayerCallbacks listener : listeners) {
            listener.onSizeChanged(videoSize.width, videoSize.height, ratio);
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        // failed stays true; nothing here clears it.
        failed = true;
        for (PlayerCallbacks listener : listeners) {
            listener.onError(error);
        }
    }
}
