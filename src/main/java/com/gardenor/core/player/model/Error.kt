package com.gardenor.core.player.model

import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackException

/**
 * The ProPlayer error object, build from dailymotion payload,
 * exo ad error event or an exo player exception.
 *
 * @param message - The error message.
 * @param exception - The error code of the ad error. (Present only for ad errors)
 */
data class Error(val message: String?, val exception: String? = null) {

    /**
     * A null input to any factory gives an Error with a null message. For ad errors, the error
     * code is kept as its decimal text.
     */
    internal companion object {

        /** Creates an error from a dailymotion message.
         *
         * @param error - The error message.
         */
        internal fun fromDailymotionPayload(error: String?) = Error(error)

        /** Creates an error from a exoplayer exception.
         *
         * @param error - The exception describing the error.
         */
        internal fun fromExoPlayerException(error: PlaybackException?) = Error(
                message = when (error) {
                    is ExoPlaybackException ->
                        when (error.type) {
                            // Each accessor is valid only for its matching type, which this when
                            // ensures. The cause's message is reported rather than the wrapper's.
                            ExoPlaybackException.TYPE_SOURCE -> error.sourceException.message
                            ExoPlaybackException.TYPE_RENDERER -> error.rendererException.message
                            ExoPlaybackException.TYPE_UNEXPECTED -> error.unexpectedException.message
                            else -> error.message
                        }
                    else -> error?.message
                }
        )

        /** Creates an error from a ima SDK error event.
         *
         * @param error - The exception describing the error.
         */
        internal fun fromExoAdErrorEvent(error: AdErrorEvent?) = Error(
                message = error?.error?.message,
                exception = error?.error?.errorCode?.toString()
        )
    }
}
