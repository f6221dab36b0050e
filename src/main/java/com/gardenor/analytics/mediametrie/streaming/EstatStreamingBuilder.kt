/*
 * Wraps a StreamingTag created at construction and relays playback events, media settings and
 * lifecycle calls to it. If the tag could not be built, streaming stays null and every method
 * becomes a no-op. notifyPlay, notifyPause and notifyStop skip repeats of the last event type and
 * then call notifyEvent. notifyEvent chooses between a state update without a position and one
 * with a position.
 */
package com.gardenor.analytics.mediametrie.streaming

import android.util.Log
import player.api.StreamingTag
import player.api.PlayerManager
import com.google.android.gms.dynamite.DynamiteModule
import com.gardenor.analytics.isEstatAnalyticsEnabled
import com.gardenor.analytics.TagConfig
import com.gardenor.analytics.logging.log

class EstatStreamingBuilder @JvmOverloads constructor(
    serial: String,
    mediaName: String? = "Unknown",
    mediaVolume: Int = 100,
    mediaUrl: String? = null,
    mediaLength: Int,
    streamingType: StreamingTag.StreamType? = StreamingTag.StreamType.REPLAY,
    positionCallback: StreamingTag.PositionProvider,
    config: StreamingTag.MediaInfo? = null,
    consentType: StreamingTag.ConsentStatus? = null
) {
    private companion object {
        private const val TAG = "EstatStreamingBuilder"
        const val DEFAULT_VALUE = 0
    }

    /**
     * Null only when creation failed with a DynamiteModule.LoadingException as cause, which is why
     * every use below is a safe call.
     */
    private val streaming: StreamingTag?

    val mediaName: String?
        get() = streaming?.mediaName

    /**
     * Last type sent through the notifyX helpers. It is null until the first one, so the first
     * event always goes out, and direct notifyEvent calls leave it unchanged.
     */
    private var lastEventType: EventType? = null

    init {
        streaming = try {
            PlayerManager.createPlayer(
                serial,
                mediaName,
                mediaVolume,
                mediaUrl,
                mediaLength,
                streamingType,
                positionCallback,
                config,
                consentType)
        } catch (e: RuntimeException) {
            // Only a failure to load the dynamic module is tolerated: it is logged and becomes a
            // null tag. Any other RuntimeException still aborts construction.
            if (e.cause is DynamiteModule.LoadingException) {
                Log.w(TAG, "Unable to initialize streaming", e)
                null
            } else {
                throw e
            }
        }
    }

    fun disable() {
        streaming?.disable()
    }

    @JvmOverloads
    fun notifyEvent(streamingEvent: StreamingTag.PlaybackState, position: Int = DEFAULT_VALUE) {
        if (isEstatAnalyticsEnabled) {
            // A position of zero or below, including the default, counts as no position.
            // notifyEvent(PAUSE) calls setState, while notifyEvent(PAUSE, 42) calls updateState
            // with 42.
            if (position <= 0) {
                streaming?.setState(streamingEvent)
            } else {
                streaming?.updateState(streamingEvent, position)
            }
        }

        // Debug logging runs whether or not analytics are enabled.
        if (TagConfig.DEBUG) {
            streaming?.let {
                it.log(streamingEvent, position)
            }
        }
    }

    /* Ensure we don't send two times the same event */
    @JvmOverloads
    fun notifyPause(position: Int = DEFAULT_VALUE) {
        // Only consecutive duplicates are dropped: PAUSE, PAUSE sends once, but PAUSE, PLAY, PAUSE
        // sends three times. The type is recorded even when analytics are disabled or the tag is
        // null.
        lastEventType.let {
            if (it !== EventType.PAUSE) {
                notifyEvent(StreamingTag.PlaybackState.PAUSE, position)
                lastEventType = EventType.PAUSE
            }
        }
    }

    @JvmOverloads
    fun notifyPlay(position: Int = DEFAULT_VALUE) {
        lastEventType.let {
            if (it !== EventType.PLAY) {
                notifyEvent(StreamingTag.PlaybackState.PLAY, position)
                lastEventType = EventType.PLAY
            }
        }
    }

    @JvmOverloads
    fun notifyStop(position: Int = DEFAULT_VALUE) {
        lastEventType.let {
            if (it !== EventType.STOP) {
                notifyEvent(StreamingTag.PlaybackState.STOP, position)
                lastEventType = EventType.STOP
            }
        }
    }

    fun setMediaLength(mediaLength: Int) {
        streaming?.setMediaLength(mediaLength)
    }

    fun setMediaVolume(mediaVolume: Int) {
        streaming?.setVolume(mediaVolume)
    }

    fun setNetMeasurement(measurement: String) {
        streaming?.setNetMeasurement(measurement)
    }

    /**
     * Provides additional information relating to the media stream.
     *
     * @param position index of the parameter (from 1 to 11)
     * @param variable value of the parameter
     */
    fun setVariable(position: Int, variable: String?): EstatStreamingBuilder {
        streaming?.apply {
            // Positions outside 1 to 11 match no branch and have no effect. The builder is
            // returned either way for chaining.
            when (position) {
                1 -> setVariable(1, variable)
                2 -> setVariable(2, variable)
                3 -> setVariable(3, variable)
                4 -> setVariable(4, variable)
                5 -> setVariable(5, variable)
                6 -> setVariable(6, variable)
                7 -> setVariable(7, variable)
                8 -> setVariable(8, variable)
                9 -> setVariable(9, variable)
                10 -> setVariable(10, variable)
                11 -> setVariable(11, variable)
            }
        }
        return this;
    }

    /**
     * Calls the tag's pause and resume, which are separate from the PLAY/PAUSE events and leave
     * lastEventType untouched.
     */
    fun snooze() {
        streaming?.pause()
    }

    fun wakeup() {
        streaming?.resume()
    }

    fun onActivityPause() {
        streaming?.onActivityPause()
    }

    fun onActivityResume() {
        streaming?.onActivityResume()
    }

    private enum class EventType {
        PLAY, PAUSE, STOP
    }

}
