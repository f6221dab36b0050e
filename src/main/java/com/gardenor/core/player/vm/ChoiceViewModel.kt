/*
 * Keeps a single-selection list as one shared observable index. Subclasses call init(choices,
 * index), rows from choicesViewModels change that index through toggleChoice, and validate
 * publishes the chosen index and item, or null, then fires the close event.
 */
package com.gardenor.core.player.vm

import android.app.Application
import android.os.Bundle
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import com.gardenor.core.player.base.BaseVM
import com.gardenor.util.collection.IntObjectPair
import com.gardenor.util.lifecycle.SingleLiveEvent
import com.gardenor.util.lifecycle.call

abstract class ChoiceViewModel<T>(application: Application) : BaseVM<T>(application) {

    /**
     * -1 means nothing is selected; validate turns this, or any other index outside choices, into
     * a null result.
     */
    private val selectedIndex = ObservableInt(-1)

    private var choices: List<T> = emptyList()

    fun clearIndex() {
        selectedIndex.set(-1)
    }

    abstract val title: CharSequence

    val choicesViewModels: List<ChoiceItemViewModel<*>>
        get() {
            // Builds new row objects on each read; every row's selected flag observes
            // selectedIndex, so all rows refresh together when it changes.
            return choices.mapIndexed { index, choice ->
                val title = getTitle(choice)
                // Recomputed whenever the selected index changes
                val selected = object : ObservableBoolean(selectedIndex) {
                    override fun get(): Boolean {
                        // With selectedIndex at 2, only the row built with index 2 reports true.
                        return index == selectedIndex.get()
                    }
                }
                ChoiceItemViewModel(
                    index,
                    title,
                    selected,
                    this
                )
            }
        }

    abstract fun init(bundle: Bundle)

    protected abstract fun getTitle(choice: T): CharSequence

    protected fun init(choices: List<T>, selectedIndex: Int) {
        this.choices = choices
        this.selectedIndex.set(selectedIndex)
    }

    fun isSelected(index: Int): Boolean {
        return selectedIndex.get() == index
    }

    // region close
    fun close() = closeEvent.call()
    val closeEvent = SingleLiveEvent<Unit>()
    // endregion

    fun toggleChoice(index: Int) {
        selectedIndex.set(index)
    }

    fun validate() {
        val index = selectedIndex.get()
        // getOrNull maps -1 or an out-of-range index to a null event value instead of throwing.
        choiceSelectedEvent.value = choices.getOrNull(index)?.let {
            IntObjectPair(index, it)
        }
        close()
    }

    val choiceSelectedEvent = SingleLiveEvent<IntObjectPair<T>?>()
}
