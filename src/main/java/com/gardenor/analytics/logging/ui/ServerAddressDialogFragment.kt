/*
 * Shows an alert dialog with one URI text field prefilled with the current Logging host. Pressing
 * OK passes the typed text to Logging.setHost and also stores it in savedAddress, so the new host
 * takes effect now and is kept in preferences.
 */
package com.gardenor.analytics.logging.ui

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.gardenor.analytics.logging.getHost
import com.gardenor.analytics.logging.setHost
import com.gardenor.analytics.logging.Logging
import com.gardenor.util.application.stringPref

class ServerAddressDialogFragment : AppCompatDialogFragment() {
    /**
     * A stringPref delegate over the "analytics" file and the "analyticsServer" key; the Compose
     * dialog writes the same file and key directly.
     */
    private var savedAddress by stringPref(PREF_FILE_NAME, ANALYTICS_SERVER)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val logHost = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            // Prefilled so that pressing OK without editing saves the current host again.
            setText(Logging.getHost())
        }

        return AlertDialog.Builder(requireContext())
            .setTitle("Adresse du serveur d'analytics")
            .setView(logHost)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                Logging.setHost(logHost.text.toString())
                savedAddress = logHost.text.toString()
                dismiss()
            }
            .create()
    }

    companion object {
        const val PREF_FILE_NAME = "analytics"
        const val ANALYTICS_SERVER = "analyticsServer"
    }
}
