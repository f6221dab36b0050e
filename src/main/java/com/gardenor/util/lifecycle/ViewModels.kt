package com.gardenor.util.lifecycle

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Property delegate which gets a lazily-created [VM] ViewModel from this [Fragment]'s [parentFragment].
 *
 * If arguments aren't supplied, this uses a default [ViewModelProvider.Factory]
 * which is from this [Fragment]'s [parentFragment]. Whether the arguments are supplied
 * or not, this uses the [CreationExtras] from this [Fragment]'s [parentFragment]. Note
 * that state saved by this [Fragment] is not available in these types of ViewModels.
 *
 * This instance will be available in the parent Fragment as long as
 * [Fragment] is hosted in an [Activity] or is attached to a parent [Fragment].
 *
 * This property can be accessed only after this [Fragment] is attached
 * i.e., after root fragment's [Fragment.onActivityCreated]
 * and it's [Fragment.getParentFragment] isn't null.
 *
 * When called before this Fragment's [Fragment.onAttach]
 * or after [Fragment.onDetach] exception is thrown.
 *
 * @throws IllegalStateException If called before the [Fragment.getParentFragment] is not null.
 */
inline fun <reified VM : ViewModel> Fragment.parentFragmentViewModels(
    noinline extrasProducer: (() -> CreationExtras)? = null,
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> = createViewModelLazy(
    VM::class,
    { requireParentFragment().viewModelStore },
    { extrasProducer?.invoke() ?: requireParentFragment().defaultViewModelCreationExtras },
    factoryProducer ?: { requireParentFragment().defaultViewModelProviderFactory }
)

/**
 * Property delegate which gets a lazily-created [VM] ViewModel from this [Fragment]'s [parentFragment] or [activity] depending if parent fragment is null or not.
 *
 * If arguments aren't supplied, this uses a default [ViewModelProvider.Factory]
 * which is from this [Fragment]'s parent (either the parent fragment or the activity). Whether the arguments are supplied
 * or not, this uses the [CreationExtras] from this [Fragment]'s parent (either the parent fragment or the activity). Note
 * that state saved by this is not available in these types of ViewModels.
 *
 * This instance will be the same in the parent Fragment as long as
 * [Fragment] is hosted in an [Activity] or is attached to a parent [Fragment].
 *
 * This property can be accessed only after this [Fragment] is attached
 * i.e., after root fragment's [Fragment.onActivityCreated]
 * and it's [Fragment.getParentFragment] and [Fragment.getActivity] isn't null.
 *
 * When called before this Fragment's [Fragment.onAttach]
 * or after [Fragment.onDetach] exception is thrown.
 *
 * @throws IllegalStateException If called before the [Fragment.getParentFragment]
 * is not null or before [Fragment.getActivity] is not null.
 */
inline fun <reified VM : ViewModel> Fragment.parentViewModels(
    noinline extrasProducer: (() -> CreationExtras)? = null,
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null
): Lazy<VM> = createViewModelLazy(
    VM::class,
    { parentFragment?.viewModelStore ?: requireActivity().viewModelStore },
    {
        // Caller extras win. Otherwise the parent fragment's extras are used, and the activity's
        // only when there is no parent fragment. The store, extras and factory lambdas each read
        // parentFragment when the lazy is first accessed, so they resolve to the same owner.
        // requireActivity throws IllegalStateException when the fragment has neither a parent
        // fragment nor an activity.
        extrasProducer?.invoke() ?: parentFragment?.defaultViewModelCreationExtras
        ?: requireActivity().defaultViewModelCreationExtras
    },
    factoryProducer ?: {
        // The default factory comes from the same owner whose store holds the ViewModel. A
        // supplied factoryProducer replaces both defaults, while extras still fall back to that
        // owner's as above.
        parentFragment?.defaultViewModelProviderFactory
            ?: requireActivity().defaultViewModelProviderFactory
    }
)
