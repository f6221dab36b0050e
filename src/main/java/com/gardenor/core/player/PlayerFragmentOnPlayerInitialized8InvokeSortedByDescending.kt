package com.gardenor.core.player

import com.gardenor.core.player.model.QualitySource

// Orders quality sources from the highest quality to the lowest.
class PlayerFragmentOnPlayerInitialized8InvokeSortedByDescending : Comparator<QualitySource> {
    override fun compare(a: QualitySource, b: QualitySource) : Int {
        // Comparing b before a reverses the order, and null qualities, which rank lowest, sort
        // last.
        return compareValues(b.quality, a.quality)
    }
}
