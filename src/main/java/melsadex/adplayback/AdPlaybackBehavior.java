package melsadex.adplayback;

/**
 * Determines how video is played back
 */
public class AdPlaybackBehavior {
    private VideoAdContent adContent;

    /**
     * SHOULD_LAUNCH : the video will be launched at next configuration
     * NOT_LAUNCHED : the video won't be launched at next configuration
     */
    private int launchState;

    /**
     * SHOULD_PLAY : the video should be playing
     * SHOULD_STOP : the video should be paused
     */
    private int playState;

    /**
     * SHOULD_END : the endscreen should be shown
     * SHOULD_HIDE_ENDSCREEN : the endscreen should be hidden
     */
    private int endState;

    /**
     * SHOULD_SOUND_DISABLE : sound should be disabled
     * SHOULD_SOUND_MUTE : the video should be muted
     * SHOULD_SOUND_UNMUTE : the video should be unmuted
     */
    private int soundState;

    private boolean containerShown;

    /**
     * SHOULD_SHOW_START_CLICK : the start-click should be shown
     * SHOULD_HIDE_START_CLICK : the start-click should be hidden
     */
    private int startClickState;

    private boolean clickEnabled;
    private boolean inViewport;

    /**
     * Store requested mute status
     */
    private boolean muted;

    /**
     * reset() sets the starting state: not launched, stopped, sound disabled, endscreen hidden,
     * start-click hidden.
     */
    public AdPlaybackBehavior(VideoAdContent adContent) {
        this.adContent = adContent;
        reset();
    }

    /**
     * Process configure on the targeted AdContent if it exists
     */
    public void applyBehavior() {
        // Nothing is applied until launched and a player exists. States set before then are kept
        // for a later call.
        if (launchState == LaunchState.NOT_LAUNCHED || adContent == null || adContent.getPlayer() == null) return;

        // Show player if it is not shown
        if (!containerShown) {
            log("> requestShowContainer");
            adContent.showContainer();
            containerShown = true;
        }

        // change play state
        switch (playState) {
            case PlayState.SHOULD_PLAY:
                // Guarded by isPlaying, so repeated calls do not restart playback.
                if (!adContent.getPlayer().isPlaying()) {
                    adContent.play();
                }
                // Sound is applied only in SHOULD_PLAY. The stored muted value is passed along and
                // then cleared, so it is used once.
                switch (soundState) {
                    case SoundState.SHOULD_SOUND_DISABLE:
                        adContent.requestMute(muted);
                        break;
                    case SoundState.SHOULD_SOUND_UNMUTE:
                        adContent.requestUnmute(muted);
                        break;
                    case SoundState.SHOULD_SOUND_MUTE:
                        adContent.requestMute(muted);
                        break;
                }
                muted = false;
                break;
            case PlayState.SHOULD_STOP:
                if(adContent.getPlayer().isPlaying()) {
                    adContent.pause();
                }
                break;
        }

        // endState stays SHOULD_END until requestHideEndscreen or reset, so every later apply
        // repeats end or endscreen.
        if(endState == EndState.SHOULD_END ) {
            if (!adContent.getAdData().getBehaviorSettings().getEndMode().equals("endscreen")) {
                adContent.requestClose();
            } else {
                adContent.showEndScreen();
            }
        }

        // change start click state
        switch (startClickState) {
            case StartClickState.SHOULD_SHOW_START_CLICK:
                adContent.setPlayButtonVisible(true);
                break;
            case StartClickState.SHOULD_HIDE_START_CLICK:
                adContent.setPlayButtonVisible(false);
                break;
        }
        String logMsg = "";
        logMsg += launchState == LaunchState.SHOULD_LAUNCH ? "SHOULD_LAUNCH" : "NOT_LAUNCHED" ;
        logMsg += " " + (playState == PlayState.SHOULD_PLAY ? "SHOULD_PLAY" : "SHOULD_STOP" );
        logMsg += " " + (soundState == SoundState.SHOULD_SOUND_DISABLE ? "SHOULD_SOUND_DISABLE" :
                (soundState == SoundState.SHOULD_SOUND_MUTE ? "SHOULD_SOUND_MUTE" : "SHOULD_SOUND_UNMUTE"));
        logMsg += " " + (endState == EndState.SHOULD_END ? "SHOULD_END" : "SHOULD_HIDE_ENDSCREEN" );
        log(logMsg);
    }

    /**
     * Change launch state to SHOULD_LAUNCH if desired
     *
     * @param state
     * @param andExecute
     */
    public void changeLaunchBehavior(int state, boolean andExecute) {
        // The only transition is NOT_LAUNCHED to SHOULD_LAUNCH, undone only by reset. andExecute
        // computes states but does not apply them.
        if(state == LaunchState.SHOULD_LAUNCH && launchState == LaunchState.NOT_LAUNCHED) {
            log("> changeLaunchBehavior to SHOULD_LAUNCH");
            launchState = state;
            if (andExecute) {
                configureBehavior();
            }
        } else {
            log("> changeLaunchBehavior on an already launched state");
        }

    }

    public void onViewportChanged(boolean isVisible) {
        if(adContent == null || adContent.getAdData() == null) {
            return;
        }

        // Set before launching so the threshold branch in configureBehavior sees the new
        // visibility.
        inViewport = isVisible;

        if(adContent.getAdData().getBehaviorSettings() == null) {
            return;
        }

        // launch on the threshold once the element is visible
        if(adContent.getAdData().getBehaviorSettings().getLaunchMode().equals("threshold") && isVisible == true) {
            changeLaunchBehavior(LaunchState.SHOULD_LAUNCH, true);
        }

        // threshold play mode plays the video
        if(adContent.getAdData().getBehaviorSettings().getPlayMode().equals("threshold")) {
            // Set regardless of visibility. Viewport mode "threshold" below can still stop it.
            this.playState = PlayState.SHOULD_PLAY;
        }

        // change play state
        switch (adContent.getAdData().getBehaviorSettings().getViewportMode()) {
            case "threshold":
                // Stops when hidden, or when play mode is "click" and the click is not enabled.
                if(isVisible == false || (adContent.getAdData().getBehaviorSettings().getPlayMode().equals("click") && clickEnabled == false)) {
                    // if not clicked enabled then stop
                    playState = PlayState.SHOULD_STOP;
                } else {
                    // otherwise it starts the video (so it can be muted)
                    playState = PlayState.SHOULD_PLAY;

                }
                break;
        }

        // change sound state
        if (soundState != SoundState.SHOULD_SOUND_DISABLE && adContent.getAdData().getBehaviorSettings().getSoundMode().equals("threshold")) {
            if(isVisible) {
                log("Set sountState to SHOULD_SOUND_UNMUTE");
                soundState = SoundState.SHOULD_SOUND_UNMUTE;
            } else {
                log("Set sountState to SHOULD_SOUND_MUTE");
                soundState = SoundState.SHOULD_SOUND_MUTE;
            }
        }

        applyBehavior();
    }

    /**
     * Determine playback behavior
     * given the ad configuration and the viewport state
     */
    public void configureBehavior() {
        if (adContent == null) return;

        String logMsg = "> configureBehavior";
        // see if ad should be muted,unmuted or sound ignored on start
        switch (adContent.adData.getBehaviorSettings().getStartSound().mode) {
            case "mute":
                logMsg += " SHOULD_SOUND_DISABLE";
                soundState = SoundState.SHOULD_SOUND_DISABLE;
                break;
            case "unmute":
                logMsg += " SHOULD_SOUND_UNMUTE";
                soundState = SoundState.SHOULD_SOUND_UNMUTE;
                break;
            case "countdown":
                logMsg += " SHOULD_SOUND_DISABLE";
                soundState = SoundState.SHOULD_SOUND_DISABLE;
                break;
        }

        // check if auto launch is enabled else wait for an event (like viewport change)
        if(adContent.adData.getBehaviorSettings().getLaunchMode().equals("auto")) {
            logMsg += " SHOULD_LAUNCH";
            changeLaunchBehavior(LaunchState.SHOULD_LAUNCH, false);
        }

        // if auto play enabled -> play the video
        if(adContent.adData.getBehaviorSettings().getPlayMode().equals("auto")) {
            logMsg += " SHOULD_PLAY SHOULD_HIDE_START_CLICK";
            playState = PlayState.SHOULD_PLAY;
            startClickState = StartClickState.SHOULD_HIDE_START_CLICK;
        } else if (adContent.adData.getBehaviorSettings().getPlayMode().equals("click")) {
            logMsg += " SHOULD_STOP SHOULD_SHOW_START_CLICK";
            playState = PlayState.SHOULD_STOP;
            startClickState = StartClickState.SHOULD_SHOW_START_CLICK;
        } else if (adContent.adData.getBehaviorSettings().getPlayMode().equals("threshold") && inViewport) {
            logMsg += " SHOULD_PLAY SHOULD_HIDE_START_CLICK";
            playState = PlayState.SHOULD_PLAY;
            startClickState = StartClickState.SHOULD_HIDE_START_CLICK;
        } else {
            logMsg+=" SHOULD_STOP";
            playState = PlayState.SHOULD_STOP;
        }

        log(logMsg);
    }

    /**
     * Process a mute request on the targeted AdContent and store it if the AdContent is not
     * created yet
     *
     * @param mute the mute state
     */
    public void requestMute(boolean mute) {
        if(adContent == null) return;

        log("requestMute");
        // Disabling stops threshold sound mode from overriding the request. If the player is not
        // ready, muted waits for an apply in SHOULD_PLAY.
        soundState = SoundState.SHOULD_SOUND_DISABLE;
        muted = mute;
        if(adContent.getPlayer() != null) {
            adContent.requestMute(muted);
        } else {
            applyBehavior();
        }
    }

    /**
     * Process a play request on the targeted AdContent and store it if the AdContent is not
     * created yet
     */
    public void requestPlay() {
        log("requestPlay");
        playState = PlayState.SHOULD_PLAY;
        startClickState = StartClickState.SHOULD_HIDE_START_CLICK;
        applyBehavior();
    }

    /**
     * Process a unmute request on the targeted AdContent and store it if the AdContent is not
     * created yet
     *
     * @param mute the mute state
     */
    public void requestUnMute(boolean mute) {
        if(adContent == null) return;

        log("requestUnMute");
        // Unlike mute, this state still lets threshold sound mode change it on viewport changes.
        soundState = SoundState.SHOULD_SOUND_UNMUTE;
        muted = mute;
        if(adContent.getPlayer() != null) {
            adContent.requestUnmute(muted);
        } else {
            applyBehavior();
        }
    }

    /**
     * Process a end request on the targeted AdContent and store it if the AdContent is not
     * created yet
     */
    public void requestEnd() {
        log("requestEnd");
        endState = EndState.SHOULD_END;
        applyBehavior();
    }

    /**
     * Store click state
     *
     * @param clicked state
     */
    public void setClickEnabled(boolean clicked) {
        clickEnabled = clicked;
    }

    /**
     * Process a hide endscreen request on the targeted AdContent
     */
    public void requestHideEndscreen() {
        log("requestHideEndscreen");
        // Only stored. It takes effect on the next applyBehavior.
        endState = EndState.SHOULD_HIDE_ENDSCREEN;
    }

    /**
     * Reset player state to it initial state
     */
    public void reset() {
        launchState = LaunchState.NOT_LAUNCHED;
        playState = PlayState.SHOULD_STOP;
        soundState = SoundState.SHOULD_SOUND_DISABLE;
        endState = EndState.SHOULD_HIDE_ENDSCREEN;
        startClickState = StartClickState.SHOULD_HIDE_START_CLICK;
        containerShown = false;
        clickEnabled = false;
        inViewport = false;
        muted = false;
    }

    /**
     * Return true if start-click is enabled, otherwise return false
     *
     * @return boolean
     */
    public boolean isClickEnabled() {
        return clickEnabled;
    }

    /**
     * Return AdContent viewport state
     *
     * @return boolean
     */
    public boolean isInViewport() {
        return inViewport;
    }

    /**
     * Plain int constants whose values repeat across groups. Each field must hold values from its
     * own group only.
     */
    class PlayState {
        static final int SHOULD_PLAY = 0;
        static final int SHOULD_STOP = 1;
    }

    class EndState {
        static final int SHOULD_HIDE_ENDSCREEN = 0;
        static final int SHOULD_END = 1;
    }

    class SoundState {
        static final int SHOULD_SOUND_DISABLE = 0;
        static final int SHOULD_SOUND_UNMUTE = 1;
        static final int SHOULD_SOUND_MUTE = 2;
    }

    class LaunchState {
        static final int NOT_LAUNCHED = 0;
        static final int SHOULD_LAUNCH = 1;
    }

    class StartClickState {
        static final int SHOULD_SHOW_START_CLICK = 0;
        static final int SHOULD_HIDE_START_CLICK = 1;
    }

    private void log(String msg) {
    }
}
