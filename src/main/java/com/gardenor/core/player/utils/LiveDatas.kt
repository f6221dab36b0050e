/*
 * Two LiveData helpers: one picks how to write by the calling thread, the other forwards only
 * non-null values to the observer.
 */
package com.gardenor.core.player.utils

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

internal fun <T> MutableLiveData<T>.changeValue(value: T) {
    // value may only be set on the main thread; from other threads postValue hands it over
    // asynchronously.
    if (Looper.getMainLooper() == Looper.myLooper()) {
        this.value = value
    } else {
        postValue(value)
    }
}

internal fun <T> LiveData<T>.observeNotNull(lifecycleOwner: LifecycleOwner, observer: (value: T) -> Unit) {
    observe(lifecycleOwner) { value ->
        if (value !== null) {
            observer(value)
        }
    }
}
