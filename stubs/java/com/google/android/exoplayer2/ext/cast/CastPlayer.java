// Stand-in for the ExoPlayer Cast extension (extension-cast, not served): with no cast session ever available, it plays nothing.
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;

import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.gms.cast.framework.CastContext;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class CastPlayer extends SimpleBasePlayer {
    private final CastContext castContext;
    private final MediaItemConverter mediaItemConverter;
    private SessionAvailabilityListener sessionAvailabilityListener;

    public CastPlayer(CastContext castContext) {
        // The one-argument constructor passes a null converter here, where the Cast extension
        // supplies its default converter.
        this(castContext, null);
    }

    public CastPlayer(CastContext castContext, MediaItemConverter mediaItemConverter) {
        super(Looper.getMainLooper());
        this.castContext = castContext;
        this.mediaItemConverter = mediaItemConverter;
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    /** True while a cast session is connected: never, here. */
    public boolean isCastSessionAvailable() {
        return false;
    }

    @Override
    protected State getState() {
        // Always an empty default state in this stub, where the real player mirrors the remote
        // media status.
        return new State.Builder().build();
    }

    @Override
    protected ListenableFuture<?> handleRelease() {
        sessionAvailabilityListener = null;
        return Futures.immediateVoidFuture();
    }
}
