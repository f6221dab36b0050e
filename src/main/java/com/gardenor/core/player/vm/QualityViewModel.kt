/*
 * Reads a list of QualitySource values and a selected index from a Bundle and passes them to
 * ChoiceViewModel's init. Each choice is labelled with its quality's title. Callers must fill the
 * bundle under the two companion keys.
 */
package com.gardenor.core.player.vm

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.gardenor.core.player.model.QualitySource
import com.gardenor.core.player.model.VideoQuality
import com.gardenor.core.playerwrapper.R

class QualityViewModel(application: Application) : ChoiceViewModel<QualitySource>(application) {

    override val title: CharSequence = getString(R.string.player_quality_title)

    @Suppress("DEPRECATION")
    override fun init(bundle: Bundle) {
        val qualities: List<QualitySource>? =
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelableArray(QUALITY_LABELS, QualitySource::class.java)
            } else {
                bundle.getParcelableArray(QUALITY_LABELS)
            })?.let { if (it.all{ q -> q is QualitySource}) it.map { q -> q as QualitySource } else null }
        // Bundle.getInt returns 0 when SELECTED_INDEX is absent, so the first choice is selected
        // by default.
        super.init(qualities ?: emptyList(), bundle.getInt(SELECTED_INDEX))
    }

    /**
     * Gives an empty string when quality or its title is null.
     */
    override fun getTitle(choice: QualitySource) =
        choice?.quality?.getTitle(getApplication()).orEmpty()

    companion object {
        const val QUALITY_LABELS = "qualities"

        const val SELECTED_INDEX = "selectedIndex"
    }
}
