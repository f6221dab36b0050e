@file:JvmName("IOUtil")

package com.gardenor.util.io

import android.content.Context
import android.content.res.Resources
import androidx.annotation.RawRes
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.Reader
import java.io.Writer
import java.util.Locale
import kotlin.math.ln
import kotlin.math.pow

/**
 * Copy [this] to [dest].
 * All content of [dest] will be overwritten if exists.
 * If [dest] does not exist, it will be created if possible
 *
 * @return true if the copy succeed and is not truncated; Otherwise return false
 */
fun File.safeCopyTo(dest: File): Boolean {
	try {
		// A missing destination is created first, because canWrite is false for a file that does
		// not exist.
		if (!dest.exists() && !dest.createNewFile()) return false
	} catch (e: Exception) {
		return false
	}
	return try {
		// An unreadable source or unwritable destination returns false without copying. Both
		// channels are closed by use.
		canRead() && dest.canWrite() && FileInputStream(this).channel.use { input ->
			FileOutputStream(dest).channel.use { output ->
				output.transferFrom(input, 0, input.size())
				true
			}
		}
	} catch (e: IOException) {
		false
	}
}

/**
 * Copy [this] to [out].
 *
 * Note: [this] and [out] are closed after copy
 *
 * @return true if the copy succeed and is not truncated; Otherwise false
 */
fun File.safeCopyTo(out: OutputStream): Boolean = try {
	FileInputStream(this)
} catch (e: IOException) {
	closeQuietly(out)
	null
}?.safeCopyTo(out) ?: false

/**
 * Copy [this] to [file].
 * Destination [File] is created by underlying [FileOutputStream] if not exits.
 * All content of the [File] will be overwritten if exists.
 *
 * Note: [this] and the destination stream are closed after copy
 *
 * @return true if the copy succeed and is not truncated; Otherwise false
 */
fun InputStream.safeCopyTo(file: File): Boolean = try {
	FileOutputStream(file)
} catch (e: IOException) {
	closeQuietly(this)
	null
}?.let { safeCopyTo(it) } ?: false

/**
 * Copy [this] to [out].
 *
 * Note: [this] and [out] are closed after copy
 *
 * @return true if the copy succeed and is not truncated; Otherwise false
 */
fun InputStream.safeCopyTo(out: OutputStream): Boolean {
	return try {
		// Both streams are closed even when the copy throws. Only IOException maps to false; other
		// exceptions propagate.
		use { input ->
			out.use { output ->
				input.copyTo(output)
			}
		}
		true
	} catch (e: IOException) {
		false
	}
}

/**
 * Copy [this] to [out].
 *
 * Note: [this] is closed after copy
 *
 * @return true if the copy succeed and is not truncated; Otherwise false
 */
fun Reader.safeCopyTo(out: Writer): Boolean {
	return try {
		use { input ->
			out.use { output ->
				input.copyTo(output)
			}
		}
		true
	} catch (e: IOException) {
		false
	}
}

/**
 * @see Reader.readText
 */
fun InputStream?.asString(): String? {
	return if (this == null) {
		null
	} else {
		// Decodes as UTF-8 and closes the stream after reading.
		InputStreamReader(this, Charsets.UTF_8).use { it.readText() }
	}
}

/**
 * @see InputStream.asString
 */
fun convertStreamToString(inputStream: InputStream?): String? = inputStream.asString()

fun closeQuietly(closeable: Closeable?) {
	// Any exception from close is swallowed, not only IOException.
	try {
		closeable?.close()
	} catch (ioe: Exception) {
		// ignore
	}
}

/**
 * Copy [from] to [to]
 *
 * @return true if the copy succeed and is not truncated; Otherwise return false
 */
fun copy(from: InputStream?, to: OutputStream?): Boolean {
	return from != null && to != null && from.safeCopyTo(to)
}

/**
 * Copy [from] to [to]
 *
 * @return true if the copy succeed and is not truncated; Otherwise return false
 */
fun copy(from: File?, to: File?): Boolean {
	return from != null && to != null && from.safeCopyTo(to)
}

/**
 * Copy [from] to [to]
 *
 * @return true if the copy succeed and is not truncated; Otherwise return false
 */
fun copy(from: Reader?, to: Writer?): Boolean {
	return from != null && to != null && from.safeCopyTo(to)
}

/**
 * Convert byte count to human readable string
 * For example 1024 Bytes become 1.0 KiB when [si] is false
 *
 * @param bytes Bytes count to convert
 * @param si Use powers of 1000 (International system of units) instead of powers of 1024
 * @param locale The [Locale] to use for the target strings
 * @return human readable value for a specified bytes
 */
@JvmOverloads
fun humanReadableByteCount(bytes: Long, si: Boolean, locale: Locale = Locale.getDefault()): String {
	val unit = if (si) 1000 else 1024
	// Values below one unit are printed as whole bytes, e.g. 999 with si gives "999 B".
	if (bytes < unit) {
		return "$bytes B"
	}
	// exp is the largest power of unit not above bytes, e.g. 1536 with si false gives exp 1 and
	// "1.5 KiB".
	val exp = (ln(bytes.toDouble()) / ln(unit.toDouble())).toInt()
	// Index exp - 1 picks the prefix, from kilo (1) to exa (6); binary prefixes get an "i".
	// Long.MAX_VALUE gives at most exp 6, so the index stays in range.
	val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + if (si) "" else "i"
	// The locale decides the decimal separator, e.g. "1,5 KiB" under a comma locale.
	return String.format(locale, "%.1f %sB", bytes / unit.toDouble().pow(exp.toDouble()), pre)
}

/**
 * @see getRawString
 */
fun Context.getRawTextFile(@RawRes rawRes: Int): String? {
	return resources.getRawString(rawRes)
}

/**
 * Read raw text file content and parse it into [String]
 *
 * @param rawRes The resource identifier
 */
fun Resources.getRawString(@RawRes rawRes: Int): String? {
	return openRawResource(rawRes).asString()
}
