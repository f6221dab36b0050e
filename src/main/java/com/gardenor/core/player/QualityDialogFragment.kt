/*
 * Quality picker dialog built on ChoiceDialogFragment and created through newInstance.
 */
package com.gardenor.core.player

import androidx.core.os.bundleOf
import com.gardenor.core.player.model.QualitySource
import com.gardenor.core.player.vm.QualityViewModel

class QualityDialogFragment : ChoiceDialogFragment<QualitySource, QualityViewModel>() {

    companion object {
        /**
         * The qualities and selected index go into the arguments bundle under "qualities" and
         * "selectedIndex"; the view model is only set on the property, not put in the bundle.
         */
        fun newInstance(qualities: Array<QualitySource>, selectedIndex: Int, vm: QualityViewModel? = null): QualityDialogFragment {
            return QualityDialogFragment().apply {
                arguments = bundleOf(
                    "qualities" to qualities,
                    "selectedIndex" to selectedIndex
                )
                viewModel = vm
            }
        }
    }

    override var viewModel: QualityViewModel? = null
}
