// Stand-in for the ExoPlayer Cast extension (extension-cast, not served): with no cast session ever available, it plays nothing.
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {
    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
