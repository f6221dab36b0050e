/*
 * Derives the player bar's title, subtitle and title line count from the bound Video and a
 * caller-set ad-playing flag. The derived texts use switchMap over the video text with an inner
 * map over adPlaying, so they emit nothing until adPlaying has a value. Clicks and close go out as
 * single-shot events; progress color, position and post-roll title are plain holders.
 */
package com.gardenor.core.player.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import com.gardenor.core.player.base.BaseVM
import com.gardenor.core.player.model.Video
import com.gardenor.core.player.view.PlayerBarText
import com.gardenor.util.lifecycle.SingleLiveEvent
import com.gardenor.util.lifecycle.call

class PlayerBarVM(application: Application) : BaseVM<Video>(application) {
    val videoTitle = data.mapToMutable {
        it.title.orEmpty()
    }
    val videoSubTitle = data.map {
        it.subTitle.orEmpty()
    }
    val adPlaying = MutableLiveData<Boolean>()
    /**
     * During an ad the title becomes an alternative text appearance parameter rather than the
     * video title.
     */
    val title = videoTitle.switchMap { title ->
        adPlaying.map { isAdPlaying ->
            if (isAdPlaying) PlayerBarText.Parameter(useAlternativeTextAppearance = true) else PlayerBarText.String(title)
        }
    }
    val subTitle = videoSubTitle.switchMap { subTitle ->
        adPlaying.map { isAdPlaying ->
            if (isAdPlaying) PlayerBarText.None else PlayerBarText.String(subTitle)
        }
    }
    /**
     * Two lines while an ad plays, one otherwise.
     */
    val titleMaxLines = adPlaying.map { isAdPlaying ->
        if (isAdPlaying) 2 else 1
    }

    val progressBarColor = MutableLiveData<Int?>(null)


    fun onBarClick() {
        playerBarClickEvent.call()
    }

    val playerBarClickEvent = SingleLiveEvent<Unit>()

    fun onCloseBar() {
        closeBarEvent.call()
    }

    val closeBarEvent = SingleLiveEvent<Unit>()


    val position = MutableLiveData<Long>()

    val postRollVideoTitle = MutableLiveData<String?>()
    /**
     * Re-emits on each position change, so nothing shows until position is set; a null title
     * becomes an empty string.
     */
    val postRollPreviewTitle: LiveData<PlayerBarText> = postRollVideoTitle.switchMap { videoTitle ->
        position.map { positionMs ->
            PlayerBarText.String(videoTitle.orEmpty())
        }
    }
}
