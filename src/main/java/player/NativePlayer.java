package player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * A player of one ad media, drawn in a container the ad view gives it.
 */
public interface NativePlayer {

    void init();

    void preLoad();

    void attach(Context context, ViewGroup container);

    void start();

    void pause();

    void restart();

    void rewind();

    void release();

    /** Whether playback failed. */
    boolean hasError();

    /** Shows the media in its expanded state (once the ad is over). */
    void expand();

    boolean isPlaying();

    boolean isAutoPlay();

    void setAutoStart(boolean autoStart);

    void mute();

    /** @param duration the fade, in milliseconds */
    void unmute(int duration);

    boolean isMuted();

    void setSoundVolume(float volume);

    /** In milliseconds; 0 while unknown. */
    long getDuration();

    /** Width over height of the media; 0 while unknown. */
    float getRatio();

    @Nullable
    Bitmap getCurrentFrame();

    boolean isTouchBlocked();

    void enableTouchConsumption();

    void disableTouchConsumption();

    void addListener(PlayerCallbacks listener);

    void removeListener(PlayerCallbacks listener);
}
