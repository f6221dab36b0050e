/*
 * Provides a composable that builds one banner container state from the current context and a
 * composition-bound coroutine scope, remembered across recompositions.
 */
package com.gardenor.core.ads.google.dfp.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberEasyDfpBannerContainerState(isVertical: Boolean = true): EasyDfpBannerContainerState {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    return remember { EasyDfpBannerContainerState(context, coroutineScope, isVertical) }
        .also {
            // Calls close on the remembered state when the composable leaves the composition, so
            // the banner view is released with it.
            DisposableEffect(it) {
                onDispose(it::close)
            }
        }
}
