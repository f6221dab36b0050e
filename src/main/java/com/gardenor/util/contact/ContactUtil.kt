/*
 * Builds a support email whose body carries the device model, SDK level, app version and code,
 * locale language and country, optional caller text and the Batch installation ID, then opens a
 * chooser for it. Nothing is launched unless the address matches the email pattern and the subject
 * is non-blank.
 */
@file:JvmName("ContactUtil")

package com.gardenor.util.contact

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Patterns
import com.batch.android.Batch
import com.gardenor.util.R
import com.gardenor.util.application.versionCode
import com.gardenor.util.application.versionName
import java.util.Locale

@JvmOverloads
fun Context.sendSupportMail(address: String, subject: String, object_: String? = null) {
    // Invalid input is dropped silently; no error is raised or returned.
    if (address.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(address).matches() && subject.isNotBlank()) {

        val mailIntent = Intent(Intent.ACTION_SENDTO)
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.support_mail_body,
                Build.MODEL,
                Build.VERSION.SDK_INT,
                versionName + " ($versionCode)",
                Locale.getDefault().displayLanguage,
                Locale.getDefault().displayCountry,
                object_ ?: "",
                Batch.User.getInstallationID(), ))
        // The selector limits resolution to apps handling mailto: URIs, while the recipient,
        // subject and body stay as extras on mailIntent.
        mailIntent.selector = Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"))
        startActivity(
            Intent.createChooser(
                mailIntent,
                getString(R.string.contact_us),
            ),
        )
    }
}
