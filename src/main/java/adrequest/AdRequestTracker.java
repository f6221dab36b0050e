/*
 * Sends each step of one placement load to the remote log as a named event carrying the placement
 * id and the placement's class name. trackLoad starts the clock, and every later step adds the
 * milliseconds elapsed since then, so trackLoad must come first for those times to mean anything.
 */
package adrequest;

import android.content.Context;
import android.os.SystemClock;

import logging.RemoteLogger;
import tv.melsadex.utils.MelsadexError;

/**
 * The tracking of one load of a placement: each step goes to the remote log with the time
 * elapsed since trackLoad.
 */
public class AdRequestTracker {

    private final String type;
    /**
     * Stays -1 until trackLoad is called, and elapsed then reports 0 instead of a time measured
     * from device boot.
     */
    private long loadTime = -1;

    public AdRequestTracker(TeadsAdEvents placement) {
        this.type = placement.getClass().getSimpleName();
    }

    private long elapsed() {
        // elapsedRealtime is a monotonic clock, so changes to the wall clock do not skew the time,
        // and a second trackLoad restarts it.
        return loadTime < 0 ? 0 : SystemClock.elapsedRealtime() - loadTime;
    }

    public void trackLoad(Context context, String placementId) {
        loadTime = SystemClock.elapsedRealtime();
        RemoteLogger.init(context).log("adRequestLoad", false, "pid", placementId, "type", type);
    }

    public void trackSlotAvailability(Context context, String placementId, boolean available) {
        RemoteLogger.init(context).log("adRequestSlot", false, "pid", placementId, "type", type,
                "available", available, "time", elapsed());
    }

    public void trackSlotReached(Context context, String placementId) {
        RemoteLogger.init(context).log("adRequestSlotReached", false, "pid", placementId, "type", type,
                "time", elapsed());
    }

    public void trackSuccess(Context context, String placementId) {
        RemoteLogger.init(context).log("adRequestSuccess", false, "pid", placementId, "type", type,
                "time", elapsed());
    }

    public void trackError(Context context, String placementId, MelsadexError error) {
        // This is the only step logged with true as the second argument, and it also adds the
        // error's name and its additional code.
        RemoteLogger.init(context).log("adRequestError", true, "pid", placementId, "type", type,
                "error", error.name(), "codeError", error.getAdditionalError(), "time", elapsed());
    }
}
