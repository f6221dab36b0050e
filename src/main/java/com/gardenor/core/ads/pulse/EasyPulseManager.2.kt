package com.gardenor.core.ads.pulse

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps a single DataStore per process for the wbdPulse preferences file.
 */
val Context.prefs: DataStore<Preferences> by preferencesDataStore("wbdPulse")
