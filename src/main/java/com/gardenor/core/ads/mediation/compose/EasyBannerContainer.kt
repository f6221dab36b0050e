/*
 * Creates one mediation banner container state per composition from the current context and a
 * composition-bound coroutine scope, and destroys it when the composable leaves so its views and
 * adapters are released.
 */
package com.gardenor.core.ads.mediation.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberEasyMediationBannerContainerState(
  isVertical: Boolean = true,
  withAdmob: Boolean = true,
  withDfp: Boolean = true,
  vararg adapterDefinitions: EasyBannerAdapterDefinition
): EasyMediationBannerContainerState {
  val context = LocalContext.current
  val scope = rememberCoroutineScope()
  // The state is remembered without keys, so changes to isVertical, the flags or the definitions
  // after the first composition have no effect.
  val state = remember {
    EasyMediationBannerContainerState(
      context,
      scope,
      isVertical,
      withAdmob,
      withDfp,
      *adapterDefinitions
    )
  }

  DisposableEffect(state) {
    onDispose {
      state.destroy()
    }
  }

  return state
}
