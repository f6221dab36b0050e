/*
 * Keeps the dialog's visibility in Compose snapshot state, so changing isShown recomposes whatever
 * reads it.
 */
package com.gardenor.analytics.logging.ui.compose

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

@Stable
class ServerAddressDialogState(isShown: Boolean = false) {
    var isShown by mutableStateOf(isShown)
}
