/*
 * Reports playback state changes for one media stream as numbered StreamingRequest objects handed
 * to AppContextHolder.enqueue. Callers report state through setState, updateState, pause, release
 * and disable; each goes through sendEvent or dispatchEvent, which checks the disabled and paused
 * flags, consent, the tracking config, connectivity and the allowed state transitions before
 * building a request. One Handler serves three message codes: 0 is a one-second loop that only
 * reschedules itself, 1 sends polling events at growing intervals, and 2 flushes a throttled
 * request one second after a sent one. Live media also runs a probe on a Timer every second. A
 * connectivity receiver resends PLAY once the network returns during playback.
 */
package streamtag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import app.analytics.request.StreamingRequest;
import core.AppContextHolder;
import logging.Logger;
import app.network.NetworkUtils;
import app.tracking.SessionCache;
import app.tracking.TrackingConfig;
import player.api.StreamingTag;

import java.util.Locale;
import java.util.Timer;

/**
 * Streaming tag that reports playback events and polls while playing.
 */
public class StreamingTagImpl extends StreamingTagBase implements StreamingTag {
    /**
     * Every message code (0, 1 and 2) is posted to and handled by this handler through
     * messageCallback, so timing and throttling state is only touched from its thread.
     */
    private Handler handler;
    /**
     * Starts true so that a first broadcast arriving while online does not count as a
     * reconnection.
     */
    private boolean connected = true;
    /**
     * Set from the constructor's payload argument and by setVolume, and returned by
     * getPlaybackPosition.
     */
    private int streamId;
    private String contentUrl;
    /**
     * Set from the constructor's time argument and by seekTo, and returned by getLength.
     */
    private int version;
    /**
     * Rank given to the next request; it starts at 1 and goes back to 1 after a completed state.
     */
    private int eventCounter = 1;
    private int currentPosition = 0;
    private int previousPosition = 0;
    private StreamingTag.StateProvider listener;
    private StreamingTag.MediaInfo settings;
    /**
     * Set by release and cleared by resume; while true, syncPolling will not start polling.
     */
    private boolean inBackground = false;
    /**
     * No code here sets this back to false, so only the first PAUSE of a time-shifted stream is
     * turned into STOP.
     */
    private boolean timeShiftStopSent;
    private Timer timer;
    /**
     * pendingRequest and sentRequest form the throttle pair: sentRequest is the request sent in
     * the open one-second window, and pendingRequest is the latest event that arrived during that
     * window.
     */
    private StreamingRequest pendingRequest;
    private StreamingRequest sentRequest;
    private StreamingTag.ViewMode sendingMode = StreamingTag.ViewMode.FULL;
    /**
     * Last non-polling state that was accepted; transition checks and polling use it, and null
     * means no event has been accepted yet.
     */
    private StreamingTag.PlaybackState lastStreamingEvent;
    private boolean polling;
    private ProbeTask probe;
    private StreamingTag.StreamType streamType;
    private StreamingTag.PositionProvider positionProvider;
    private StreamingTag.ConsentStatus consent;
    private StreamingTag.OffsetProvider offsetProvider;
    private boolean casting = false;
    private boolean disabled = false;
    private boolean paused = false;


    /**
     * Resends PLAY only on an offline-to-online change while the last state is PLAY. Resetting
     * lastStreamingEvent to null lets isEventAllowed accept that PLAY as a first event, whatever
     * the transition rules say.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isOnline(context) &&
                    !connected &&
                    lastStreamingEvent == StreamingTag.PlaybackState.PLAY) {
                Logger.info("connectivity : " + NetworkUtils.isOnline(context) + " isConnected : "
                        + connected + " mLastStreamingEvent : " + lastStreamingEvent);
                lastStreamingEvent = null;
                sendEvent(StreamingTag.PlaybackState.PLAY,
                        StreamingRequest.EventType.EVENT);
            }
            // Updated after the check, so a broadcast while offline sets connected to false and
            // arms the next online broadcast.
            connected = NetworkUtils.isOnline(context);
        }
    };
    private String mediaName;

    // Construction

    public StreamingTagImpl(String key, String aTag, int payload, String uri, int time, StreamingTag.StreamType streamtype, StreamingTag.PositionProvider positionTracker, StreamingTag.StateProvider listener, StreamingTag.MediaInfo mediaSettings, StreamingTag.ConsentStatus consent) {
        // Registers the connectivity receiver before the arguments are checked. An empty or null
        // tag only marks the tag invalid, and setState then sends nothing.
        super(key);
        Context context = AppContextHolder.get();
        if (context != null) {
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (aTag == null || aTag.isEmpty()) {
            Logger.verbose("ERROR : mediaName cannot be null or empty in StreamingTagImpl constructor");

            Logger.info("ERROR : mediaName cannot be null or empty in StreamingTagImpl constructor");
            valid = false;
        }
        this.mediaName = aTag;
        streamId = payload;
        contentUrl = uri;
        version = time;
        streamType = streamtype;
        setPositionListener(positionTracker);
        setListener(listener);
        // A missing MediaInfo is replaced by a default one, so later settings calls never see
        // null.
        settings = mediaSettings != null ? mediaSettings : new StreamingTag.MediaInfo();
        this.consent = consent;
        // Created before any event can be sent, because sendRequest, holdRequest and the polling
        // methods all post to it.
        handler = new Handler(messageCallback);
        if (settings.isLive()) {
            startProbe(streamType);
        }
    }

    // Private


    private void startPolling() {
        // The polling flag makes repeated calls harmless. The one-second check loop always starts,
        // but polling messages are scheduled only outside COMPACT mode; the first comes after 10 s
        // and carries a total of 10000.
        if (!polling) {
            polling = true;
            Logger.debug("StartPolling");
            scheduleCheck();
            if (getSendingMode() != StreamingTag.ViewMode.COMPACT) {
                schedulePolling(10000, 10000);
            }
        }
    }

    private void stopPolling() {
        if (polling) {
            Logger.debug("StopPolling");
            // Removes polling and check messages only; a queued code 2 stays, so a throttled
            // request can still be flushed.
            handler.removeMessages(1);
            handler.removeMessages(0);
            polling = false;
        }
    }

    /**
     * Schedules the next check message one second from now.
     */
    private void scheduleCheck() {
        Message m = Message.obtain(handler, 0);
        handler.sendMessageDelayed(m, 1000);
    }


    private final Handler.Callback messageCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            // Returning false once disabled drops the message without rescheduling it, so both
            // loops die out.
            if (disabled) {
                return false;
            }
            switch (msg.what) {
                // Interval trace starting from total 10000: the handler sends, waits 10 s (total
                // 20000), then 20 s (total 40000), then 20 s (total 60000), then 60 s with the
                // total capped at 60000, and 60 s from then on. Polling stops when there is no
                // last state or when sendEvent refuses.
                case 1: {
                    // send polling event and then schedule next polling
                    if (lastStreamingEvent != null && sendEvent(lastStreamingEvent, StreamingRequest.EventType.POLLING)) {
                        // The Message carries the total as a boxed Long because schedulePolling
                        // passes a long as the object.
                        long totalTime = (Long) msg.obj;
                        long frequency = 20000;
                        if (totalTime < 20000) {
                            frequency = 10000;
                        } else if (totalTime > 40000) {
                            frequency = 60000;
                        }
                        totalTime += frequency;
                        if (totalTime > 60000) {
                            totalTime = 60000;
                        }
                        schedulePolling(totalTime, frequency);
                    } else {
                        stopPolling();
                    }
                    break;
                }
                // The throttled request is sent only if its state differs from the state already
                // sent. Both slots are cleared either way, so the next non-stop event goes out at
                // once.
                case 2: {
                    if ((pendingRequest != null) && (pendingRequest.getPlayerState() != sentRequest.getPlayerState())) {
                        Logger.debug(String.format(Locale.getDefault(), "StreamingTagger( %d ) processing throttled Event( %s )", getId(), pendingRequest.getPlayerState().name()));
                        sendRequest(pendingRequest);
                    }
                    clearRequests();
                    break;
                }
                case 0: {
                    // This case does nothing but reschedule itself, so the loop runs until
                    // stopPolling removes code 0.
                    scheduleCheck();
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Schedules the next polling message.
     *
     * @param total     Accumulated polling time passed on to the next message.
     * @param frequency Delay before the next polling message.
     */
    private void schedulePolling(long total, long frequency) {
        Logger.debug(String.format(Locale.getDefault(), "SendPolling Total time %d in %d sec", total / 1000, frequency / 1000));
        Message m = Message.obtain(handler, 1, total);
        handler.sendMessageDelayed(m, frequency);
    }

    /**
     * Numbers the request and enqueues it for sending.
     *
     * @param request Request object to send.
     */
    private void sendRequest(StreamingRequest request) {
        // Every enqueued request takes the next rank, polling requests included; for example, PLAY
        // gets 1 and the first poll after it gets 2.
        request.setRank(nextEventId());
        AppContextHolder.enqueue(request);
    }

    protected void syncPolling(StreamingTag.PlaybackState playbackState) {
        // A null or STOP state stops polling. Any other state starts it, unless the app is in the
        // background; startPolling ignores calls while already polling.
        if ((playbackState == null) || (playbackState == StreamingTag.PlaybackState.STOP)) {
            stopPolling();
        }
        if ((playbackState != null) && (playbackState != StreamingTag.PlaybackState.STOP) && !inBackground) {
            startPolling();
        }
    }

    protected boolean sendEvent(StreamingTag.PlaybackState playbackState, StreamingRequest.EventType eventType) {
        // Reports position 0 when no position provider is set.
        int position = 0;
        if (positionProvider != null) {
            position = positionProvider.getPosition();
        }
        return dispatchEvent(playbackState, eventType, position);
    }

    /**
     * Reports a playback state at the given position; in automatic mode only STOP is accepted.
     *
     * @param playbackState Playback State of the tag.
     */
    @Override
    public void updateState(StreamingTag.PlaybackState playbackState, int position) {
        // Live media accepts only STOP here, while any state passes for non-live media; polling is
        // resynced only when the event was accepted.
        if (playbackState == StreamingTag.PlaybackState.STOP || !settings.isLive()) {
            if (dispatchEvent(playbackState, StreamingRequest.EventType.EVENT, position)) {
                syncPolling(lastStreamingEvent);
            }
        } else {
            Logger.info("Automatic mode: only STOP accepted");
        }
    }

    /**
     * @param playbackState Post Event
     * @param eventType     Type of event
     * @param position      Position to update
     */
    protected boolean dispatchEvent(StreamingTag.PlaybackState playbackState, StreamingRequest.EventType eventType, int position) {
        // without a network connection the request is built in COMPACT mode
        if (!disabled && !paused && consent != StreamingTag.ConsentStatus.OPTOUT) {
            // A disabled or paused tag, or an OPTOUT consent, makes this return false without
            // logging anything.
            Logger.debug(String.format(Locale.getDefault(), "StreamingTagger( %d ) notify Event( %s ) EventType( %s ) SendingMode( %s )", getId(), playbackState.name(), eventType.name(), getSendingMode()));
            // A missing config does not block; only a config whose canTrack is false does.
            TrackingConfig trackingConfig = SessionCache.getConfig(getId(), getSessionKey());
            if (trackingConfig != null && !trackingConfig.canTrack()) {
                Logger.debug("Cannot send request due to auth...");
                return false;
            }
            boolean hasConnection = NetworkUtils.isOnline(AppContextHolder.get());
            // With no network, COMPACT replaces the configured mode for this event only; the field
            // itself keeps its value.
            ViewMode sendingMode = hasConnection ? this.sendingMode : ViewMode.COMPACT;
            StreamingTag.PlaybackState effectiveState = applyTimeShiftLimit(playbackState, getStreamType());
            if (isEventAllowed(effectiveState, eventType, sendingMode)) {
                // The position is updated for every allowed event, including a PLAY that
                // canSendEvent then refuses to send.
                updatePosition(position);
                if (canSendEvent(effectiveState, eventType, sendingMode)) {
                    // this is important, so we take the local sendingMode for creating the request, not this.sendingMode!

                    StreamingRequest request = new StreamingRequest(this, effectiveState, eventType, hasConnection, sendingMode);
                    // Each setting is copied onto the request only when it is non-null and
                    // non-empty.
                    if (settings.getLicenseUrl() != null && !settings.getLicenseUrl().isEmpty())
                        request.setLabel((settings.getLicenseUrl()));
                    if (settings.getAdTag() != null && !settings.getAdTag().isEmpty())
                        request.setCategory(settings.getAdTag());
                    if (offsetProvider != null) {
                        request.setOffset(offsetProvider.getOffset());
                    }
                    // Polling requests skip throttling and never touch the held requests.
                    if (eventType == StreamingRequest.EventType.POLLING) {
                        sendRequest(request);
                    } else {
                        // A stop-like state is sent at once and clears the throttle pair, so any
                        // pending request is dropped rather than flushed afterwards.
                        if (effectiveState.isStopped()) {
                            sendRequest(request);
                            clearRequests();
                        } else {
                            // The first non-stop event is sent and held for one second. Events
                            // arriving in that window overwrite one another, and only the last is
                            // kept. For example, PLAY is sent, then PAUSE and PLAY arrive quickly:
                            // the pending PLAY equals the sent state, so case 2 drops it.
                            if (!hasSentRequest()) {
                                sendRequest(request);
                                holdRequest(request);
                            } else {
                                Logger.debug(String.format(Locale.getDefault(), "StreamingTagger( %d ) throttle Event( %s ) EventType( %s ) SendingMode( %s )", getId(), playbackState.name(), eventType.name(), getSendingMode()));
                                queueRequest(request);
                            }
                        }
                    }
                }
                // Polling never changes lastStreamingEvent. A completed state resets the counters
                // after its own request is enqueued, so that request keeps its rank and the next
                // one gets rank 1.
                if (eventType != StreamingRequest.EventType.POLLING) {
                    if (effectiveState.isCompleted()) {
                        resetCounters();
                    }
                    lastStreamingEvent = effectiveState;
                }
                // Tests the state as passed in, so a PAUSE turned into STOP by applyTimeShiftLimit
                // does not take this branch.
                if (playbackState == StreamingTag.PlaybackState.STOP) {
                    if (settings.isLive()) {
                        stopPolling();
                        if (probe != null) {
                            probe.sync(position);
                        }
                    }
                }
                // Returns true for any allowed event, even when no request was built, so callers
                // still resync polling.
                return true;
            }
        }
        return false;
    }

    private boolean hasSentRequest() {
        return sentRequest != null;
    }

    private void clearRequests() {
        pendingRequest = null;
        sentRequest = null;
        // Also cancels any flush that is waiting, so a later code 2 cannot send a request that is
        // already stale.
        handler.removeMessages(2);
    }

    private void resetCounters() {
        eventCounter = 1;
        currentPosition = 0;
        previousPosition = 0;
    }

    /**
     * Turns the first PAUSE of a time-shifted live stream into STOP.
     *
     * @param playbackState Playback state
     * @return Playback State for time shifting
     */
    private StreamingTag.PlaybackState applyTimeShiftLimit(StreamingTag.PlaybackState playbackState, StreamingTag.StreamType streamType) {
        // Only streams of type LIVE_TIME_SHIFTING are affected; other states and types pass
        // through unchanged.
        if ((streamType == StreamingTag.StreamType.LIVE_TIME_SHIFTING)) {
            if ((playbackState == StreamingTag.PlaybackState.PAUSE) && !timeShiftStopSent) {
                timeShiftStopSent = true;
                playbackState = StreamingTag.PlaybackState.STOP;
            }
        }
        return playbackState;
    }

    private void updatePosition(int position) {
        previousPosition = currentPosition;
        currentPosition = position;
    }

    private void holdRequest(StreamingRequest request) {
        // Each sent request restarts the one-second window, dropping any flush already scheduled
        // and any pending request.
        sentRequest = request;
        pendingRequest = null;
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 1000);

    }

    private void queueRequest(StreamingRequest request) {
        // Overwrites any earlier queued request, so only the latest event in the window survives.
        pendingRequest = request;
    }


    private boolean canSendEvent(StreamingTag.PlaybackState playbackState, StreamingRequest.EventType eventType, ViewMode sendingMode) {
        // In COMPACT mode, PLAY is recorded as the last state even though it is not sent. Later
        // transitions are then checked against PLAY, and the connectivity receiver can resend it
        // when the network returns.
        if (sendingMode == ViewMode.COMPACT) {
            /*
             * Play event isn't allowed in compact mode
             */
            if (playbackState == StreamingTag.PlaybackState.PLAY) {
                lastStreamingEvent = playbackState;
                Logger.debug(String.format(Locale.getDefault(), "Cannot send Event( %s ) EventType( %s ) in SendingMode( %s )", playbackState, eventType, sendingMode));
                return false;
            }
        }
        return true;
    }

    /**
     * Check to see if the event is allowed
     *
     * @param playbackState Event user wishes to post
     * @return True if event can be posted, false if otherwise
     */
    private boolean isEventAllowed(StreamingTag.PlaybackState playbackState, StreamingRequest.EventType eventType, ViewMode sendingMode) {
        boolean result = false;
        // Polling is refused in COMPACT mode and allowed otherwise. For other events, a null last
        // state admits only PLAY, and any other case is decided by the last state's
        // canTransitionTo.
        if (eventType == StreamingRequest.EventType.POLLING && sendingMode == ViewMode.COMPACT) {
            Logger.debug("Do not process POLLING requests in COMPACT mode");
            // in compact mode we do not process POLLING events
            return result;
        } else {
            if (eventType == StreamingRequest.EventType.POLLING) {
                result = true;
            } else {
                if (lastStreamingEvent == null && playbackState == StreamingTag.PlaybackState.PLAY) {
                    // we always allow first PLAY event.
                    result = true;
                } else if (lastStreamingEvent != null) {
                    result = lastStreamingEvent.canTransitionTo(playbackState);
                }
            }
            if (!result) {
                Logger.debug(String.format(Locale.getDefault(), "Cannot send Event( %s ) after Event( %s )", playbackState, lastStreamingEvent));
            }
            return result;
        }
    }


    /**
     * Each getter below returns a stored value as is. The settings-backed ones read the MediaInfo
     * field named in their body, not one matching the getter's name.
     */
    @Override
    public String getContentId() {
        return settings.getDescription();
    }

    @Override
    public PositionProvider getPositionTracker() {
        return positionProvider;
    }

    @Override
    public ConsentStatus getConsentStatus() {
        return this.consent;
    }

    @Override
    public String getAdTag() {
        // Returns the tag passed to the constructor as aTag.
        return this.mediaName;
    }

    @Override
    public String getAdTagUrl() {
        return settings.getCategory();
    }

    @Override
    public String getMediaName() {
        return settings.getContentType();
    }

    @Override
    public int getLength() {
        return this.version;
    }

    @Override
    public String getManifestUrl() {
        return settings.getUrl();
    }

    @Override
    public String getContentUrl() {
        return contentUrl;
    }


    @Override
    public String getLicenseKey() {
        return settings.getTitle();
    }

    @Override
    public String getCaption() {
        return settings.getThumbnail();
    }

    @Override
    public String getSessionId() {
        return settings.getSubtitle();
    }

    public String getTrackingId() {
        return settings.getDrmToken();
    }

    @Override
    public String getCustomData() {
        return settings.getId();
    }

    @Override
    public int getPlaybackPosition() {
        return this.streamId;
    }

    @Override
    public void seekTo(int position) {
        this.version = position;
    }

    @Override
    public void setVolume(int volume) {
        this.streamId = volume;
    }

    @Override
    public void setState(StreamingTag.PlaybackState playbackState) {
        // Uses the same live/STOP rule as updateState, but takes the position from the provider
        // and also requires the tag to be valid.
        if (playbackState == StreamingTag.PlaybackState.STOP || !settings.isLive()) {
            if (this.valid && sendEvent(playbackState, StreamingRequest.EventType.EVENT)) {
                syncPolling(lastStreamingEvent);
            }
        } else {
            Logger.info("Automatic mode: only STOP accepted");
        }
    }

    public void setListener(StreamingTag.StateProvider stateProvider) {
        this.listener = stateProvider;
    }

    public StreamingTag.StateProvider getListener() {
        return this.listener;
    }

    public void stopLive() {
        setState(StreamingTag.PlaybackState.STOP);
    }

    public ViewMode getSendingMode() {
        return sendingMode;
    }

    public StreamingTag.StreamType getStreamType() {
        return streamType;
    }

    @Override
    public void disable() {
        // STOP is sent before disabled is set; once disabled, dispatchEvent and the handler ignore
        // everything. Android throws IllegalArgumentException when the receiver is not registered,
        // which is why that exception is swallowed.
        if (probe != null) {
            probe.stop();
        }
        setState(StreamingTag.PlaybackState.STOP);
        this.disabled = true;
        setPositionListener(null);
        setListener(null);
        stopProbe();
        try {
            Context context = AppContextHolder.get();
            if (context != null) {
                context.unregisterReceiver(connectivityReceiver);
            }
        } catch (IllegalArgumentException ignored) {
        }

    }

    public boolean isCasting() {
        return casting;
    }

    public int nextEventId() {
        // Post-increment, so the first request gets rank 1 and the counter then holds 2.
        return eventCounter++;
    }

    public int getCurrentPosition() {
        // Stream types that are not replayable always report position 0.
        return streamType.isReplayable() ? currentPosition : 0;
    }

    public int getPreviousPosition() {
        return streamType.isReplayable() ? previousPosition : 0;
    }

    @Override
    public void pause() {
        // REPLAY media sends PAUSE and LIVE media sends STOP. paused is set only afterwards, so
        // those events still pass the paused check; from then on, dispatchEvent refuses events
        // until reset.
        if (disabled) {
            return;
        }
        if (probe != null) {
            probe.stop();
            probe = null;
        }
        if (streamType == StreamType.REPLAY) {
            sendEvent(StreamingTag.PlaybackState.PAUSE, StreamingRequest.EventType.EVENT);
        }
        if (streamType == StreamType.LIVE) {
            stopLive();
        }
        paused = true;
        stopProbe();
        stopPolling();
    }

    @Override
    public void resume() {
        // The probe restarts only for live media that is neither casting, disabled nor paused.
        // Polling resumes if the last state is neither null nor STOP, and the receiver is
        // registered again.
        inBackground = false;
        Logger.info("Register Receiver");
        if (settings != null) {
            if (!casting && settings.isLive() && !disabled && !paused) {
                startProbe(streamType);
            }
        }
        syncPolling(lastStreamingEvent);
        try {
            Context context = AppContextHolder.get();
            if (context != null) {
                context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void release() {
        // Marks the tag as backgrounded, so syncPolling will not restart polling until resume.
        // Closing events are sent only for live media, after the probe and polling are stopped.
        inBackground = true;
        if (!casting) {
            Logger.info("NOT CASTING, ON ACTIVITY PAUSE");
            stopProbe();
            stopPolling();
            if (settings.isLive()) {
                if (streamType == StreamType.REPLAY) {
                    sendEvent(StreamingTag.PlaybackState.PAUSE, StreamingRequest.EventType.EVENT);
                }
                if (streamType == StreamType.LIVE) {
                    stopLive();
                }
            }
            Logger.info("Unregister Receiver");
            try {
                Context context = AppContextHolder.get();
                if (context != null) {
                    context.unregisterReceiver(connectivityReceiver);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public void reset() {
        if (disabled) {
            return;
        }
        // Clears paused and starts polling whatever the last state is; the probe restarts only for
        // live media.
        if (settings.isLive()) {
            startProbe(streamType);
        }
        paused = false;
        startPolling();
    }

    // package

    void stopProbe() {
        // Cancels the timer and clears its queue; the probe object is kept, so callers null it
        // themselves when needed.
        if (timer != null) {
            Logger.verbose("Stop listener");
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    void startProbe(StreamingTag.StreamType streamType) {
        // REPLAY gets a position probe and LIVE a state probe; any other type returns before the
        // running timer is touched. Otherwise the old timer is cancelled first, and the new probe
        // runs at once and then every 1000 ms.
        if (StreamingTag.StreamType.REPLAY.equals(streamType)) {
            Logger.verbose("Init probe with position callback");
            probe = new PositionProbe(this);
        } else if (StreamingTag.StreamType.LIVE.equals(streamType)) {
            Logger.verbose("Init probe with state callback");
            probe = new StateProbe(this);
        } else {
            return;
        }
        stopProbe();
        timer = new Timer();
        timer.scheduleAtFixedRate(probe, 0, 1000L);
    }


    @Override
    public void setPositionListener(PositionProvider tracker) {
        this.positionProvider = tracker;
    }
}
