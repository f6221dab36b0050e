/*
 * Abstract dialog fragment that shows a list of choices through a data-bound layout, backed by a
 * view model that subclasses supply. In onCreate it subscribes to the view model's close event,
 * dismissing itself when it fires, and passes its arguments to init. The dialog view binds that
 * same view model, and onDismiss calls clearIndex on it.
 */
package com.gardenor.core.player

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.gardenor.core.player.vm.ChoiceViewModel
import com.gardenor.core.playerwrapper.databinding.ChoiceFragmentBinding

/**
 * Generic AppCompatDialogFragment for dialog presenting list of choices.
 *
 * T is the type of choice.
 * VM is the viewModel of the Choice dialog
 */
abstract class ChoiceDialogFragment<T, VM : ChoiceViewModel<T>> : AppCompatDialogFragment() {

    /**
     * Read in onCreate; if it is still null at that point, no close observer is registered and
     * init is never called.
     */
    protected abstract var viewModel: VM?
    private val inflater by lazy { LayoutInflater.from(requireContext()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel?.apply {
            closeEvent.observe(this@ChoiceDialogFragment) {
                dismissAllowingStateLoss()
            }
            init(arguments ?: Bundle.EMPTY)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        return dialogBuilder
            .setView(ChoiceFragmentBinding.inflate(inflater).apply {
                lifecycleOwner = this@ChoiceDialogFragment
                vm = viewModel
            }.root)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        this.viewModel?.clearIndex()
    }

}
