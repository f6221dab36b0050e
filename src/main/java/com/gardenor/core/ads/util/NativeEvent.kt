/*
 * Models the events a native ad source can emit: only Load carries a typed ad, while every other
 * case uses Nothing so it fits any NativeEvent<T>.
 */
package com.gardenor.core.ads.util

import android.view.View

internal sealed interface NativeEvent<out T> {
    data class Load<T>(val ad: T) : NativeEvent<T>
    data class BannerLoad(val banner: View) : NativeEvent<Nothing>
    object NoNative : NativeEvent<Nothing>
    data class Error(val adType: String, val error: Throwable?) : NativeEvent<Nothing>
    object Click : NativeEvent<Nothing>
    object Closed : NativeEvent<Nothing>
    data class Event(val name: String, val info: String) : NativeEvent<Nothing>
}
