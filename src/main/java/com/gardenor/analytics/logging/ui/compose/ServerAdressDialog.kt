/*
 * Compose versions of the server address dialog. ServerAddressDialog is a stateless AlertDialog
 * whose text and confirm action come from the caller. AnalyticsAdressDialog owns the edited host
 * text and draws its dialog slot only while the shared state is shown. On confirm it applies the
 * host to Logging, saves it in preferences and hides itself. ServerAddressDialog's parameters
 * match that slot in order, so it can replace the default slot.
 */
package com.gardenor.analytics.logging.ui.compose

import android.content.Context
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.gardenor.analytics.logging.Logging
import com.gardenor.analytics.logging.getHost
import com.gardenor.analytics.logging.setHost

/**
 * Only a dismiss request sets dialogState.isShown to false here. The confirm button just calls
 * onConfirm, so onConfirm must hide the dialog if that is wanted.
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

@Composable
fun AnalyticsAdressDialog(
        state: ServerAddressDialogState = rememberServerAddressDialogState(),
        dialog: @Composable (
                state: ServerAddressDialogState,
                title: String,
                host: String,
                onHostChange: (String) -> Unit,
                onDone: () -> Unit
        ) -> Unit = { dialogState, title, host, onHostChange, onDone ->
          AlertDialog(
                  onDismissRequest = { dialogState.isShown = false },
                  confirmButton = {
                    TextButton(onClick = onDone) {
                      Text(stringResource(android.R.string.ok))
                    }
                  },
                  title = { Text(title) },
                  text = { TextField(value = host, onValueChange = onHostChange) },
          )
        }
) {
  val context = LocalContext.current
  // Read from Logging once and then kept while this composable stays in composition, even while
  // the dialog is hidden. Edits reach Logging only on confirm, so text left behind by a dismiss
  // shows up again when the dialog reopens.
  val (logHost, setLogHost) = remember { mutableStateOf(Logging.getHost()) }

  if (state.isShown) {
    dialog(
            state,
            "Adresse du serveur d'analytics",
            logHost,
            setLogHost,
    ) {
      Logging.setHost(logHost)
      // Uses the same file and key as ServerAddressDialogFragment's savedAddress.
      val sharedPreferences = context.getSharedPreferences("analytics", Context.MODE_PRIVATE)
      val editor = sharedPreferences.edit()
      editor.putString("analyticsServer", logHost)
      // apply() queues the write without blocking. Setting isShown to false then removes the
      // dialog on the next recomposition.
      editor.apply()
      state.isShown = false
    }
  }
}

/**
 * isShown starts from shown; later changes made through the state are kept across recompositions.
 */
@Composable
fun rememberServerAddressDialogState(
        shown: Boolean = false
) = remember { ServerAddressDialogState(shown) }
