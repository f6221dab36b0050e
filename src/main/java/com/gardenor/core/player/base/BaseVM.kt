/*
 * Base view model for player screens that receive one start parameter of type D and publish it
 * through a single-shot live event. start stores the value in data and sets hasStarted. The
 * helpers read colours and strings from the application context and adapt LiveData mapping.
 */
package com.gardenor.core.player.base

import android.app.Application
import android.content.res.Resources
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map as transformationsMap
import com.gardenor.core.player.utils.changeValue
import com.gardenor.util.lifecycle.SingleLiveEvent

abstract class BaseVM<D> constructor(application: Application) : AndroidViewModel(application) {

    protected val resources: Resources = application.resources
    var hasStarted = false //has start been called
        private set

    var data = SingleLiveEvent<D>()

    protected fun getColor(@ColorRes colorResId: Int): Int =
        ContextCompat.getColor(getApplication(), colorResId)

    protected fun getString(@StringRes stringResId: Int): String =
        getApplication<Application>().getString(stringResId)

    protected fun getString(@StringRes stringResId: Int, vararg args: Any?): String =
        getApplication<Application>().getString(stringResId, *args)

    /**
     * D and Y here are this function's own type parameters, not the class's D, so any LiveData can
     * be mapped.
     */
    fun <D, Y> LiveData<D>.map(
        func: (D) -> Y
    ): LiveData<Y> {
        return this.transformationsMap { d -> func.invoke(d) }
    }

    fun <D, Y> LiveData<D>.mapToMutable(
        func: (D) -> Y
    ): MutableLiveData<Y> {
        // The cast holds because map returns a MediatorLiveData.
        return this.transformationsMap { d -> func.invoke(d) } as MutableLiveData<Y>
    }

    /**
     * hasStarted is set only after data has received params.
     */
    open fun start(params: D) {
        this.data.changeValue(params)
        hasStarted = true
    }
}
