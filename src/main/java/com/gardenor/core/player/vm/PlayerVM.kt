/*
 * Holds a video player's screen state as LiveData: the player mode, title, play and mute state,
 * position and duration text, icons, ad and post-roll state, and one-shot events raised by UI
 * clicks. playerInit applies a PlayerConfig, start loads a Video through BaseVM and reconciles the
 * selected quality, and switchMode changes the mode. Every mute change goes through the private
 * onMute, which either forces a value or toggles the current one. soundControlUsed records whether
 * sound was already handled, so entering dedicated mode unmutes only when it was not. While
 * playing, the controls are hidden by a delayed job that onPlayPause cancels and restarts.
 */
package com.gardenor.core.player.vm

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.gardenor.core.player.base.BaseVM
import com.gardenor.core.player.model.PlayerConfig
import com.gardenor.core.player.model.QualitySource
import com.gardenor.core.player.model.Video
import com.gardenor.core.player.model.VideoQuality
import com.gardenor.core.player.utils.ReadableFormat
import com.gardenor.core.player.utils.changeValue
import com.gardenor.core.playerwrapper.R
import com.gardenor.util.lifecycle.SingleLiveEvent
import com.gardenor.util.lifecycle.call
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.threeten.bp.Duration

class PlayerVM(application: Application) : BaseVM<Video>(application) {
    // Set once the user closes the post-roll preview, until it is reset
    private var postRollClosed = false
    /**
     * Becomes true when the user presses mute, or at init when the config disables unmuting on
     * dedicated open; while false, switching to dedicated mode forces sound on.
     */
    private var soundControlUsed = false

    // Player mode (embed, pip, dedicated)
    val playerMode: MutableLiveData<String> = SingleLiveEvent<String>()
    /**
     * Each flag compares against an exact string, so a mode other than these three makes all of
     * them false.
     */
    val embedMode: LiveData<Boolean> = playerMode.map { it == "embed" }
    val pipMode: LiveData<Boolean> = playerMode.map { it == "pip" }
    val dedicatedMode: LiveData<Boolean> = playerMode.map { it == "dedicated" }

    // Title

    val title: MutableLiveData<String> = data.map { it.title }
        .mapToMutable { it.orEmpty() }

    val playerClickEvent = SingleLiveEvent<Unit>()
    val pipEvent = SingleLiveEvent<Unit>()
    val pipVisibility = MutableLiveData<Boolean>()
    val qualityEvent: SingleLiveEvent<Pair<List<QualitySource>, VideoQuality>> = SingleLiveEvent()
    val closePipEvent = SingleLiveEvent<Unit>()
    val closeDedicatedEvent = SingleLiveEvent<Unit>()
    val fullscreenEvent = SingleLiveEvent<Unit>()
    /**
     * Starts at false so the first toggle in onMute yields true; with no initial value the toggle
     * would yield null.
     */
    val mutedEvent = SingleLiveEvent<Boolean>().apply { this.value = false }
    /**
     * Starts at false so onPlayPause has a value to flip; on null the toggle would stay null.
     */
    val isPlaying = SingleLiveEvent<Boolean>().apply { this.value = false }
    val isAdPlaying = MutableLiveData<Boolean>()
    val postRollVideo = SingleLiveEvent<Video?>()
    val postRollClose = SingleLiveEvent<Unit>()
    val postRollClick = SingleLiveEvent<Unit>()

    // Fullscreen
    val isFullscreen = MutableLiveData<Boolean>()

    // Quality
    var selectedQuality: VideoQuality = VideoQuality.DEFAULT

    // Timings
    val position = MutableLiveData<Long>()
    val formattedPosition: LiveData<String> = position.map { formattedPosition(it) }
    val duration = MutableLiveData<Long>()
    val formattedDuration: LiveData<String> = duration.map { formattedDuration(it) }

    // Design icons
    val mutedIcon: LiveData<Drawable?> = mutedEvent.map { isMuted ->
        ContextCompat.getDrawable(
            getApplication(),
            if (isMuted) R.drawable.ic_muted else R.drawable.ic_volume
        )
    }

    val playIcon: LiveData<Drawable?> = isPlaying.map { getPlayPauseIcon() }

    // PostRoll
    val postRollThumb = postRollVideo.map { it?.thumbnail }

    private val postRollPreviewTitleResId = R.string.default_postroll_title
    /**
     * Recomputed on each position update. In dedicated mode it shows the seconds left, e.g.
     * duration 120 and position 45 give 75; with no duration yet it gives 0. In other modes it
     * shows the position itself.
     */
    val postRollPreviewTitle: LiveData<String> = position.map {
        getString(
            postRollPreviewTitleResId,
            if (playerMode.value == "dedicated") { (duration.value ?: it) - it } else it
        )
    }
    val postRollVideoTitle: LiveData<String?> = postRollVideo.map {
        it?.title
    }

    /**
     * Becomes visible whenever the mode turns dedicated; only hideControlsAfterDelay sets it back
     * to false.
     */
    val dedicatedControlsVisibility: MutableLiveData<Boolean> = playerMode.mapToMutable { it == "dedicated" }
    var dedicatedControlsJob: Job? = null

    val videoListActivated = MutableLiveData<Boolean>()

    val embeddedPlayButton = MutableLiveData<Boolean>()
    val showRestart = MutableLiveData<Boolean>()

    /**
     * The value is read as seconds, e.g. 75 is formatted as a 75-second Duration.
     */
    private fun formattedPosition(position: Long): String {
        return position
            .let { ReadableFormat.minuteSecond(Duration.ofSeconds(it)) }
    }

    /**
     * The leading " / " lets this text sit right after the position text.
     */
    private fun formattedDuration(duration: Long): String = " / " +
            duration.let { ReadableFormat.minuteSecond(Duration.ofSeconds(it)) }

    private fun getPlayPauseIcon(): Drawable? = ContextCompat.getDrawable(
        getApplication(),
        if (isPlaying.value == true) R.drawable.ic_pause else R.drawable.ic_play
    )

    // region Methods

    fun changeTitleAndSubtitle(mainTitle: String?, subTitle: String?) {
        // A null part becomes empty, so two nulls give a single space.
        title.value = (mainTitle ?: "") + " " + (subTitle ?: "")
    }

    /**
     * The job is stored so onPlayPause can cancel it; it runs on Main because it writes the
     * LiveData value directly.
     */
    fun hideControlsAfterDelay(delay: Long = 3000L) {
        dedicatedControlsJob = viewModelScope.launch(Dispatchers.Main) {
            delay(delay)
            dedicatedControlsVisibility.value = false
        }
    }

    // Interactions avec le player
    fun onClickPostRollPreview() = postRollClick.call()

    fun onCloseFull() = closeDedicatedEvent.call()

    fun onClosePip() = closePipEvent.call()

    /**
     * The flag is set first so showPostRollPreview ignores new videos until resetPostRollPreview
     * clears it.
     */
    fun onClosePostRollPreview() {
        postRollClosed = true
        postRollClose.call()
        postRollVideo.changeValue(null)
    }

    fun onFullScreen() = fullscreenEvent.call()

    /**
     * Marks sound as user-controlled, so later switches to dedicated mode stop forcing unmute.
     */
    fun onMute() {
        onMute(null)
        soundControlUsed = true
    }

    fun onPip() = pipEvent.call()

    /**
     * Cancelling the pending hide keeps the controls shown while paused; resuming play restarts
     * the three-second countdown.
     */
    fun onPlayPause() {
        isPlaying.value = isPlaying.value?.let { !it }
        dedicatedControlsJob?.cancel()
        if (isPlaying.value == true) {
            hideControlsAfterDelay()
        }
    }

    fun onPlayerClick() = playerClickEvent.call()

    /**
     * Emits every source of the current video, or an empty list when there is none, together with
     * the current quality.
     */
    fun onQualityChange() = qualityEvent.changeValue(data.value?.sources.orEmpty() to selectedQuality)
    // endregion

    // Init
    fun playerInit(config: PlayerConfig) {
        if (config.muteAtStart) {
            onMute(true)
        }
        isPlaying.value = config.autoPlay
        videoListActivated.value = config.hasVideoList
        pipVisibility.value = config.pipView != null
        isFullscreen.value = false
        selectedQuality = config.defaultVideoQuality
        // Marking sound as already controlled here stops switchMode from unmuting on dedicated
        // open.
        if (!config.unMuteOnDedicatedOpen) {
            soundControlUsed = true
        }
    }

    // Allows the post-roll preview to be shown again
    fun resetPostRollPreview() {
        postRollClosed = false
        postRollVideo.changeValue(null)
    }

    fun setAdPlaying(isPlaying: Boolean) {
        isAdPlaying.value = isPlaying
        // An ad starting hides the embedded play button; an ad ending leaves it unchanged.
        if (isPlaying) embeddedPlayButton.value = false
    }

    fun showPostRollPreview(video: Video) {
        if (!postRollClosed) {
            postRollVideo.changeValue(video)
        }
    }

    fun switchMode(mode: String) {
        playerMode.changeValue(mode)
        if (mode == "dedicated" && !soundControlUsed) {
            onMute(false)
        }
    }

    // Keeps the selected quality if the video offers it, else falls back to its first source
    override fun start(params: Video) {
        super.start(params)
        // With no sources at all, both lookups give null and the current quality stays.
        selectedQuality = params.getSource(selectedQuality)?.quality ?: params.sources?.firstOrNull()?.quality ?: selectedQuality
    }

    // Methods
    private fun onMute(forceValue: Boolean? = null) {
        // A non-null forceValue wins; with null, the current value is flipped, so false becomes
        // true.
        mutedEvent.value = forceValue ?: mutedEvent.value?.let { !it }
    }
}
