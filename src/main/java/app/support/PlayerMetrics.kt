/*
 * Keeps one shared streaming measurement tag for the current video and relays play, pause and stop
 * states to it. createStreaming builds the tag only when consent allows and stores it in playback.
 * setPositionCallback can later swap its position source. Position providers read the player's
 * position on each request, returning -1 when no player fragment was given. stop clears both the
 * stored tag and isPlaying.
 */
package app.support

import android.content.Context
import android.util.Log
import com.quabezo.models.api.videos.Video
import com.gardenor.core.player.PlayerFragment
import io.didomi.sdk.Didomi
import player.api.StreamingTag
import player.api.PlayerManager

object PlayerMetrics {
    /**
     * Set only by createStreaming and cleared by stop.
     */
    var playback: StreamingTag? = null
        private set
    /**
     * Turned on by play and off by stop; pause leaves it true.
     */
    var isPlaying = false
        private set

    private fun readPosition(playerFragment: PlayerFragment?): Int {
        return if (playerFragment == null) -1 else {
            val position = playerFragment.getPosition().toInt()
            Log.d("mediametrie", "position : $position")
            position
        }
    }

    /**
     * Gives the same result as readPosition but reads the position twice, once for the log and
     * once for the return value.
     */
    private fun readPositionLogged(playerFragment: PlayerFragment?): Int {
        return if (playerFragment == null) -1 else {
            Log.d("mediametrie", "position : " + playerFragment.getPosition().toInt())
            playerFragment.getPosition().toInt()
        }
    }

    fun setPositionCallback(playerFragment: PlayerFragment?) {
        val positionProvider = StreamingTag.PositionProvider {
            readPosition(playerFragment)
        }
        // If no tag exists yet, the new provider is dropped and only the log line runs.
        if (playback != null) playback!!.setPositionListener(positionProvider)

        Log.d("mediametrie", "changepositioncallback")
    }

    fun createStreaming(context: Context?, video: Video, playerFragment: PlayerFragment?): StreamingTag? {
        // The tag is created only when a context is given, Didomi is ready and at least one
        // purpose is enabled. Otherwise null is returned and playback keeps its previous value.
        if (!(context == null || !Didomi.getInstance().isReady
                || Didomi.getInstance().enabledPurposes.isEmpty())
        ) {
            val positionProvider = StreamingTag.PositionProvider {
                readPositionLogged(playerFragment)
            }
            // A null title becomes an empty string. The stream is reported as a replay with OPTIN
            // consent, which the guard above has already required.
            playback = PlayerManager.createPlayer(
                "YOUR_MEDIAMETRIE_SERIAL",
                video.title ?: "",
                100,
                video.getAppropriateVideoUrl(context),
                video.duration,
                StreamingTag.StreamType.REPLAY,
                positionProvider,
                null,
                StreamingTag.ConsentStatus.OPTIN
            )

            Log.d("mediametrie", "title : " + (video.title ?: ""))
            Log.d("mediametrie", "url : " + video.getAppropriateVideoUrl(context))
            Log.d("mediametrie", "duration : ${video.duration}")
            return playback
        }
        return null
    }

    /**
     * pause and play act on the tag passed in, which need not be the stored playback.
     */
    fun pause(playback: StreamingTag?) {
        playback?.setState(StreamingTag.PlaybackState.PAUSE)
        Log.d("mediametrie", "event : pause")
    }

    fun play(playback: StreamingTag?) {
        isPlaying = true
        playback?.setState(StreamingTag.PlaybackState.PLAY)
        Log.d("mediametrie", "event : play")
    }

    /**
     * Also clears the stored playback and isPlaying, even when a different tag was passed in.
     */
    fun stop(playback: StreamingTag?) {
        playback?.setState(StreamingTag.PlaybackState.STOP)
        Log.d("mediametrie", "event : stop")
        this.playback = null
        isPlaying = false
    }
}
