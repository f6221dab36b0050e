/*
 * Builds the display LiveData for one video list cell from the Video held in BaseVM's data:
 * thumbnail, title, sponsored flag and a formatted duration. Selection is a separate
 * SingleLiveEvent written from outside. It feeds backgroundColor, so setting isSelected() changes
 * the cell background.
 */
package com.gardenor.core.player.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.gardenor.core.player.base.BaseVM
import com.gardenor.core.player.model.Video
import com.gardenor.core.player.utils.ReadableFormat
import com.gardenor.core.playerwrapper.R
import com.gardenor.util.lifecycle.SingleLiveEvent
import org.threeten.bp.Duration

class VideoCellVM(application: Application) : BaseVM<Video>(application) {

    private val thumbnail: LiveData<String?> = data.map { it.thumbnail }

    private val title: LiveData<String?> = data.map { it.title }

    private val duration: LiveData<String> = data.map {
        // A null duration is formatted as zero seconds instead of failing.
        ReadableFormat.minuteSecond(Duration.ofSeconds(it.duration ?: 0))
    }

    private val isSelected: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>().apply {
        // Starts as false, so the first derived background is the unselected color.
        value = false
    }

    /**
     * Emits color resource ids, not color values, so observers must resolve them.
     */
    private val backgroundColor: LiveData<Int> = isSelected.map { bg -> getBackgroundColor(bg) }

    private val isSponsored: LiveData<Boolean> = data.map { it.isSponsored }

    /**
     * A true value maps to selected_item_list_background_color, and false maps to
     * dedicated_player_background_color.
     */
    private fun getBackgroundColor(isSelected: Boolean) =
        if (isSelected) R.color.selected_item_list_background_color else R.color.dedicated_player_background_color

    fun getBackgroundColor(): LiveData<Int> = backgroundColor

    fun getDuration(): LiveData<String> = duration

    fun getThumbnail(): LiveData<String?> = thumbnail

    fun getTitle(): LiveData<String?> = title

    fun isSelected(): SingleLiveEvent<Boolean> = isSelected

    fun isSponsored(): LiveData<Boolean> = isSponsored
}
