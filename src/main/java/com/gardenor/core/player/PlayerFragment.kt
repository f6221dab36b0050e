/*
 * Hosts a video player in the container for the current display mode (embedded, dedicated,
 * picture-in-picture, player bar or hidden), moving its root view between containers when the mode
 * changes. A host calls initPlayer, which stores the config and adds the fragment to the starting
 * mode's container. onCreateView then gets a PlayerInterface from the subclass through
 * setupPlayer, wires every player, vm and playerBarVm event in onPlayerInitialized, and only then
 * marks the player ready so play may be called. Player callbacks feed vm state, the seek bar,
 * PlayerEventsListener and streaming analytics calls. Completion goes through playNext, which
 * plays queued post-roll videos first, then the next playlist item, and otherwise stops and shows
 * the restart cover.
 */
package com.gardenor.core.player

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.annotation.StringDef
import androidx.core.content.ContextCompat
import androidx.customview.widget.ViewDragHelper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.gardenor.analytics.estatTag
import com.gardenor.analytics.isEstatAnalyticsInitialized
import com.gardenor.analytics.mediametrie.EStatFeature
import com.gardenor.analytics.mediametrie.streaming.EstatStreamingBuilder
import com.gardenor.core.player.adapter.VideoListAdapter
import com.gardenor.core.player.adapter.VideoListAdapterListener
import com.gardenor.core.player.mediametrie.EstatEventType
import com.gardenor.core.player.model.AdParameters
import com.gardenor.core.player.model.PlayerConfig
import com.gardenor.core.player.model.QualitySource
import com.gardenor.core.player.model.Video
import com.gardenor.core.player.view.PlayerBarView
import com.gardenor.core.player.view.PlayerContainerView
import com.gardenor.core.player.vm.PlayerBarVM
import com.gardenor.core.player.vm.PlayerVM
import com.gardenor.core.player.vm.QualityViewModel
import com.gardenor.core.playerwrapper.R
import com.gardenor.core.playerwrapper.databinding.PlayerFragmentBinding
import com.gardenor.util.view.DragConstraintLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import player.api.StreamingTag

/**
 * Base player fragment handling logic related to different mode, mediametrie analytics...
 * Implementation being left to inherited class
 */
abstract class PlayerFragment : Fragment(), VideoListAdapterListener {
    /**
     * Modes are plain strings, so they pass through Mode-annotated parameters and compare with ==.
     */
    companion object {
        private const val TAG = "PlayerFragment"

        const val PIP = "pip"
        const val EMBED = "embed"
        const val DEDICATED = "dedicated"
        const val PLAYER_BAR = "player_bar"
        const val HIDDEN = "hidden"

        /**
         * The post-roll preview starts once the played position is within this many seconds of the
         * duration.
         */
        private const val POST_ROLL_PREVIEW_SECONDS = 10
        /**
         * Tag under which the quality dialog is shown in childFragmentManager.
         */
        private const val QUALITY_CHOICE = "qualityChoice"

        /**
         * Restricts Mode-annotated String parameters and returns to the five constants above.
         */
        @Retention(AnnotationRetention.RUNTIME)
        @StringDef(PIP, EMBED, DEDICATED, PLAYER_BAR, HIDDEN)
        annotation class Mode
    }

    /**
     * Created by setupPlayer in onCreateView; play checks isPlayerReady before touching it.
     */
    protected lateinit var playerInterface: PlayerInterface
        private set

    private lateinit var binding: PlayerFragmentBinding

    /**
     * Containers per mode, taken from PlayerConfig in initPlayer or replaced through
     * changeModePlayerContainer; a null entry makes supportsMode report that mode as unsupported.
     */
    private var playerEmbedView: PlayerContainerView? = null
    private var playerDedicatedView: PlayerContainerView? = null
    private var playerPipView: PlayerContainerView? = null

    private var playerBarView: PlayerBarView? = null

    // Chromecast
    private var castContext: CastContext? = null
    /**
     * Created in initChromeCast only when casting is allowed and a shared CastContext exists;
     * released and cleared in onDestroy.
     */
    internal var castPlayer: CastPlayer? = null

    /**
     * Not stored anywhere; getCurrentContentType derives it on demand from vm and currentVideo.
     */
    enum class ContentType {
        PRE_ROLL,
        VIDEO,
        POST_ROLL,
    }

    internal var playerEventsListener: PlayerEventsListener? = null

    /**
     * Set only when playlists are disabled, so the restart action can replay it.
     */
    private var lastVideoPlayed: Video? = null
    var currentVideo: Video? = null
        private set

    /**
     * Backing value for currentMode; stays HIDDEN until onPlayerInitialized applies the configured
     * starting mode.
     */
    private var currentModeValue: String = HIDDEN
    /**
     * Each assignment is forwarded to vm.switchMode, keeping vm's mode in step with the fragment.
     */
    var currentMode: String
        get() = currentModeValue
        set(value) {
            currentModeValue = value
            vm.switchMode(currentModeValue)
        }

    /**
     * Last non-HIDDEN mode, read when switching to HIDDEN to decide whether the player bar or a
     * container must be hidden.
     */
    private var lastMode: String = HIDDEN

    protected var playerConfig: PlayerConfig = PlayerConfig.defaultConfig()

    /**
     * Set at the end of onCreateView, after all listeners are registered; play throws while it is
     * false.
     */
    private var isPlayerReady = false

    /**
     * Tells playNext to play a post-roll before any playlist item; recomputed in play and
     * fetchDelayedPostRoll, cleared once the post-roll list is used up.
     */
    internal var canPlayPostRoll = true
    internal val postRollVideos = mutableListOf<Video>()
    /**
     * Index of the next post-roll to play or preview in postRollVideos.
     */
    private var postRollIndex = 0

    private val vm: PlayerVM by viewModels()
    private val playerBarVm: PlayerBarVM by viewModels()
    private val qualityViewModel: QualityViewModel by viewModels()

    private lateinit var videoListAdapter: VideoListAdapter

    private var estatStreaming: EstatStreamingBuilder? = null
    private var isAttached = false

    /**
     * Latest drag state of the PIP container; while it is not idle the time listener stops writing
     * vm.position.
     */
    private var pipState = ViewDragHelper.STATE_IDLE

    /**
     * Position to restore after a quality change; 0.0 means no seek is pending.
     */
    private var seekRequested: Double = 0.0

    /**
     * Passed to loadCoverImage as the fallback drawable for the cover overlay.
     */
    private val coverFallback = ColorDrawable(Color.BLACK)

    /**
     * Touching the class literal throws when the analytics library is absent from the classpath,
     * hence the Throwable catch; the result is computed once, on first use.
     */
    private val hasMediametrieClasses: Boolean by lazy {
        try {
            EstatStreamingBuilder::class.java
            true
        } catch (e: Throwable) {
            // Warns only when the config asks for the analytics, so apps that never enable it log
            // nothing.
            if(playerConfig.isMediametrieEnabled && playerConfig.mediametrieEstatConfig != null) {
                Log.w(TAG, "Médiamétrie analytics package seems not to have been included", e)
            }
            false
        }
    }

    /**
     * On CONNECTED it captures the current video's URL for the selected quality and, once a
     * session becomes available, loads and prepares it on castPlayer; with no non-empty URL no
     * session listener is set.
     */
    private val castStateListener = CastStateListener {
        if (it == CastState.CONNECTED) {
            val uri = currentVideo?.getSource(vm.selectedQuality)?.urlSource
            if(uri.isNullOrEmpty()) return@CastStateListener

            castPlayer?.setSessionAvailabilityListener(object : SessionAvailabilityListener {
                override fun onCastSessionAvailable() {
                    castPlayer?.setMediaItem(MediaItem.fromUri(uri))
                    castPlayer?.prepare()
                }

                override fun onCastSessionUnavailable() {}
            })

        }
    }

    /**
     * Binds the current playerBarView to playerBarVm and applies the configured bar colour; called
     * from onAttach and again from changePlayerBar when the bar is swapped after attachment.
     */
    private fun configurePlayerBar() {
        // Player bar VM setup
        playerBarView?.setViewModel(playerBarVm, this)

        // Player config for player bar
        playerConfig.playerBarColor?.let {
            playerBarVm.progressBarColor.value = it
        }
    }

    /**
     * A position of 0 sends no pause notification.
     */
    private fun estatStreamingEventPause(position: Int) {
        if (!isMediametrieFullySetup()) return

        if (position != 0) estatStreaming?.notifyPause(position)
    }

    /**
     * Returns before the setup check when the config has no analytics section.
     */
    private fun estatStreamingEventPlay(position: Int) {
        val mediametrieConfig = playerConfig.mediametrieEstatConfig ?: return

        if (!isMediametrieFullySetup()) return

        // A new streaming tag is built only at position 0 and only when its media name differs
        // from the current title, so replaying the same title reuses the existing tag. Example:
        // moving from title A to title B at position 0 disables A's tag and creates one named B.
        if (position == 0 && estatStreaming?.mediaName != currentVideo?.title) {
            // Disable previously playing video
            estatStreaming?.disable()

            // The tag gets a provider that reads the player's live position each time it is asked;
            // consent is read from the config here, so updateEstatConsent affects only tags built
            // afterwards.
            estatStreaming = estatTag().streaming(
                mediametrieConfig.estatAppSerial.serial,
                currentVideo?.title,
                0,
                currentVideo?.getSource(vm.selectedQuality)?.urlSource,
                if (getCurrentContentType() == ContentType.POST_ROLL) {
                    // For a post-roll the duration comes from the player; other content uses the
                    // video's own duration, or 0 when it is null.
                    playerInterface.getDuration().toInt()
                } else {
                    currentVideo?.duration?.toInt() ?: 0
                },
                null,
                StreamingTag.PositionProvider { playerInterface.getPosition().toInt() },
                null,
                playerConfig.mediametrieEstatConfig?.consent
            )
        }

        estatStreaming?.notifyPlay(position)
    }

    private fun estatStreamingEventStop(position: Int) {
        if (!isMediametrieFullySetup()) return

        estatStreaming?.notifyStop(position)
    }

    /**
     * Skipped when post-rolls are disabled or when the current video is itself a post-roll, so
     * post-rolls do not chain. fetchPostRollSources runs on the IO dispatcher inside
     * lifecycleScope and is cancelled with the fragment's lifecycle.
     */
    private fun fetchPostRoll() {
        if (!canPlayPostRoll || currentVideo?.isPostRoll == true) return
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                fetchPostRollSources()
            }
        }
    }

    /**
     * PLAYER_BAR resolves to the bar's inner player view; HIDDEN and unknown values give null. The
     * default uses currentMode, which switchToMode relies on before it updates the mode.
     */
    private fun getModePlayerContainer(@Mode mode: String = currentMode): PlayerContainerView? {
        return when (mode) {
            PIP -> playerPipView
            EMBED -> playerEmbedView
            DEDICATED -> playerDedicatedView
            PLAYER_BAR -> playerBarView?.playerView()
            else -> null
        }
    }

    /**
     * Different behavior depending on the mode. Mini-players display remaining duration,
     * large ones display elapsed time
     * @param [position] current player position
     * @param [duration] video duration
     */
    private fun getTimePosition(position: Double, duration: Double): Long {
        // Example: position 30.4 and duration 120.0 give 30 in DEDICATED and 89 elsewhere, because
        // the difference 89.6 is truncated.
        return if (currentMode == DEDICATED) position.toLong()
            else (duration - position).toLong()
    }

    /**
     * When casting is not allowed, the route button is hidden and no Cast objects are created.
     */
    private fun initChromeCast() {
        if (!getCanUseChromecast()) {
            binding.playerControls.mediaRouteButton.visibility = View.GONE
            return
        }

        CastButtonFactory.setUpMediaRouteButton(requireContext().applicationContext, binding.playerControls.mediaRouteButton)
        // If getSharedInstance yields null, castContext stays null and neither castPlayer nor the
        // state listener is set up.
        castContext = CastContext.getSharedInstance()?.also {
            castPlayer = CastPlayer(it)
            it.addCastStateListener(castStateListener)
        }
    }

    /**
     * True only when the config enables the analytics with a non-null config and the library
     * classes exist; if the library was never initialised, check throws IllegalStateException
     * instead of returning false.
     */
    private fun isMediametrieFullySetup(): Boolean {
        if (!playerConfig.isMediametrieEnabled || playerConfig.mediametrieEstatConfig == null) return false

        if (!hasMediametrieClasses) {
            Log.w(TAG, "Mediametrie analytics module seems not to be present. Did you forget to import it ?")
            return false
        }
        check(isEstatAnalyticsInitialized, {
            "Mediametrie has not been initialized properly. You need to " +
                    "either configure it properly in resources, or directly call initEstatAnalytics"
        })

        return true
    }

    /**
     * Trigger Médiamétrie analytics events
     * @param [eventType] event type
     * @param [position] video position taken into consideration at time of event
     */
    private fun notifyEstatStreamingEvent(eventType: EstatEventType, position: Int = 0) {
        // Events are dropped whenever getCurrentContentType is PRE_ROLL, that is while vm reports
        // an ad playing.
        if (isMediametrieFullySetup() && getCurrentContentType() !in listOf(ContentType.PRE_ROLL)) {
            when (eventType) {
                EstatEventType.PLAY -> estatStreamingEventPlay(position)
                EstatEventType.PAUSE -> estatStreamingEventPause(position)
                EstatEventType.STOP -> estatStreamingEventStop(position)
                else -> {}
            }
        }
    }
    /**
     * Outside DEDICATED, a tap plays when the embedded play button is shown and otherwise asks to
     * open DEDICATED through the interceptor. Inside DEDICATED it toggles the controls and, when
     * they become visible, restarts their hide timer.
     */
    private fun onPlayerClick() {
        if(currentMode != DEDICATED) {
            if(vm.embeddedPlayButton.value == true) {
               playerInterface.play()
            } else {
                switchModeInterceptor(DEDICATED)
            }

        } else {
            // Show controls in dedicated mode on click
            vm.dedicatedControlsVisibility.value = vm.dedicatedControlsVisibility.value?.not()
            if(vm.dedicatedControlsVisibility.value == true) {
                vm.dedicatedControlsJob?.cancel()
                vm.hideControlsAfterDelay()
            }
        }
    }

    /**
     * Must run after playerInterface and binding exist. It registers all observers and player
     * listeners, most tied to viewLifecycleOwner, and ends by applying the configured starting
     * mode.
     */
    private fun onPlayerInitialized() {
        // Applies mute changes to the player and, in DEDICATED, shows the controls and restarts
        // their hide timer.
        vm.mutedEvent.observe(viewLifecycleOwner) {
            playerInterface.isMute = it == true
            if(currentMode == DEDICATED) {
                vm.dedicatedControlsVisibility.value = true
                vm.dedicatedControlsJob?.cancel()
                vm.hideControlsAfterDelay()
            }
        }

        // Closing PIP notifies the host, moves to the fallback mode and pauses playback.
        vm.closePipEvent.observe(viewLifecycleOwner) {
            playerEventsListener?.onPipCloseClick()
            onAuxiliaryModeClosed(PIP)
            playerInterface.pause()
        }

        vm.closeDedicatedEvent.observe(viewLifecycleOwner) {
            // Fullscreen is left before DEDICATED is closed.
            if(playerInterface.isFullscreen) setFullScreen(false)
            onAuxiliaryModeClosed(DEDICATED)
            playerInterface.pause()
        }

        vm.fullscreenEvent.observe(viewLifecycleOwner) {
            // Fullscreen is requested only when vm reports false; a null isFullscreen also leads
            // to leaving fullscreen.
            setFullScreen(vm.isFullscreen.value == false)
        }

        vm.isPlaying.observe(viewLifecycleOwner) {
            when {
                // A play request while the restart cover is shown replays from the start: the
                // playlist's first video, or lastVideoPlayed when playlists are disabled. The
                // cover is then hidden.
                it == true && vm.showRestart.value == true -> {
                    // Play first video
                    val video = if (playerConfig.canHavePlaylist) videoListAdapter.getFirstVideo() else lastVideoPlayed
                    if (video != null) {
                        play(video)
                    }
                    vm.showRestart.value = false
                    return@observe
                }

                // Play and pause listeners write vm.isPlaying back from the player, and this
                // equality check keeps those writes from re-triggering play or pause.
                it == playerInterface.isPlaying -> {
                    // View model is in sync with player -> do nothing to avoid infinite loop
                    return@observe
                }

                it == true -> playerInterface.play()

                else -> playerInterface.pause()
            }
        }

        vm.pipEvent.observe(viewLifecycleOwner) {
            // Fullscreen is left before moving to PIP.
            if(vm.isFullscreen.value == true) setFullScreen(false)
            switchModeInterceptor(PIP)
        }

        vm.playerClickEvent.observe(viewLifecycleOwner) {
            onPlayerClick()
        }

        vm.qualityEvent.observe(viewLifecycleOwner) { event ->
            val (sourceList, selectedQuality) = event ?: return@observe
            // Sources are ordered from highest quality down. Example: qualities 480, 1080, 720
            // become 1080, 720, 480, and a selected 720 gives index 1. A selection not in the list
            // gives -1, which is raised to 0.
            val sources = sourceList.sortedByDescending { it.quality }.toTypedArray()
            val sourcesFormat = sources.map { it.quality }
            val selectionIndex = sourcesFormat.indexOf(selectedQuality).coerceAtLeast(0)

            // The host can take over by returning true; otherwise the built-in dialog is shown and
            // reports back through qualityViewModel.
            if (playerEventsListener?.onQualityButtonClick(sourceList, selectionIndex) != true) {
                QualityDialogFragment.newInstance(sources, selectionIndex, qualityViewModel).show(childFragmentManager, QUALITY_CHOICE)
            }

            // Keeps the controls on screen for 5000 ms after the quality action.
            vm.dedicatedControlsJob?.cancel()
            vm.dedicatedControlsVisibility.value = true
            vm.hideControlsAfterDelay(5000L)
        }

        vm.postRollClose.observe(viewLifecycleOwner) {
            playerEventsListener?.onPostRollClose(postRollIndex)
        }

        vm.postRollClick.observe(viewLifecycleOwner) {
            playerEventsListener?.onPostRollClick(postRollIndex)
        }

        vm.showRestart.observe(viewLifecycleOwner) {
            // The cover overlay is visible only while the restart state is on.
            binding.coverOverlay.visibility = if (it == true) View.VISIBLE else View.INVISIBLE
        }

        playerBarVm.closeBarEvent.observe(viewLifecycleOwner) {
            playerEventsListener?.onPlayerBarClose()
            onAuxiliaryModeClosed(PLAYER_BAR)
            playerInterface.pause()
        }

        playerBarVm.playerBarClickEvent.observe(viewLifecycleOwner) {
            // A bar tap during a pre-roll is ignored only when the embedded play button is
            // explicitly false.
            if ((getCurrentContentType() != ContentType.PRE_ROLL) || (vm.embeddedPlayButton.value != false)) {
                onPlayerClick()
            }
        }

        // Listen to quality selection dialog choice
        qualityViewModel.choiceSelectedEvent.observe(this) {
            // Observed with the fragment itself as owner; the pair's second item is the chosen
            // QualitySource.
            it?.let { p -> changeVideoQuality(p.second) }
        }

        // Called on each time update with the current position and duration.
        playerInterface.addOnTimeListener(viewLifecycleOwner) { pos, dur ->
            // Ignore DragConstraint drag callbacks
            if(pipState == ViewDragHelper.STATE_IDLE) {
                vm.position.value = getTimePosition(pos, dur)
            }
            vm.duration.value = dur.toLong()
            // The bar always receives the position, even while PIP is being dragged.
            playerBarVm.position.value = getTimePosition(pos, dur)

            // Seekbar progress
            with(binding.playerControls.controlsSeekbar) {
                // Max is the duration truncated to Int, so it shares units with progress.
                max = dur.toInt()
                // Whole seconds, matching max. Example: pos 12.7 truncates to 12.
                progress = pos.toInt()

                // The bar's own progress bar gets the same progress and max.
                playerBarView?.updateProgressBar(progress, max)
            }

            // Example with POST_ROLL_PREVIEW_SECONDS at 10: duration 120.9 and position 110.2
            // truncate to 120 and 110, and 110 >= 110 starts the preview. It is skipped during ads
            // and while the duration is still 0.
            if (pos.toLong() >= dur.toLong() - POST_ROLL_PREVIEW_SECONDS && vm.isAdPlaying.value == false && dur != 0.0) {
                triggerPostRollPreviewIfNeeded()
            }

            playerEventsListener?.onVideoProgress(pos, dur)
        }

        // The PLAY event carries the player's position at that moment, so a resume after a seek
        // reports where playback actually is.
        playerInterface.addOnPlayListener {
            onVideoPlay()
            notifyEstatStreamingEvent(EstatEventType.PLAY, playerInterface.getPosition().toInt())
        }

        playerInterface.addOnPauseListener {
            onVideoPause()
            notifyEstatStreamingEvent(EstatEventType.PAUSE, playerInterface.getPosition().toInt())
        }

        // STOP is reported before the host hears of the completion. playNext(true) then picks a
        // post-roll, the next item if autoPlayNext allows, or the restart state.
        playerInterface.addOnCompleteListener {
            notifyEstatStreamingEvent(EstatEventType.STOP, playerInterface.getPosition().toInt())
            if (currentVideo?.isPostRoll == true) {
                playerEventsListener?.onPostRollComplete(postRollIndex)
            } else {
                playerEventsListener?.onVideoComplete()
            }
            playNext(true)
        }

        playerInterface.addOnFullscreenListener {
            onFullScreenChanged(it)
        }

        playerInterface.addOnMuteListener {
            // Sync view model value
            if(vm.mutedEvent.value != it) vm.mutedEvent.value = it
            playerEventsListener?.onMuteChanged(it)
        }

        // Autoplay is only switched on here, never off.
        if(playerConfig.autoPlay) playerInterface.isAutoPlay = true
        playerInterface.setControlsVisibility(false)

        // On each ready callback, vm and playerBarVm are started with the current video, if there
        // is one.
        playerInterface.addOnReadyListener {
            currentVideo?.let {
                vm.start(it)
                playerBarVm.start(it)
            }
        }

        binding.playerControls.controlsSeekbar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags seek; the time listener's programmatic progress updates are
                    // ignored here. The hide timer restarts only while playing.
                    if (fromUser) {
                        playerInterface.seekTo(progress.toDouble())
                        vm.dedicatedControlsJob?.cancel()
                        if (vm.isPlaying.value == true) vm.hideControlsAfterDelay(5000L)
                    }
                }
                // Dragging the thumb reports PAUSE at its starting progress and PLAY at the
                // release progress, bracketing the seek for analytics.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.let { notifyEstatStreamingEvent(EstatEventType.PAUSE, it.progress) }
                }
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.let { notifyEstatStreamingEvent(EstatEventType.PLAY, it.progress) }
                }
            }
        )

        // The double braces build a lambda and invoke it at once. It attaches a drag-state
        // listener to the PIP container's parent when that parent is a DragConstraintLayout, and
        // does nothing otherwise.
        getModePlayerContainer(PIP)?.let {{ (it.parent as? DragConstraintLayout)?.viewDragStateChangedListener = (object : DragConstraintLayout.ViewDragStateChangedListener {
            override fun onViewDragStateChanged(state: Int, nearestPosition: DragConstraintLayout.Position?) {
                pipState = state
                // When a drag ends, the position is recomputed from the player to catch up on
                // updates skipped during the drag.
                if(pipState == ViewDragHelper.STATE_IDLE) {
                    vm.position.value = getTimePosition(playerInterface.getPosition(), playerInterface.getDuration())
                }
            }
        }) }.invoke() }

        // Ads
        playerInterface.addOnAdPlayListener {
            onAdPlay()
        }
        playerInterface.addOnAdCompleteListener {
            onAdComplete()
        }
        playerInterface.addOnAdPauseListener {
            onAdPause()
        }
        playerInterface.addOnAdSkippedListener {
            onAdSkipped()
        }
        // Errors go to the post-roll or main-video callback according to the current video's
        // isPostRoll flag.
        playerInterface.addOnPlayErrorListener {
            if(currentVideo?.isPostRoll == true) {
                playerEventsListener?.onPostRollError(postRollIndex, it)
            } else {
                playerEventsListener?.onVideoError(it)
            }
        }
        playerInterface.addOnAdErrorListener {
            playerEventsListener?.onPreRollError(it)
        }

        // Setting currentMode notifies vm; switchToMode then moves the root and runs the
        // mode-specific show and hide steps.
        currentMode = playerConfig.startingMode
        switchToMode(currentMode)
    }

    fun play(video: Video, isPostRollPreview: Boolean = false) {
        // Callers must wait for PlayerEventsListener.onPlayerReady, which onCreateView fires right
        // after setting the flag.
        if(!isPlayerReady) throw Exception("Player is not ready yet. Consider using PlayerEventsListener.onPlayerReady")

        if (playerConfig.autoPlay) {
            playerInterface.isAutoPlay = true
        }

        // Removing controls
        if(vm.dedicatedControlsVisibility.value == true) {
            // Visible DEDICATED controls get a fresh hide timer instead of being hidden at once.
            vm.dedicatedControlsJob?.cancel()
            vm.hideControlsAfterDelay()
        }
        playerInterface.setControlsVisibility(false)
        // Ad and post-roll preview state are cleared before the new video loads.
        vm.setAdPlaying(false)
        playerBarVm.adPlaying.value = false
        vm.resetPostRollPreview()
        playerBarVm.postRollVideoTitle.value = null
        vm.changeTitleAndSubtitle(video.title, video.subTitle)
        playerBarVm.videoTitle.value = video.title

        // Post-roll previews skip the playlist bookkeeping and lastVideoPlayed.
        if (!isPostRollPreview) {
            if (playerConfig.canHavePlaylist) {
                // The list is hidden while the adapter updates. It is shown again by the lambda
                // passed to addAtStartIfNeeded or, when nothing was added, straight away.
                binding.videoList.recycler.visibility = View.GONE
                val addedAtStart = videoListAdapter.addAtStartIfNeeded(video) {
                    val pos = videoListAdapter.indexOf(video)
                    videoListAdapter.changeVideoSelection(pos)
                    // A STOP is reported for the outgoing video when the new video is not at index
                    // 0.
                    if(pos != 0) {
                        notifyEstatStreamingEvent(
                            EstatEventType.STOP,
                            playerInterface.getPosition().toInt()
                        )

                    }
                    binding.videoList.recycler.visibility = View.VISIBLE
                }
                if(!addedAtStart) {
                    if(videoListAdapter.indexOf(video) != 0) {
                        notifyEstatStreamingEvent(EstatEventType.STOP, playerInterface.getPosition().toInt())
                    }
                    binding.videoList.recycler.visibility = View.VISIBLE
                }

            } else {
                lastVideoPlayed = video
            }
        }

        // The cover is loaded on every call, previews included.
        playerConfig.loadCoverImage(binding.coverOverlay, video.cover, coverFallback)

        // Load the source matching the selected quality
        video.getSource(vm.selectedQuality)?.urlSource?.let { uri ->
            playerInterface.loadVideo(uri, video.preRollUrl, playerConfig.adSource)

            // Check if player mute state is in sync with view model
            if(vm.mutedEvent.value != playerInterface.isMute) {
                // vm's mute value is reapplied only when it differs from the player's and is
                // non-null.
                vm.mutedEvent.value?.let {
                    playerInterface.isMute = it == true
                }
            }

            // currentVideo changes only when a source URL was found.
            currentVideo = video
            // Example: a post-roll at index 0 of a two-item list keeps post-rolls enabled; a main
            // video enables them only when it has a postRollUrl.
            canPlayPostRoll = (video.isPostRoll == true && postRollIndex < postRollVideos.size) || video.postRollUrl != null

            // Starting a main video drops any post-rolls queued for the previous one.
            if (video.isPostRoll != true) {
                postRollVideos.clear()
                postRollIndex = 0
            }

            fetchPostRoll()

            setFullScreen(playerInterface.isFullscreen)
        }

        // No source for the selected quality: move on to the next video
        if(video.getSource(vm.selectedQuality) == null) playNext(true)
    }

    /**
     * Plays postRollVideos[postRollIndex] as a preview, then advances the index. Example with two
     * post-rolls: the first call plays index 0 and leaves the index at 1. The second plays index
     * 1, reaches 2, disables post-rolls, clears the list and resets the index to 0.
     * onPostRollStart receives the index after these updates.
     */
    private fun playPostRoll() {
        val video = postRollVideos.getOrNull(postRollIndex) ?: return

        play(video, isPostRollPreview = true)

        postRollIndex++

        if (postRollIndex >= postRollVideos.size) {
            canPlayPostRoll = false
            postRollVideos.clear()
            postRollIndex = 0
        }

        playerEventsListener?.onPostRollStart(postRollIndex)
    }

    /**
     * The host may return true from onPlayerModeChangeIntent to handle the change itself;
     * otherwise the switch happens here.
     */
    private fun switchModeInterceptor(@Mode nextMode: String) {
        // Delegating proceed logic to host application
        if(playerEventsListener?.onPlayerModeChangeIntent(nextMode) != true) {
            switchToMode(nextMode)
        }
    }

    private fun switchToDedicatedPlayerView() {
        // Keeps the screen on in DEDICATED; switchToMode clears the flag at the start of every
        // switch.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        moveToModeContainer(DEDICATED)
        getModePlayerContainer(PIP)?.hide()
        playerBarView?.hide()
        getModePlayerContainer(DEDICATED)?.show()
    }

    private fun switchToEmbedPlayerView() {
        moveToModeContainer(EMBED)
        getModePlayerContainer(PIP)?.hide()
        playerBarView?.hide()
        getModePlayerContainer(EMBED)?.show()
    }

    /**
     * PIP hides only the player bar, leaving the embed and dedicated containers as they are.
     */
    private fun switchToPipPlayerView() {
        moveToModeContainer(PIP)
        playerBarView?.hide()
        getModePlayerContainer(PIP)?.show()
    }

    private fun switchToPlayerBarView() {
        moveToModeContainer(PLAYER_BAR)
        // Hide the PIP player
        getModePlayerContainer(PIP)?.hide()

        playerBarView?.show()
    }

    /**
     * At most one preview shows at a time: nothing happens while vm.postRollVideo already has a
     * value or while the list is empty.
     */
    private fun triggerPostRollPreviewIfNeeded() {
        if (postRollVideos.isNotEmpty() && vm.postRollVideo.value == null) {
            vm.showPostRollPreview(postRollVideos[postRollIndex])
            playerBarVm.postRollVideoTitle.value = postRollVideos[postRollIndex].title
            playerEventsListener?.onPostRollPreviewShow(postRollIndex)
        }
    }

    /**
     * Appends suggestions only when playlists are enabled; otherwise it just logs.
     */
    fun addVideoSuggestions(videoList: List<Video>) {
        if (playerConfig.canHavePlaylist) {
            videoListAdapter.add(videoList)
        } else {
            Log.d(TAG, "Playlist functionality disabled")
        }
    }

    /**
     * isAttached tells changePlayerBar whether configurePlayerBar can run yet.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttached = true
        configurePlayerBar()
    }

    /**
     * PLAYER_BAR and HIDDEN are not stored here; the root moves immediately only when the mode is
     * the current one.
     */
    fun changeModePlayerContainer(@Mode mode: String, newContainerView: PlayerContainerView) {
        when (mode) {
            PIP -> { playerPipView = newContainerView }
            EMBED -> { playerEmbedView = newContainerView }
            DEDICATED -> { playerDedicatedView = newContainerView }
        }
        if(mode == currentMode) moveToModeContainer(mode)
    }

    fun changePlayerBar(newPlayerBar: PlayerBarView) {
        if (playerBarView != newPlayerBar) {
            // The previous bar is detached from playerBarVm before the swap.
            playerBarView?.removeViewModel()

            playerBarView = newPlayerBar
            // Before attachment, configuration waits for onAttach.
            if (!isAttached) return

            configurePlayerBar()

            if (currentMode == PLAYER_BAR) moveToModeContainer(PLAYER_BAR)
        }
    }

    fun changeVideoQuality(qualitySource: QualitySource) {
        // Returning true from onQualityChanged lets the host handle the switch. Otherwise the
        // quality is stored in vm and, when the source has a URL, the video is reloaded and
        // resumed from the current position.
        if (playerEventsListener?.onQualityChanged(qualitySource) != true) {
            vm.selectedQuality = qualitySource.quality
            qualitySource.urlSource?.let {
                // Position is restored in onVideoPlay once the new source plays
                seekRequested = playerInterface.getPosition()
                playerInterface.loadVideo(it)
            }
        }
    }

    /**
     * Ignored while a post-roll is playing; a null URL disables post-rolls for the current video.
     */
    fun fetchDelayedPostRoll(postRollUrl: String?) {
        if (currentVideo?.isPostRoll == true) return

        canPlayPostRoll = postRollUrl != null
        currentVideo?.postRollUrl = postRollUrl
        fetchPostRoll()
    }

    /**
     * Do we want the player to be able to initiate a Chromecast session
     */
    protected open fun getCanUseChromecast() = playerConfig.enableChromeCast

    fun getCurrentContentType(): ContentType {
        return when {
            // An ad counts as PRE_ROLL whatever the video is, so it takes precedence over
            // POST_ROLL.
            vm.isAdPlaying.value == true -> ContentType.PRE_ROLL
            currentVideo?.isPostRoll == true -> ContentType.POST_ROLL
            else -> ContentType.VIDEO
        }
    }

    fun getDuration() = playerInterface.getDuration()

    /**
     * Uses the first locale on API 24 and later and the deprecated single locale below that;
     * defaults to "en" when there is no context or language.
     */
    protected fun getLocaleCode() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        context?.resources?.configuration?.locales?.get(0)?.language
    } else {
        @Suppress("DEPRECATION")
        context?.resources?.configuration?.locale?.language
    } ?: "en"

    fun getPosition() = playerInterface.getPosition()

    fun getRootView(): View = binding.root

    fun getVolume() = playerInterface.volume

    /**
     * Performing initial setup.
     * @param [config] [PlayerConfig] player configuration(controls, modes, postroll...)
     * @param [playerEventsListener] [PlayerEventsListener] events are sent here
     * @param [fragmentManager] [FragmentManager]
     */
    fun initPlayer(config: PlayerConfig, playerEventsListener: PlayerEventsListener? = null, fragmentManager: FragmentManager) {
        // onCreateView and onViewCreated read playerConfig, so this must run before the fragment's
        // view is created for the config to reach those steps.
        this@PlayerFragment.playerEventsListener = playerEventsListener

        playerConfig = config

        // Player views
        playerEmbedView = playerConfig.embedView
        // PIP and bar views start hidden; the embed and dedicated containers are left as they are.
        playerPipView = playerConfig.pipView?.apply { hide() }
        playerDedicatedView = playerConfig.dedicatedView
        // The fragment is then added to the starting mode's container; no transaction is made when
        // that mode has no container.
        playerBarView = playerConfig.playerBarView?.apply { hide() }

        // Add fragment to activity
        getModePlayerContainer(playerConfig.startingMode)?.let { playerMode ->
            fragmentManager.beginTransaction().add(playerMode.id, this).commit()
        }
    }

    /**
     * @return Whether video is in fullscreen mode or not
     */
    fun isFullscreen() = playerInterface.isFullscreen

    fun isMute() = playerInterface.isMute

    fun isPlaying() = playerInterface.isPlaying

    /**
     * Moves this fragment to the given player mode container. It means that the player
     * layout will be replace under the given target container
     * @param [mode] target mode to move to
     */
    protected open fun moveToModeContainer(@Mode mode: String): Boolean {
        // Returns false when the root has no parent yet or already sits in the target. Otherwise
        // it detaches the root and adds it to the target, and a null target leaves it detached.
        val root = binding.root
        val parent = root.parent ?: return false

        val targetContainer = getModePlayerContainer(mode)
        if(targetContainer != parent) {
            (parent as? ViewGroup)?.removeView(root)
            targetContainer?.addView(root)
            return true
        }

        return false
    }

    /**
     * Overrides must call this so that vm and playerBarVm leave the ad state and the analytics get
     * PLAY at 0 for the main content.
     */
    @CallSuper
    protected open fun onAdComplete() {
        playerInterface.setControlsVisibility(false)
        vm.setAdPlaying(false)
        playerBarVm.adPlaying.value = false
        vm.isPlaying.value = playerInterface.isPlaying
        playerEventsListener?.onPreRollComplete()
        notifyEstatStreamingEvent(EstatEventType.PLAY, 0)
    }

    /**
     * Callback triggered when Player reports Ad has paused
     */
    protected open fun onAdPause() {
        // Syncs vm, lets the open updatePlayButtonOnAdPause adjust the play button, hides the
        // controls, then notifies onPreRollPause.
        vm.isPlaying.value = playerInterface.isPlaying
        updatePlayButtonOnAdPause()
        playerInterface.setControlsVisibility(false)
        playerEventsListener?.onPreRollPause()
    }

    /**
     * Callback triggered when Player reports Ad has started playing
     */
    protected open fun onAdPlay() {
        // Shows the player's own controls for the ad and clears any post-roll preview.
        vm.isPlaying.value= playerInterface.isPlaying
        // Displaying controls
        playerInterface.setControlsVisibility(true)
        vm.setAdPlaying(true)
        playerBarVm.adPlaying.value = true
        vm.resetPostRollPreview()
        playerBarVm.postRollVideoTitle.value = null
        playerEventsListener?.onPreRollStart()
    }

    /**
     * Same steps as onAdComplete, but the host is notified through onPreRollSkip.
     */
    @CallSuper
    protected open fun onAdSkipped() {
        playerInterface.setControlsVisibility(false)
        vm.setAdPlaying(false)
        playerBarVm.adPlaying.value = false
        vm.isPlaying.value = playerInterface.isPlaying
        playerEventsListener?.onPreRollSkip()
        notifyEstatStreamingEvent(EstatEventType.PLAY, 0)
    }

    /**
     * Switches to the mode the config overrides for the closed mode.
     * Otherwise falls back on EMBED mode if it is supported and finally on HIDDEN mode.
     * @param closedPlayerMode mode being closed
     */
    protected fun onAuxiliaryModeClosed(@Mode closedPlayerMode: String, interceptorUsed: Boolean = true) {
        // Example: closing PIP with no override returns to EMBED when an embed container exists,
        // otherwise to HIDDEN.
        val overriddenMode = playerConfig.overridePlayerModeOnClose(closedPlayerMode) ?:
            if (supportsMode(EMBED)) EMBED else HIDDEN

        // Back-press paths pass false, so the host interceptor is bypassed.
        if (interceptorUsed) {
            // Delegating proceed logic to host application
            switchModeInterceptor(overriddenMode)
        } else {
            switchToMode(overriddenMode)
        }
    }

    /**
     * Method to notify the player to handle the back press
     * @return true if the method could handle closing the view
     *         false if the method couldn't handle closing the view
     */
    @Suppress("unused")
    fun onBackPressed(): Boolean {
        // Throws IllegalStateException when the config already handles back presses through the
        // dispatcher callbacks.
        check(!playerConfig.handleBackPress, { "Back press handle is already handled automatically" })

        // Fullscreen is left first; only a later call closes DEDICATED.
        if(playerInterface.isFullscreen) {
            setFullScreen(false)
            return true
        }

        if(currentMode == DEDICATED) {
            onAuxiliaryModeClosed(DEDICATED, false)
            return true
        }

        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Fullscreen only in DEDICATED mode with the device in landscape
        val fsmInDedicatedMode = vm.playerMode.value == DEDICATED && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Example: rotating to landscape in DEDICATED turns fullscreen on, while portrait or any
        // other mode turns it off; setFullScreen runs only when this differs from vm.isFullscreen.
        if(fsmInDedicatedMode != vm.isFullscreen.value) setFullScreen(fsmInDedicatedMode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // setupPlayer runs before inflation, so playerInterface exists when onPlayerInitialized
        // registers listeners.
        playerInterface = setupPlayer(inflater, container)
        videoListAdapter = VideoListAdapter(requireActivity().application, this, this)

        binding = PlayerFragmentBinding.inflate(inflater, container, false).apply {
            this.vm = this@PlayerFragment.vm
            lifecycleOwner = activity
            playerContainer.addView(playerView())
            videoList.recycler.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = videoListAdapter
            }
        }

        // Listeners are registered before isPlayerReady is set and onPlayerReady fires, so a host
        // calling play from onPlayerReady finds everything wired.
        onPlayerInitialized()

        isPlayerReady = true
        playerEventsListener?.onPlayerReady()

        // Chromecast
        binding.playerControls.mediaRouteButton.setRemoteIndicatorDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.media_button_selector))
        // Cast setup happens after the ready callback.
        initChromeCast()

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the player, then the Cast player and the state listener.
        playerInterface.destroy()

        castPlayer?.release()
        castPlayer = null
        castContext?.also {
            it.removeCastStateListener(castStateListener)
        }
        castContext = null
    }

    /**
     * Created disabled; onFullScreenChanged enables it only while fullscreen.
     */
    private val fullScreenBackCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            setFullScreen(false)
        }
    }

    /**
     * Enabled only in DEDICATED outside fullscreen, so the fullscreen callback takes the first
     * back press.
     */
    private val dedicatedModeCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            onAuxiliaryModeClosed(DEDICATED, false)
        }
    }

    /**
     * Callback triggered by Player if fullscreen state has changed
     * @param [fullscreen] is video in fullscreen or not
     */
    protected open fun onFullScreenChanged(fullscreen: Boolean) {
        playerEventsListener?.onFullscreenChanged(fullscreen)

        vm.isFullscreen.value =  fullscreen

        // Back listener to exit fullscreen
        fullScreenBackCallback.isEnabled = fullscreen

        // Back press closes dedicated mode once out of fullscreen
        dedicatedModeCallback.isEnabled = currentMode == DEDICATED && !fullscreen
    }

    /**
     * Forwards activity pause to the current streaming tag, if one was created.
     */
    override fun onPause() {
        super.onPause()
        estatStreaming?.onActivityPause()
    }

    /**
     * Resumes pre-roll playback when in DEDICATED mode
     */
    override fun onResume() {
        super.onResume()

        estatStreaming?.onActivityResume()

        // In DEDICATED, a pre-roll resumes when the fragment resumes; other content is left as it
        // was.
        if (getCurrentContentType() == ContentType.PRE_ROLL && currentMode == DEDICATED) {
            playerInterface.play()
        }
    }

    override fun onStop() {
        super.onStop()
        // Each stop reports STOP at the current position, subject to the pre-roll rule in
        // notifyEstatStreamingEvent.
        notifyEstatStreamingEvent(EstatEventType.STOP, playerInterface.getPosition().toInt())
    }

    override fun onVideoClick(video: Video) {
        playerEventsListener?.onVideoSuggestionClick(video)
        // Videos without sources are reported to the host but not played.
        if(!video.sources.isNullOrEmpty()) play(video)
    }

    protected open fun onVideoPause() {
        vm.isPlaying.value = playerInterface.isPlaying
        // Pausing shows the embedded play button and, in DEDICATED, keeps the controls visible
        // with no hide timer.
        vm.embeddedPlayButton.value = true

        if(currentMode == DEDICATED) {
            vm.dedicatedControlsJob?.cancel()
            vm.dedicatedControlsVisibility.value = true
        }

        if (currentVideo?.isPostRoll == true) {
            playerEventsListener?.onPostRollPause(postRollIndex)
        } else {
            playerEventsListener?.onVideoPause()
        }
    }

    protected open fun onVideoPlay() {
        playerInterface.setControlsVisibility(false)
        vm.setAdPlaying(false)
        playerBarVm.adPlaying.value = false
        vm.isPlaying.value = playerInterface.isPlaying
        vm.embeddedPlayButton.value = false

        if (currentVideo?.isPostRoll != true) {
            playerEventsListener?.onVideoPlay()
        }

        // Completes a quality change: the position stored by changeVideoQuality is restored once,
        // then cleared.
        if (seekRequested != 0.0) playerInterface.seekTo(seekRequested)
        seekRequested = 0.0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // vm receives the config stored earlier by initPlayer.
        vm.playerInit(playerConfig)

        // Back callbacks are tied to viewLifecycleOwner and registered only when the config
        // handles back presses; onBackPressed covers the other case.
        if (playerConfig.handleBackPress) {
            requireActivity().onBackPressedDispatcher.run {
                addCallback(viewLifecycleOwner, fullScreenBackCallback)
                addCallback(viewLifecycleOwner, dedicatedModeCallback)
            }
        }
    }

    fun pause() {
        playerInterface.pause()
    }

    @JvmOverloads
    fun playNext(skipPreload: Boolean = false) {
        if (canPlayPostRoll) {
            playPostRoll()
            return
        }

        if (!playerConfig.canHavePlaylist) return

        // Example: with no selection, playListIndex is null and nextIndex is 1; with three items
        // and index 2 selected, nextIndex 3 fails the bound and playback stops.
        val nextIndex = (videoListAdapter.playListIndex ?: 0) + 1

        // From completion (skipPreload true), the next item plays only if autoPlayNext is on;
        // direct calls ignore that setting.
        if (nextIndex < videoListAdapter.itemCount && (!skipPreload || playerConfig.autoPlayNext)) {
            videoListAdapter.getItem(nextIndex).also {
                playerEventsListener?.onVideoNext(it)
                play(it)
            }
        } else {
            // End of the queue: stops the player, shows the restart cover and, in DEDICATED,
            // leaves the controls shown with no hide timer.
            vm.isPlaying.value = false
            playerInterface.stop()
            vm.showRestart.value = true
            if(currentMode == DEDICATED) {
                vm.dedicatedControlsVisibility.value = true
                vm.dedicatedControlsJob?.cancel()
            }
        }
    }

    fun resume() {
        // Does nothing while already playing.
        if (!playerInterface.isPlaying) {
            playerInterface.play()
        }
    }

    fun seekTo(position: Double) {
        playerInterface.seekTo(position)
    }

    open fun setFullScreen(fullscreen: Boolean) {
        playerInterface.isFullscreen = fullscreen
    }

    fun setMute(mute: Boolean) {
        playerInterface.isMute = mute
    }

    fun setVolume(volume: Float) {
        playerInterface.volume = volume
    }

    fun stop() {
        playerInterface.stop()
    }

    /**
     * Checks whether the given player mode is supported
     * @param mode Player mode that should be checked for support
     * @return true mode is supported, false otherwise
     */
    fun supportsMode(@Mode mode: String): Boolean = when (mode) {
        // HIDDEN is always supported through a non-null placeholder, and any string outside the
        // five modes is not.
        PIP -> getModePlayerContainer(PIP)
        EMBED -> playerEmbedView
        DEDICATED -> playerDedicatedView
        PLAYER_BAR -> playerBarView
        HIDDEN -> Any()
        else -> null
    } != null

    /**
     * Trigger mode change for player. Different modes available: {EMBED, DEDICATED, PIP, PLAYER_BAR, HIDDEN}
     */
    open fun switchToMode(@Mode nextMode: String) {
        // Removing keep screen on flag. Switching to DEDICATED re-enables it
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // HIDDEN is never stored, so lastMode keeps the last visible mode.
        if(currentMode != HIDDEN) lastMode = currentMode

        when (nextMode) {
            PIP -> switchToPipPlayerView()
            EMBED -> switchToEmbedPlayerView()
            DEDICATED -> switchToDedicatedPlayerView()
            PLAYER_BAR -> switchToPlayerBarView()
            else -> {
                // HIDDEN
                if(lastMode == PLAYER_BAR) {
                    playerBarView?.hide()
                } else {
                    // getModePlayerContainer still sees the old mode here, because currentMode is
                    // updated only after this block.
                    getModePlayerContainer()?.hide()
                }
            }
        }

        // Updating current mode
        currentMode = nextMode
        // Subclasses react through enableOrientationListener; the DEDICATED back callback is
        // enabled only while fullscreen back handling is off.
        enableOrientationListener(currentMode == DEDICATED)
        dedicatedModeCallback.isEnabled = currentMode == DEDICATED && !fullScreenBackCallback.isEnabled

        // Notify end of transition
        playerEventsListener?.onPlayerModeChanged(currentMode)
    }

    fun updateEstatConsent(consentType: StreamingTag.ConsentStatus) {
        // Changes consent in the config in place; a null analytics config leaves it untouched.
        playerConfig.mediametrieEstatConfig?.apply {
            this.consent = consentType
        }
    }

    /**
     * Update play button when Ad has paused
     */
    protected open fun updatePlayButtonOnAdPause() {
        vm.embeddedPlayButton.value = true
    }

    /* OVERLOADS */
    fun play(url: String, title: String? = null, subTitle: String? = null, duration: Long? = 0, playlistIgnore: Boolean = false) {
        // The Video takes title, subtitle, duration and URL. playlistIgnore is passed as
        // isPostRollPreview, so true skips playlist handling and lastVideoPlayed.
        play(Video(title, subTitle, duration, url), playlistIgnore)
    }

    fun play(playlist: List<Video>) {
        if (playerConfig.canHavePlaylist) {
            // The adapter's content is replaced and its first video played, if there is one.
            videoListAdapter.replace(playlist)
            videoListAdapter.getFirstVideo()?.also {
                play(it)
            }
        } else {
            Log.d(TAG, "Playlist functionality disabled")
        }
    }

    /**
     * Starts playback of the loaded video
     */
    @DelicatePlayerApi
    fun play() {
        playerInterface.play()
    }

    /**
     * Called on mode change with whether DEDICATED mode is active
     */
    protected open fun enableOrientationListener(enabled: Boolean) {}

    /**
     * The default returns the media file unchanged and ignores adParameters; subclasses may build
     * another URL.
     */
    internal open fun getPostRollSource(mediaFile: String?, adParameters: AdParameters?): String? {
        return mediaFile
    }

    /**
     * Return View to be displayed as player
     */
    protected abstract fun playerView(): View

    /**
     * Initializing PlayerInterface and returning View to be attached to parent container
     */
    protected abstract fun setupPlayer(inflater: LayoutInflater, container: ViewGroup?): PlayerInterface
}
