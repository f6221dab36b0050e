package melsadex.adplayback;

import android.content.Context;

import adcontent.VastAdContentData;
import logging.RemoteLogger;

/**
 * Forwards ad playback events; quartile events are only sent in order.
 */
class AdEventTracker {

    /**
     * These flags enforce the order start, first quartile, midpoint, third quartile, complete.
     * Each later event is dropped silently unless the one before it was sent.
     */
    private boolean startFired;
    private boolean firstQuartileFired;
    private boolean midpointFired;
    private boolean thirdQuartileFired;
    private VastAdContentData vastAdContentData;

    AdEventTracker(VastAdContentData adContentData) {
        vastAdContentData = adContentData;
        startFired = false;
        firstQuartileFired = false;
        midpointFired = false;
        thirdQuartileFired = false;
    }

    /**
     * Create and send READY event
     *
     * @param context Context
     */
    void notifyReady(Context context) {
        vastAdContentData.trackCreativeView(context);
    }

    /**
     * Create and send PROGRESS event
     *
     * @param context Context
     * @param percentage progress percentage
     */
    void notifyProgress(Context context, long percentage) {
        vastAdContentData.trackProgress(context, percentage);
    }

    /**
     * Create and send RESUME event
     *
     * @param context Context
     */
    void notifyResume(Context context) {
        vastAdContentData.trackResume(context);
    }

    /**
     * Create and send MUTE event
     *
     * @param context Context
     */
    void notifyMute(Context context) {
        vastAdContentData.trackMute(context);
    }

    /**
     * Create and send UNMUTE event
     *
     * @param context Context
     */
    void notifyUnmute(Context context) {
        vastAdContentData.trackUnmute(context);
    }

    /**
     * Create and send FULLSCREEN event
     *
     * @param context Context
     */
    void notifyFullscreen(Context context) {
        vastAdContentData.trackExpand(context);
    }

    /**
     * Create and send PAUSE event
     *
     * @param context Context
     */
    void notifyPause(Context context) {
        vastAdContentData.trackPause(context);
    }

    /**
     * Create and send RESUME AFTER PAUSE event
     *
     * @param context Context
     */
    void notifyResumeAfterPause(Context context) {
        vastAdContentData.trackResume(context);
    }

    /**
     * Create and send START event
     *
     * @param context Context
     */
    void notifyStart(Context context) {
        // Always sends, so repeated calls send START again.
        startFired = true;
        vastAdContentData.trackStart(context);
        RemoteLogger.init(context).log("start", false);
    }

    /**
     * Create and send FIRST QUARTILE event
     *
     * @param context Context
     */
    void notifyFirstQuartile(Context context) {
        // Dropped when START has not been sent.
        if (startFired) {
            firstQuartileFired = true;
            vastAdContentData.trackFirstQuartile(context);
        }
    }

    /**
     * Create and send MIDPOINT event
     *
     * @param context
     */
    void notifyMidpoint(Context context) {
        // Dropped unless the first quartile was sent.
        if (firstQuartileFired) {
            midpointFired = true;
            vastAdContentData.trackMidpoint(context);
            RemoteLogger.init(context).log("midpoint", false);
        }
    }

    /**
     * Create and send THIRD QUARTILE event
     *
     * @param context Context
     */
    void notifyThirdQuartile(Context context) {
        // Dropped unless the midpoint was sent.
        if (midpointFired) {
            thirdQuartileFired = true;
            vastAdContentData.trackThirdQuartile(context);
        }
    }

    /**
     * Create and send COMPLETE event
     *
     * @param context Context
     */
    void notifyComplete(Context context) {
        // Dropped unless the third quartile was sent. Completion sets no flag, so repeated calls
        // send it again.
        if (thirdQuartileFired) {
            vastAdContentData.trackComplete(context);
            RemoteLogger.init(context).log("complete", false);
        }
    }

    /**
     * Create and send SKIP event
     *
     * @param context Context
     */
    void notifySkip(Context context) {
        vastAdContentData.trackSkip(context);
    }

    /**
     * Create and send CLOSE event.
     *
     * @param context
     */
    void notifyClose(Context context) {
        vastAdContentData.trackClose(context);
    }

    /**
     * Create and send REPLAY event
     *
     * @param context Context
     */
    void notifyReplay(Context context) {
        vastAdContentData.trackRewind(context);
    }

    /**
     * Create and send RESET event
     *
     * @param context Context
     */
    void notifyReset(Context context) {
        // startFired stays set, so after a reset the quartiles can fire again without another
        // START.
        vastAdContentData.trackReset(context);
        firstQuartileFired = false;
        midpointFired = false;
        thirdQuartileFired = false;
    }
}
