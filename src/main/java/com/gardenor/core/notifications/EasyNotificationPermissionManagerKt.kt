/*
 * Preferences DataStore named "easyNotifs", available as an extension on any Context.
 */
package com.gardenor.core.notifications

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.prefs by preferencesDataStore("easyNotifs")
