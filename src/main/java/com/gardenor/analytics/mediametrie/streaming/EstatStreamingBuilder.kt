package com.gardenor.analytics.mediametrie.streaming

import android.util.Log
import player.api.a_2
import player.api.c_2
import com.google.android.gms.dynamite.DynamiteModule
import com.gardenor.analytics.MediametrieAnalyticsUtil
import com.gardenor.analytics.TagConfig
import com.gardenor.analytics.logging.log

class EstatStreamingBuilder @JvmOverloads constructor(
    serial: String,
    mediaName: String? = "Unknown",
    mediaVolume: Int = 100,
    mediaUrl: String? = null,
    mediaLength: Int,
    streamingType: c_2.i_2 = c_2.i_2.REPLAY,
    positionCallback: c_2.e_2,
    config: c_2.g_2? = null,
    consentType: c_2.b_2? = null
) {
    private companion object {
        private const val TAG = "EstatStreamingBuilder"
        const val DEFAULT_VALUE = 0
    }

    private val streaming: c_2?

    val mediaName: String?
        get() = streaming?.y()

    /**
     * Null until the first notifyPlay/Pause/Stop, so that first call always goes through.
     * notifyEvent never updates it.
     */
    private var lastEventType: EventType? = null

    init {
        // Only a RuntimeException caused by DynamiteModule.LoadingException is swallowed.
        // streaming is then null and every method here does nothing. Other failures propagate.
        streaming = try {
            a_2.b(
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
    fun notifyEvent(streamingEvent: c_2.h_2, position: Int = DEFAULT_VALUE) {
        if (MediametrieAnalyticsUtil.isEstatAnalyticsEnabled()) {
            // Zero or negative, including the default 0, sends the event without a position.
            if (position <= 0) {
                streaming?.v(streamingEvent)
            } else {
                streaming?.q(streamingEvent, position)
            }
        }

        // Logs even when analytics is disabled and nothing was sent.
        if (TagConfig.DEBUG) {
            streaming?.let {
                log(it, streamingEvent, position)
            }
        }
    }

    /* Ensure we don't send two times the same event */
    @JvmOverloads
    fun notifyPause(position: Int = DEFAULT_VALUE) {
        // Repeats of the last event are dropped. Two pauses send one PAUSE, while pause, play,
        // pause sends three. The type is recorded even when analytics is disabled, so a later
        // duplicate is skipped too.
        lastEventType.let {
            if (it !== EventType.PAUSE) {
                notifyEvent(c_2.h_2.PAUSE, position)
                lastEventType = EventType.PAUSE
            }
        }
    }

    @JvmOverloads
    fun notifyPlay(position: Int = DEFAULT_VALUE) {
        lastEventType.let {
            if (it !== EventType.PLAY) {
                notifyEvent(c_2.h_2.PLAY, position)
                lastEventType = EventType.PLAY
            }
        }
    }

    @JvmOverloads
    fun notifyStop(position: Int = DEFAULT_VALUE) {
        lastEventType.let {
            if (it !== EventType.STOP) {
                notifyEvent(c_2.h_2.STOP, position)
                lastEventType = EventType.STOP
            }
        }
    }

    fun setMediaLength(mediaLength: Int) {
        streaming?.P(mediaLength)
    }

    fun setMediaVolume(mediaVolume: Int) {
        streaming?.c(mediaVolume)
    }

    fun setNetMeasurement(measurement: String) {
        streaming?.b(measurement)
    }

    /**
     * Provides additional information relating to the media stream.
     *
     * @param position index of the parameter (from 1 to 11)
     * @param variable value of the parameter
     */
    fun setVariable(position: Int, variable: String?): EstatStreamingBuilder {
        // Positions outside 1 to 11 are ignored. The builder is returned for chaining either way.
        streaming?.apply {
            when (position) {
                1 -> N(variable)
                2 -> O(variable)
                3 -> S(variable)
                4 -> D(variable)
                5 -> G(variable)
                6 -> I(variable)
                7 -> K(variable)
                8 -> w(variable)
                9 -> A(variable)
                10 -> H(variable)
                11 -> E(variable)
            }
        }
        return this;
    }

    fun snooze() {
        streaming?.o()
    }

    fun wakeup() {
        streaming?.F()
    }

    fun onActivityPause() {
        streaming?.V()
    }

    fun onActivityResume() {
        streaming?.Q()
    }

    private enum class EventType {
        PLAY, PAUSE, STOP
    }

}
