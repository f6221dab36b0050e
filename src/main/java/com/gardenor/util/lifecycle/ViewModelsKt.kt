/*
 * Lazy delegates fetching a ViewModel from an enclosing owner's store; the store and factory
 * lambdas run on first access, so the fragment must be attached then.
 */
package com.gardenor.util.lifecycle

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Uses Android KTX [createViewModelLazy]
 */
inline fun <reified VM : ViewModel> Fragment.parentFragmentViewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null,
) =
    createViewModelLazy(VM::class, { requireParentFragment().viewModelStore }, factoryProducer = factoryProducer
        ?: { requireParentFragment().defaultViewModelProviderFactory })

/**
 * Falls back to the activity when there is no parent fragment, so unlike parentFragmentViewModels
 * it does not throw for a fragment added directly to an activity.
 */
inline fun <reified VM : ViewModel> Fragment.parentViewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null,
) =
    createViewModelLazy(VM::class, { parentFragment?.viewModelStore ?: requireActivity().viewModelStore }, factoryProducer = factoryProducer
        ?: { parentFragment?.defaultViewModelProviderFactory ?: requireActivity().defaultViewModelProviderFactory })
