/*
 * Callbacks that VideoAdContent fires on playback, pause, buffering, mute, completion and reset
 * changes, set through setVideoEvents.
 */
package melsadex.adplayback;

public interface VideoEventListener
{
    void onPause();

    void onCompleteView();

    void onEndPlayback();

    void onBuffering();

    void onStartView();

    void onRequestPause();

    void onResumePlayback();

    void onMidpointView();

    void onUnmute();

    void onMute();

    void onReset();

    void onMuteChanged(boolean muted);
}
