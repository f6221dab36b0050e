package com.gardenor.analytics.logging.ui.compose

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType

/**
 * Stateless: the caller holds logHost and must feed onLogHostChanged back into it, or typing has
 * no visible effect.
 */
@Composable
fun ServerAddressDialog(
    dialogState: ServerAddressDialogState,
    title: String,
    logHost: String,
    onLogHostChanged: (String) -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = { dialogState.isShown = false },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(stringResource(android.R.string.ok))
            }
        },
        title = {
            Text(text = title)
        },
        text = {
            TextField(
                value = logHost,
                onValueChange = onLogHostChanged,
                keyboardOptions = KeyboardOptions(autoCorrect = false, keyboardType = KeyboardType.Uri),
            )
        },
    )
}
