/*
 * Uses the content provider lifecycle to capture the application context and start SDK setup when
 * the provider is created. onCreate stores the context in the companion's appContext. It then
 * launches the shared SdkInitializer in a coroutine on the IO dispatcher, so onCreate returns
 * without waiting for setup to finish.
 */
package com.dailymotion.android.player.sdk

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sdkinit.SdkInitializer

class PlayerSdkInitProvider : ContentProvider() {

    companion object {
        /**
         * Set only by onCreate; reading it before then throws
         * UninitializedPropertyAccessException, as with any lateinit property.
         */
        lateinit var appContext: Context
            private set
        val sdkInitializer: SdkInitializer = SdkInitializer()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw Exception("unimplemented")
    }

    override fun getType(uri: Uri): String? {
        throw Exception("unimplemented")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw Exception("unimplemented")
    }

    override fun onCreate(): Boolean {
        // With a null context nothing is stored or started, yet onCreate still returns true.
        context?.let {
            appContext = it
            // A new scope whose Job is not kept, so nothing here can cancel or await the launched
            // work.
            CoroutineScope(Dispatchers.IO).launch {
                sdkInitializer.initialize(appContext)
            }
        }
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        throw Exception("unimplemented")
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        throw Exception("unimplemented")
    }
}
