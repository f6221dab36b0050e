/*
 * LiveData helpers for thread-aware updates, a shared no-op observer and null-skipping
 * observation.
 */
@file:JvmName("LiveDataUtil")

package com.gardenor.util.lifecycle

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * setValue only works on the main thread, so the loopers are compared to fall back to postValue
 * elsewhere.
 */
internal fun <T> MutableLiveData<T>.changeValue(value: T?) {
    if (Looper.getMainLooper() == Looper.myLooper()) setValue(value)
    else postValue(value)
}

/** An observer that ignores every value. */
@PublishedApi
internal object EmptyObserver : Observer<Any?> {
    override fun onChanged(value: Any?) = Unit
}

/**
 * One shared instance serves every T because onChanged ignores its argument.
 */
@Suppress("NOTHING_TO_INLINE")
@PublishedApi
internal inline fun <T> emptyObserver(): Observer<T> = EmptyObserver as Observer<T>

fun <T> LiveData<T>.observeNotNull(lifecycleOwner: LifecycleOwner, observer: (T) -> Unit) =
    observe(lifecycleOwner) { value ->
        if (value != null) observer(value)
    }

/**
 * Re-sets the current value so observers are notified again.
 */
fun <T> MutableLiveData<T>.refresh() = changeValue(value)
