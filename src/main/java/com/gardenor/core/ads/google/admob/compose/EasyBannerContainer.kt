/*
 * Creates one EasyAdmobBannerContainerState per composition and destroys it when it leaves;
 * because remember has no keys, a later change to isVertical or the context does not rebuild the
 * state.
 */
package com.gardenor.core.ads.google.admob.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

@Composable
public fun rememberEasyAdmobBannerContainerState(
    isVertical: Boolean = true,
): EasyAdmobBannerContainerState {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val state = remember {
        EasyAdmobBannerContainerState(context, scope, isVertical)
    }
    DisposableEffect(state) {
        onDispose {
            state.destroy()
        }
    }
    return state
}
