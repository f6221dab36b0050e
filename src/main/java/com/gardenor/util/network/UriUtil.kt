@file:JvmName("UriUtil")

package com.gardenor.util.network

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log

// Helper methods for dealing with URIs.

private const val TAG = "UriUtil"

private val PUBLIC_DL_URI = Uri.parse("content://downloads/public_downloads")

private const val DATA_COLUMN = MediaStore.MediaColumns.DATA
private const val ID_SELECTION = "_id=?"

/**
 * Gets the file path of the given Uri.
 * @param context The app context, used to read the [android.content.ContentResolver]
 * @param uri The Uri to query.
 */
private fun getDataColumn(context: Context, uri: Uri, selection: String? = null, selectionArgs: Array<String>? = null): String? {
    return try {
        context.contentResolver.query(uri, arrayOf(DATA_COLUMN), selection, selectionArgs, null)?.use { cursor ->
            val column_index = cursor.getColumnIndexOrThrow(DATA_COLUMN)
            if (cursor.moveToFirst() && !cursor.isNull(column_index)) {
                cursor.getString(column_index)
            } else null
        }
    } catch (iae: IllegalArgumentException) {
        Log.w(TAG, "This picture doesn't see to be directly accessible")
        null
    } catch (se: SecurityException) {
        Log.w(TAG, "This picture doesn't see to be directly accessible")
        null
    }
}

/**
 * Whether the Uri authority is ExternalStorageProvider.
 * @param uri The Uri to check.
 * @return Whether the Uri authority is  ExternalStorageProvider.
 */
fun Uri.isExternalStorageDocument(): Boolean {
    return authority == "com.android.externalstorage.documents"
}

/**
 * Whether the Uri authority is DownloadsProvider.
 * @param uri The Uri to check.
 * @return Whether the Uri authority is DownloadsProvider.
 */
fun Uri.isDownloadsDocument(): Boolean {
    return authority == "com.android.providers.downloads.documents"
}

/**
 * Whether the Uri authority is MediaProvider.
 * @param uri The Uri to check.
 * @return Whether the Uri authority is MediaProvider.
 */
fun Uri.isMediaDocument(): Boolean {
    return authority == "com.android.providers.media.documents"
}

/**
 * Gets the file path of the given Uri.
 * @param context The app context, used to read the [android.content.ContentResolver]
 * @param self The Uri to query.
 */
fun Uri.toFilePath(context: Context): String? {
    var path: String? = null

    // DocumentProvider
    if (DocumentsContract.isDocumentUri(context, this)) {
        when {
            isExternalStorageDocument() -> {
                val split = DocumentsContract.getDocumentId(this).split(':')
                if (split[0] == "primary") {
                    path = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            }

            isDownloadsDocument() -> {
                path = try {
                    val id = DocumentsContract.getDocumentId(this).toLong()
                    val uri = ContentUris.withAppendedId(PUBLIC_DL_URI, id)
                    getDataColumn(context, uri)
                } catch (nfe: NumberFormatException) { // To avoid invalid document id : raw:/...
                    null
                }
            }

            isMediaDocument() -> {
                val split = DocumentsContract.getDocumentId(this).split(':')
                val contentUri: Uri? = when (split[0]) {
                    "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> null
                }
                path = if (contentUri != null) {
                    getDataColumn(context, contentUri, ID_SELECTION, arrayOf(split[1]))
                } else null
            }
        }
    } else if (scheme.equals(ContentResolver.SCHEME_CONTENT, ignoreCase = true)) {
        path = getDataColumn(context, this)
    } else if (scheme.equals(ContentResolver.SCHEME_FILE, ignoreCase = true)) {
        path = this.path
    }

    return path
}

fun getFilePath(context: Context, uri: Uri): String? {
    return uri.toFilePath(context)
}
