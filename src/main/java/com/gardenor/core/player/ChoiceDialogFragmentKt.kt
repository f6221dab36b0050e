/*
 * Data-binding adapter for "choices" that inflates one row per item into this group, giving every
 * row after the first a top margin of small_player_margin.
 */
@file:JvmName("ChoiceDialogFragmentKt")

package com.gardenor.core.player

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import com.gardenor.core.player.vm.ChoiceItemViewModel
import com.gardenor.core.playerwrapper.R
import com.gardenor.core.playerwrapper.databinding.PopupChoiceBinding

@BindingAdapter("choices")
fun ViewGroup.setChoices(choiceViewModels: List<ChoiceItemViewModel<*>>) {
    val inflater = LayoutInflater.from(context)
    for ((i, vm) in choiceViewModels.withIndex()) {
        val binding = PopupChoiceBinding.inflate(inflater, this, false)
        binding.vm = vm
        val root = binding.root
        // The first row keeps its own layout margins, so with three items only the second and
        // third rows get the extra top spacing.
        if (i != 0) {
            val params = root.layoutParams as ViewGroup.MarginLayoutParams
            val margin = root.resources.getDimensionPixelOffset(R.dimen.small_player_margin)
            params.setMargins(params.leftMargin, margin, params.rightMargin, params.bottomMargin)
            root.layoutParams = params
        }
        addView(root)
    }
}
