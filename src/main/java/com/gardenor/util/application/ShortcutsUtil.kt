@file:JvmName("ShortcutsUtil")

package com.gardenor.util.application

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.gardenor.util.R
import com.gardenor.util.compat.PENDING_INTENT_UPDATE_CURRENT_IMMUTABLE

/*
 * Helper methods to create dynamic app Shortcuts.
 */

private const val EXTRA_FROM_APP_SHORTCUT = "android_app_shortcut"
private const val MAX_DISPLAYED_SHORTCUTS = 4

/**
 * Cached last issued numeric shortcut id; -1 means not yet read from the ShortcutManager. It lives
 * only as long as the process.
 */
private var id = -1

@TargetApi(Build.VERSION_CODES.M)
fun Context.addDynamicShortcuts(uri: Uri, @DrawableRes icon: Int, label: String) {
    // The overload called here does nothing below N_MR1, even though this check allows M.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //NOSONAR
        addDynamicShortcuts(
            uri,
            Icon.createWithResource(this, icon),
            label
        )
    }
}

fun Context.disableShortcut(shortcutId: String) {
    disableShortcuts(listOf(shortcutId))
}

fun Context.disableShortcuts(shortcutIds: List<String>) {
    // Does nothing below N_MR1 or when the ShortcutManager is unavailable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        ContextCompat.getSystemService(this, ShortcutManager::class.java)?.disableShortcuts(shortcutIds)
    }
}

fun Context.enableShortcut(shortcutId: String) {
    enableShortcuts(listOf(shortcutId))
}

fun Context.enableShortcuts(shortcutIds: List<String>) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        ContextCompat.getSystemService(this, ShortcutManager::class.java)?.enableShortcuts(shortcutIds)
    }
}

fun getDynamicShortcutIntent(uri: Uri): Intent {
    return Intent(Intent.ACTION_VIEW, uri).apply {
        // isAppOpenedByShortcut reads this extra to detect a launch from a shortcut.
        putExtra(EXTRA_FROM_APP_SHORTCUT, true)
    }
}

/**
 * Counts the dynamic shortcuts whose id is not purely numeric.
 */
@TargetApi(Build.VERSION_CODES.N_MR1)
fun ShortcutManager.getHistoricAppShortcutRank(): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        // Numeric ids come from getNextShortcutId, so this ranks a new shortcut after the others.
        // Example: ids "a", "b", "3" give 2.
        dynamicShortcuts.count { !TextUtils.isDigitsOnly(it.id) }
    } else {
        -1
    }

// Next numeric id, starting after the highest numeric id among existing dynamic shortcuts
private fun Context.getNextShortcutId(): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        if (id == -1) {
            val dynamicShortcuts: List<ShortcutInfo>? =
                ContextCompat.getSystemService(this, ShortcutManager::class.java)?.dynamicShortcuts
            // Non-numeric ids count as -1, so with no numeric dynamic shortcuts the counter stays
            // -1 and the first id issued is 0.
            id = dynamicShortcuts?.asSequence()?.map { it.id.toIntOrNull() ?: -1 }?.maxOrNull() ?: -1
        }
        // At Int.MAX_VALUE this returns 0 instead of incrementing past the limit.
        if (id == Int.MAX_VALUE) { 0 } else { ++id }
    } else {
        -1
    }
}

fun Intent.isAppOpenedByShortcut(): Boolean {
    // False when the extra is absent.
    return getBooleanExtra(EXTRA_FROM_APP_SHORTCUT, false)
}

/**
 * Sends an intent to ask launcher to pin given widget on home screen.
 */
@TargetApi(Build.VERSION_CODES.O)
inline fun <reified T : Any> Context.reifiedRequestPinAddWidget(): Boolean = requestPinAddWidget(T::class.java)

/**
 * Sends an intent to ask launcher to pin given widget on home screen.
 */
@TargetApi(Build.VERSION_CODES.O)
fun <T : Any> Context.requestPinAddWidget(widgetClass: Class<T>): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        return ContextCompat.getSystemService(this, AppWidgetManager::class.java)?.run {
            // The && stops early, so no request is sent when pinning is unsupported; a missing
            // manager also gives false.
            isRequestPinAppWidgetSupported && requestPinAppWidget(ComponentName(this@requestPinAddWidget, widgetClass), null, null)
        } ?: false
    }
    return false
}

/**
 * Sends an intent to pin a shortcut, requesting confirmation from the user if necessary.
 */
@SuppressLint("ObsoleteSdkInt")
@TargetApi(Build.VERSION_CODES.O)
fun Context.requestPinShortcut(shortcutId: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        ContextCompat.getSystemService(this, ShortcutManager::class.java)?.let {
            if (it.isRequestPinShortcutSupported) {
                // Only the id is set on this ShortcutInfo.
                val shortcut = ShortcutInfo.Builder(this, shortcutId).build()
                // Request code 0 is used on every call, so all pin results go through the same
                // PendingIntent.
                it.requestPinShortcut(
                    shortcut,
                    PendingIntent.getBroadcast(
                        this,
                        0,
                        it.createShortcutResultIntent(shortcut),
                        PENDING_INTENT_UPDATE_CURRENT_IMMUTABLE
                    ).intentSender
                )
            }
        }
    }
}

@TargetApi(Build.VERSION_CODES.N_MR1)
fun Context.addDynamicShortcuts(uri: Uri, icon: Icon, label: String?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        val shortcutManager = ContextCompat.getSystemService(this, ShortcutManager::class.java) ?: return

        // Only MAX_DISPLAYED_SHORTCUTS shortcuts are displayed,
        // so no need to add more when the manifest shortcuts already fill them
        val manifestShortcutsCount = shortcutManager.manifestShortcuts.size
        if (manifestShortcutsCount >= MAX_DISPLAYED_SHORTCUTS) {
            return
        }

        val dynamicShortcuts = shortcutManager.dynamicShortcuts

        // Already a shortcut for this link
        if (dynamicShortcuts.any { it.intent?.data == uri }) {
            return
        }

        // Taken before any removal; the counter only grows, so ids of removed shortcuts are not
        // reused.
        val shortcutId = getNextShortcutId()

        // Too many shortcuts: keep only as many lowest-ranked dynamic shortcuts as leave one slot free
        if ((dynamicShortcuts.size + manifestShortcutsCount) >= MAX_DISPLAYED_SHORTCUTS) {
            // Sorted by rank, the first (MAX_DISPLAYED_SHORTCUTS - 1 - manifestShortcutsCount)
            // entries are kept and the rest removed. Example: 1 manifest shortcut and dynamic ranks
            // 0, 1, 2 keep ranks 0 and 1 and remove 2. With no manifest shortcuts, three are kept.
            shortcutManager.removeDynamicShortcuts(dynamicShortcuts.sortedBy(ShortcutInfo::getRank)
                .drop(MAX_DISPLAYED_SHORTCUTS - 1 - manifestShortcutsCount).map(ShortcutInfo::getId))
        }
        val shortcutTitle = if (label.isNullOrEmpty()) getString(R.string.no_title) else label
        shortcutManager.addDynamicShortcuts(listOf(
            ShortcutInfo.Builder(this, shortcutId.toString())
                .setShortLabel(shortcutTitle)
                .setLongLabel(shortcutTitle)
                .setRank(shortcutManager.getHistoricAppShortcutRank())
                .setIcon(icon)
                .setIntent(getDynamicShortcutIntent(uri))
                .build()
        ))
    }
}
