@file:JvmName("FileUtil")

package com.gardenor.util.io

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.core.os.EnvironmentCompat
import java.io.File

private const val SHARE_DIR_NAME = "share"

/**
 * [FileProvider] authority.
 * Concat of [Context.getPackageName] and [FILE_PROVIDER_AUTH_SUFFIX]
 */
val Context.fileProviderAuthority
    get() = "${packageName}$FILE_PROVIDER_AUTH_SUFFIX"

/**
 * Compute all file size of this folder (recursively)
 *
 * Walk method is file system oriented
 *
 * @see java.io.File.walkTopDown
 */
fun File.computeSize() = walk()
    .filter { it.isFile }
    .sumByLong { it.length() }

/**
 * Delete recursively
 */
@JvmOverloads
fun File.deleteRecursively(deleteRoot: Boolean = true) {
    if (exists()) {
        // Bottom-up order deletes children before their directory, since File.delete fails on a
        // non-empty directory. With deleteRoot false, the root itself is kept.
        walkBottomUp().forEach { file ->
            if (file != this || deleteRoot) {
                file.delete()
            }
        }
    }
}

const val FILE_PROVIDER_AUTH_SUFFIX = ".fileprovider"

/**
 * [FileProvider] shared folder [File].
 *
 * Path: `{externalFilesDir}/` + [SHARE_DIR_NAME] if external directory is mounted or `{filesDir}/` + [SHARE_DIR_NAME] otherwise
 *
 * Create the folder if needed
 * @return shared folder [File]
 *
 * @see Context.getExternalFilesDir
 * @see Context.getFilesDir
 */
fun Context.getShareDir(): File? {
    // External app storage is used only if it exists and is mounted. Otherwise internal filesDir
    // is used.
    val appDir = getExternalFilesDir(null)
            ?.takeIf { it.exists() && EnvironmentCompat.getStorageState(it) == Environment.MEDIA_MOUNTED }
        ?: filesDir
    val dir = File(appDir, SHARE_DIR_NAME)
    // Returns null when the folder is missing and cannot be created.
    return dir.takeIf { it.exists() || it.mkdirs() }
}

/**
 * Get a [FileProvider] [Uri] to [toShare] if [FileProvider.getUriForFile] authorizes it.
 *
 * It will take [toShare] only if it is in the shared path.
 *
 * If [toShare] is not in a shared path and [copyToRightDir] is true,
 * it will copy the [toShare] file to a sharable folder and return it's value URI.
 *
 * Note: [FileProvider] is defined from the variant authority (see [fileProviderAuthority])
 * A sharable folder is defined from [getShareDir]
 *
 * @param toShare [File] to share
 * @param copyToRightDir if true allows to copy [toShare]
 * to a sharable directory
 *
 * @see FileProvider
 */
@JvmOverloads
fun Context.getShareUri(toShare: File, copyToRightDir: Boolean = true): Uri? {
    return try {
        FileProvider.getUriForFile(this, fileProviderAuthority, toShare)
    } catch (e: IllegalArgumentException) {
        // getUriForFile throws IllegalArgumentException for a file outside the provider roots. The
        // file is then copied into the share dir, overwriting any file with the same name. Returns
        // null when copying is disabled or there is no share dir.
        getShareDir()
            ?.takeIf { copyToRightDir }
            ?.let {
                val newFile = File(it, toShare.name)
                toShare.copyTo(newFile, true)
                newFile
            }
            ?.let { FileProvider.getUriForFile(this, fileProviderAuthority, it) }
    }
}

/**
 * Determine if [File] [file] is a [File.directory]'s descendant
 *
 * Returns true if [file] is a descendant of this [File]. Otherwise, returns false.
 *
 * @param file Hypothetical descendant [File]
 * @return If [file] is a [File.directory]'s descendant
 *
 * @see File.isDirectory
 */
fun File.isParent(file: File): Boolean {
    if (isDirectory) {
        // Starts from the file's parent, so a directory is not its own parent.
        var parent: File? = file.parentFile
        while (parent != null) {
            if (parent == this) return true
            parent = parent.parentFile
        }
    }

    return false
}

private inline fun <T> Sequence<T>.sumByLong(selector: (T) -> Long): Long {
    var sum = 0L
    for (element in this) {
        sum += selector(element)
    }
    return sum
}
