/*
 * Picks the system settings screen that shows this app's notification options, based on the
 * running API level. It implements OpenPathHelper directly. Only the two context-based getIntent
 * overloads build an intent; bean info, the code-based lookups and open all return null or false,
 * and no code is needed.
 */
package com.quabezo.ui.helper.open

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.quabezo.models.api.common.JVBean

object NotificationSettingsPathHelper : OpenPathHelper {
    /**
     * Static entry point for Java callers. It passes null parameters, which none of the branches
     * read.
     */
    @JvmStatic
    fun getIntent(context: Context): Intent? = getIntent(context, null)

    override fun getIntent(context: Context, allParams: Map<String, String>?): Intent? {
        val justGoToAppSettings = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        val notificationSettings = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        // Order matters: API 33 also meets the O check, so the Tiramisu branch must come first.
        // For example, API 30 gets the notification page, while API 34 and API 24 both get the
        // details page.
        return when {
            justGoToAppSettings -> {
                // From API 33 this opens the app's details page, picked by package name.
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))
            }
            notificationSettings -> {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
            else -> {
                val uri = Uri.parse("package:${context.packageName}")
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
            }
        }
    }

    override fun getBeanInfo(code: Int, allParams: Map<String, String>?): JVBean.BeanInfo? = null
    override fun getIntent(context: Context, code: Int, allParams: Map<String, String>?): Intent? = null
    override fun getIntentForClassicUri(context: Context, pathSegments: List<String>?, allParams: Map<String, String>?): Intent? = null
    override fun isOldId(pathSegments: List<String>?): Boolean = false
    override fun needsCode() = false
    override fun open(context: Activity, code: Int, allParams: Map<String, String>?, from: String?) = false
}
