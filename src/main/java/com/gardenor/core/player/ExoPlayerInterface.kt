/*
 * Puts an ExoPlayer with IMA ad support behind PlayerInterface by wiring the StyledPlayerView's
 * player, an ImaAdsLoader and caller callbacks together. preparePlayer must run first: loadVideo,
 * playback calls and most content listeners reach the player through playerView.player and do
 * nothing while it is null. releasePlayer throws if preparePlayer never ran, and it leaves the
 * view without a player. Ad callbacks sit in fields and in adEventsMap until IMA reports events.
 * Content callbacks are attached to the player as Player.Listener objects. blockExoPlayEvent links
 * loadVideo, the IMA listeners and playPauseListener so that content play/pause callbacks stay
 * silent while an ad for a newly seen URL is pending.
 */
package com.gardenor.core.player

import android.net.Uri
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.gardenor.core.player.model.AdMetaData
import com.gardenor.core.player.model.AdSource
import com.gardenor.core.player.model.Error
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExoPlayerInterface(private val playerView: StyledPlayerView, private val localeCode: String?): PlayerInterface {
    /**
     * The listener fires only on a real change, so setting the same value twice reports once. It
     * is read when the change happens, so it can be registered later.
     */
    override var isFullscreen: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) fullScreenChangedListener?.invoke(newValue)
    }

    private lateinit var adsLoader: ImaAdsLoader

    private var adDataListener: ((AdMetaData) -> Unit)? = null
    /**
     * Holds one callback per IMA event type, and a later registration replaces the earlier one.
     * RESUMED events are sent to the STARTED entry.
     */
    private val adEventsMap = mutableMapOf<AdEvent.AdEventType, (() -> Unit)>()
    private var adErrorListener: ((Error) -> Unit)? = null
    private var fullScreenChangedListener: ((Boolean) -> Unit)? = null
    private var pauseListener: (() -> Unit)? = null
    private var playListener: (() -> Unit)? = null

    override fun addOnAdCompleteListener(listener: (() -> Unit)?) {
        // A null listener keeps the previous entry, whereas addOnAdErrorListener with null clears
        // its callback.
        if(listener != null) adEventsMap[AdEvent.AdEventType.COMPLETED] = listener
    }

    override fun addOnAdErrorListener(adErrorListener: ((Error) -> Unit)?) {
        this.adErrorListener = adErrorListener
    }

    override fun addOnAdMetaListener(adDataListener: ((AdMetaData) -> Unit)?) {
        this.adDataListener = adDataListener
    }

    override fun addOnAdPauseListener(listener: (() -> Unit)?) {
        if(listener != null) adEventsMap[AdEvent.AdEventType.PAUSED] = listener
    }

    override fun addOnAdPlayListener(listener: (() -> Unit)?) {
        if(listener != null) adEventsMap[AdEvent.AdEventType.STARTED] = listener
    }

    override fun addOnAdSkippedListener(listener: (() -> Unit)?) {
        if(listener != null) adEventsMap[AdEvent.AdEventType.SKIPPED] = listener
    }


    override fun addOnCompleteListener(listener: (() -> Unit)?) {
        // Each call attaches a new listener that is never removed. The listener goes to the player
        // present at call time, so it does not carry over to a player created by a later
        // preparePlayer.
        playerView.player?.addListener(object: Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                if(playbackState == Player.STATE_ENDED) {
                    listener?.invoke()
                }
            }
        })
    }

    override fun addOnFullscreenListener(fullScreenChangedListener: ((Boolean) -> Unit)?) {
        this.fullScreenChangedListener = fullScreenChangedListener
    }

    override fun addOnMuteListener(listener: ((Boolean) -> Unit)?) {
        playerView.player?.addListener(object: Player.Listener {
            override fun onVolumeChanged(volume: Float) {
                super.onVolumeChanged(volume)
                // A volume of exactly 0 reports muted, and any other volume reports unmuted.
                listener?.invoke(volume == 0F)
            }
        })
    }

    /**
     * Pause callbacks arrive only through playPauseListener, which is attached by
     * addOnPlayListener and not here.
     */
    override fun addOnPauseListener(pauseListener: (() -> Unit)?) {
        this.pauseListener = pauseListener
    }

    override fun addOnPlayErrorListener(listener: ((Error) -> Unit)?) {
        playerView.player?.addListener(object: Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                listener?.invoke(Error.fromExoPlayerException(error))
            }
        })
    }

    override fun addOnPlayListener(playListener: (() -> Unit)?) {
        this.playListener = playListener
        playerView.player?.addListener(playPauseListener)
    }

    override fun addOnReadyListener(listener: (() -> Unit)?) {
        playerView.player?.addListener(object: Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                super.onPlaybackStateChanged(playbackState)
                if(playbackState == Player.STATE_READY) {
                    listener?.invoke()
                }
            }
        })
    }

    /**
     * Set for the first load of a URL that has an ad tag. It is cleared by an ad error or
     * CONTENT_RESUME_REQUESTED and gates playPauseListener in the meantime.
     */
    private var blockExoPlayEvent = false
    private val adsIds = ArrayList<Any>()
    override fun loadVideo(url: String, adUrl: String?, source: AdSource?) {
        val mediaItemBuilder = MediaItem.Builder()
        if(adUrl != null) {
            mediaItemBuilder.setAdsConfiguration(
                MediaItem.AdsConfiguration.Builder(Uri.parse(adUrl))
                    .setAdsId(url)
                    .build()
            )
        }
        mediaItemBuilder.setUri(url)
        // Example: loadVideo("a", tag) sets true. Calling loadVideo("a", tag) again sets false
        // because "a" is already recorded. The URL is added on every call, so adsIds can hold
        // duplicates.
        blockExoPlayEvent = adUrl != null && !adsIds.contains(url)
        adsIds.add(url)
        // Only sets the item. preparePlayer has already called prepare on this player.
        playerView.player?.setMediaItem(mediaItemBuilder.build())
    }

    override fun destroy() = releasePlayer()

    override fun pause() {
        playerView.player?.pause()
    }

    override fun play() {
        playerView.player?.play()
    }

    fun preparePlayer() {
        val imaSdkFactory = ImaSdkFactory.getInstance()
        val imaSdkSettings = imaSdkFactory.createImaSdkSettings().apply {
            language = localeCode
        }

        // Create an AdsLoader.
        adsLoader = ImaAdsLoader.Builder(playerView.context)
            .setAdErrorListener {
                // Clearing the block lets content play/pause callbacks through once content runs
                // without the ad.
                adErrorListener?.invoke(Error.fromExoAdErrorEvent(it))
                blockExoPlayEvent = false
            }
            .setAdEventListener {
                when(it.type) {
                    AdEvent.AdEventType.LOADED -> adDataListener?.invoke(AdMetaData.fromExoAdEvent(it))
                    // IMA hands playback back to content here, so play/pause callbacks are
                    // reported again from this point.
                    AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> blockExoPlayEvent = false
                    else -> (if(it.type == AdEvent.AdEventType.RESUMED) adEventsMap[AdEvent.AdEventType.STARTED] else adEventsMap[it.type])?.invoke()
                }
            }
            .setImaSdkSettings(imaSdkSettings)
            .setVastLoadTimeoutMs(10000)
            .build()
        // The listener is added only if the inner IMA loader exists at this point.
        adsLoader.adsLoader?.addAdsLoadedListener { adsManagerLoadedEvent: AdsManagerLoadedEvent ->
            adsManagerLoadedEvent.adsManager.run {
                init(ImaSdkFactory.getInstance().createAdsRenderingSettings().apply {
                    // Allow more time to load the ad media.
                    loadVideoTimeout = 10_000
                    // Preloading together with the 10 s timeout lets ad media buffer ahead of the
                    // ad break.
                    enablePreloading = true
                })
            }
        }

        // Create ExoPlayer.
        val dataSourceFactory = DefaultDataSource.Factory(playerView.context)
        // Every media item gets the same adsLoader, and ads render into playerView.
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
            .setAdsLoaderProvider { adsLoader }
            .setAdViewProvider(playerView)

        val player = ExoPlayer.Builder(playerView.context)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
        playerView.player = player
        // The ads loader needs the player before any ad-tagged item plays.
        adsLoader.setPlayer(player)

        // Prepares with no media item yet. loadVideo supplies it later.
        player.prepare()
    }
    fun releasePlayer() {
        // Detaches the player before releasing the loader, then releases the player itself.
        adsLoader.setPlayer(null)
        adsLoader.release()
        playerView.player?.release()
        playerView.player = null
    }

    override fun seekTo(position: Double) {
        // Seconds become milliseconds, so 12.5 becomes 12500.
        playerView.player?.seekTo(position.times(1000).toLong())
    }

    override fun setControlsVisibility(visible: Boolean) {
        // Only the ad overlay follows the visible flag. The controller is hidden either way, and
        // the listener hides it again whenever it becomes visible.
        playerView.adViewGroup.visibility = if(visible) View.VISIBLE else View.GONE
        playerView.run {
            hideController()
            setControllerVisibilityListener(StyledPlayerView.ControllerVisibilityListener {
                hideController()
            })
        }
    }

    override fun stop() {
        playerView.player?.stop()
    }

    override fun addOnTimeListener(
        lifecycleOwner: LifecycleOwner,
        listener: ((position: Double, duration: Double) -> Unit)?
    ) {
        // The player is read once at launch, and if it is null the coroutine ends at once.
        // Otherwise the loop runs until the lifecycle scope is cancelled at a delay. It reports
        // every 500 ms, and only while playing: 2500 ms becomes 2.5.
        lifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.Main.immediate) {
                playerView.player?.apply {
                    while (true) {
                        if (this.isPlaying) {
                            val pos = this.currentPosition
                            listener?.invoke(pos.div(1000.0), duration.div(1000.0))
                        }
                        delay(500)
                    }
                }
            }
        }
    }

    override fun getDuration(): Double = (playerView.player?.duration ?: 0).div(1000).toDouble()

    /**
     * Truncates the same way: 999 ms gives 0.0.
     */
    override fun getPosition(): Double = (playerView.player?.currentPosition ?: 0).div(1000).toDouble()

    /**
     * With no player, reads give 0 and writes are dropped.
     */
    override var volume: Float
        get() = playerView.player?.volume ?: 0F
        set(value) {
            playerView.player?.volume = value
        }

    override var isAutoPlay: Boolean
        get() = playerView.player?.playWhenReady == true
        set(value) {
            playerView.player?.playWhenReady = value
        }

    override var isMute: Boolean
        get() = playerView.player?.volume == 0F
        set(value) {
            // Unmuting always sets full volume 1 and does not restore the earlier level.
            playerView.player?.volume = if(value) 0F else 1F
        }

    override val isPlaying: Boolean get() = playerView.player?.isPlaying == true

    /**
     * There is one shared instance, so pauseListener and playListener are always served by the
     * same listener.
     */
    private val playPauseListener = object: Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            super.onIsPlayingChanged(isPlaying)
            // While an ad is pending, both play and pause callbacks are dropped, not only play.
            if(blockExoPlayEvent) return
            if(isPlaying) playListener?.invoke() else pauseListener?.invoke()
        }
    }
}
