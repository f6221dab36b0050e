/*
 * Version-compatibility helpers for Android. Each function checks Build.VERSION.SDK_INT and calls
 * the newer, typed or non-deprecated platform API when it exists, falling back to the older
 * deprecated call otherwise. Most readers come in pairs, where a reified inline overload passes or
 * mirrors T::class.java for an overload that takes a Class; the fallbacks often add their own type
 * checks so that a mismatched value gives null. The functions keep no shared state, but
 * setColorFilterCompat depends on toBlendMode and setTargetElevationCompat on ELEVATION_PARAM.
 * @file:JvmName makes them static methods of CompatUtil for Java callers.
 */
@file:JvmName("CompatUtil")

package com.gardenor.util.compat

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.StatFs
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.SparseArray
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.os.ParcelCompat

import com.gardenor.util.R

import java.io.File
import java.io.Serializable

@JvmField
val PENDING_INTENT_UPDATE_CURRENT_IMMUTABLE = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT

/**
 * The JvmName lets Java callers write CompatUtil.append(builder, text, what, flags); it forwards
 * unchanged and returns the same builder.
 */
@JvmName("append")
fun SpannableStringBuilder.appendCompat(text: CharSequence, what: Any, flags: Int): SpannableStringBuilder =
  append(text, what, flags)

/**
 * clazz is consulted only on API 33+, where the platform filters by type; below that the untyped
 * getter is used and T is only inferred.
 */
fun <T : Parcelable> Intent.getParcelableExtraCompat(key: String?, clazz: Class<T>): T? {
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getParcelableExtra(key, clazz)
  } else {
    @Suppress("DEPRECATION")
    getParcelableExtra(key)
  }
}

/**
 * Reified shortcut that supplies T::class.java to the Class-taking overload.
 */
inline fun <reified T : Parcelable> Intent.getParcelableExtraCompat(key: String?): T? =
  getParcelableExtraCompat(key, T::class.java)

/**
 * A null file gives 0. Otherwise this is available block count times block size, for example 1000
 * available blocks of 4096 bytes give 4,096,000.
 */
fun File?.getAvailableSpace(): Long = this?.let { StatFs(it.absolutePath).let { fs -> fs.availableBlocksLong * fs.blockSizeLong } } ?: 0L

/**
 * An Activity answers through its own window manager, API 30+ uses Context.display, and other
 * contexts on older releases look up the WindowManager service, giving null if that lookup fails.
 */
@Suppress("DEPRECATION")
@JvmName("getDisplay")
fun Context.getDisplayCompat(): Display? = if (this is Activity) windowManager.defaultDisplay
  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) this.display
  else ContextCompat.getSystemService(this, WindowManager::class.java)?.defaultDisplay

/**
 * Same split as the Intent reader: the typed getter on API 33+, the untyped getter otherwise.
 */
fun <T : Parcelable> Bundle.getParcelableCompat(key: String?, clazz: Class<T>): T? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getParcelable(key, clazz)
  } else {
    @Suppress("DEPRECATION")
    getParcelable(key)
  }

inline fun <reified T : Parcelable> Bundle.getParcelableCompat(key: String?): T? =
  getParcelableCompat(key, T::class.java)

/**
 * The fallback keeps the list only when it holds no null element, so a stored [a, null] yields
 * null instead of a list with a hole; element types are not checked here.
 */
fun <T : Parcelable> Bundle.getParcelableArrayListCompat(key: String?, clazz: Class<T>): ArrayList<T>? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getParcelableArrayList(key, clazz)
  } else {
    @Suppress("DEPRECATION")
    getParcelableArrayList<T>(key)?.takeIf { list -> list.all { required -> required != null } }
  }

inline fun <reified T : Parcelable> Bundle.getParcelableArrayListCompat(key: String?): ArrayList<T>? =
  getParcelableArrayListCompat(key, T::class.java)

/**
 * The fallback copies into a new Array<T>; any element that is not a T, or is null, makes the
 * whole result null.
 */
inline fun <reified T : Parcelable> Bundle.getParcelableArrayCompat(key: String?): Array<T>? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getParcelableArray(key, T::class.java)
  } else {
    @Suppress("DEPRECATION")
    val array = getParcelableArray(key) ?: return null
    // Array's constructor is inline, so this return null leaves the whole function from inside the
    // initializer; for [A, B] where B is not a T the result is null, not a partial array.
    Array(array.size) { array[it] as? T ?: return null }
  }

/**
 * The fallback builds its array reflectively so that its runtime component type is clazz; a stored
 * element of another type then fails with ArrayStoreException instead of returning null.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Parcelable> Bundle.getParcelableArrayCompat(key: String?, clazz: Class<T>): Array<T>? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getParcelableArray(key, clazz)
  } else {
    @Suppress("DEPRECATION")
    val array = getParcelableArray(key) ?: return null
    (java.lang.reflect.Array.newInstance(clazz, array.size) as Array<T>).also { result ->
      array.forEachIndexed { index, value -> result[index] = value as T }
    }
  }

/**
 * The fallback scans every value and returns null on the first one that is not a T; if all pass,
 * the same SparseArray instance is returned under a cast. An empty one passes.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> Bundle.getSparseParcelableArrayCompat(key: String?): SparseArray<T>? {
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getSparseParcelableArray(key, T::class.java)
  } else {
    @Suppress("DEPRECATION")
    val sparseArray = getSparseParcelableArray<Parcelable>(key) ?: return null
    for (i in 0 until sparseArray.size()) {
      if (sparseArray.valueAt(i) !is T) {
        return null
      }
    }
    sparseArray as SparseArray<T>
  }
}

/**
 * isInstance is false for null, so a null value, like a value of another class, makes the result
 * null.
 */
fun <T : Parcelable> Bundle.getSparseParcelableArrayCompat(key: String?, clazz: Class<T>): SparseArray<T>? {
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getSparseParcelableArray(key, clazz)
  } else {
    @Suppress("DEPRECATION")
    val sparseArray = getSparseParcelableArray<T>(key) ?: return null
    for (i in 0 until sparseArray.size()) {
      if (!clazz.isInstance(sparseArray.valueAt(i))) {
        return null
      }
    }
    sparseArray
  }
}

/**
 * On older releases a value of another type gives null through the safe cast.
 */
inline fun <reified T : Serializable> Bundle.getSerializableCompat(key: String?): T? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getSerializable(key, T::class.java)
  } else {
    @Suppress("DEPRECATION")
    getSerializable(key) as? T
  }

/**
 * The value is kept only if clazz.isInstance accepts it, then cast through clazz, so a mismatch or
 * a missing key gives null.
 */
fun <T : Serializable> Bundle.getSerializableCompat(key: String?, clazz: Class<T>): T? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getSerializable(key, clazz)
  } else {
    @Suppress("DEPRECATION")
    getSerializable(key)?.takeIf(clazz::isInstance)?.let(clazz::cast)
  }

/**
 * Unlike the Bundle list reader, this fallback checks every element with clazz.isInstance; null
 * elements fail it too, so such a list gives null.
 */
fun <T : Parcelable> Intent.getParcelableArrayListExtraCompat(key: String?, clazz: Class<T>): ArrayList<T>? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getParcelableArrayListExtra(key, clazz)
  } else {
    @Suppress("DEPRECATION")
    getParcelableArrayListExtra<T>(key)?.takeIf { list -> list.all { clazz.isInstance(it) } }
  }

/**
 * Each element is tested against the reified T, and the same list is then returned under an
 * unchecked cast.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> Intent.getParcelableArrayListExtraCompat(key: String?): ArrayList<T>? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getParcelableArrayListExtra(key, T::class.java)
  } else {
    @Suppress("DEPRECATION")
    getParcelableArrayListExtra<Parcelable>(key)?.takeIf { list -> list.all { it is T } } as ArrayList<T>?
  }

/**
 * Same copy-and-check as the Bundle array reader: one mismatched or null element makes the result
 * null.
 */
inline fun <reified T : Parcelable> Intent.getParcelableArrayExtraCompat(key: String?): Array<T>? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getParcelableArrayExtra(key, T::class.java)
  } else {
    @Suppress("DEPRECATION")
    val array = getParcelableArrayExtra(key) ?: return null
    Array(array.size) { array[it] as? T ?: return null }
  }

/**
 * As in the Bundle version, the array is created with component type clazz, so a stored value of
 * another type throws ArrayStoreException.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Parcelable> Intent.getParcelableArrayExtraCompat(key: String?, clazz: Class<T>): Array<T>? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getParcelableArrayExtra(key, clazz)
  } else {
    @Suppress("DEPRECATION")
    val array = getParcelableArrayExtra(key) ?: return null
    (java.lang.reflect.Array.newInstance(clazz, array.size) as Array<T>).also { result ->
      array.forEachIndexed { index, value -> result[index] = value as T }
    }
  }

/**
 * A stored value of another type gives null through the safe cast.
 */
inline fun <reified T : Serializable> Intent.getSerializableExtraCompat(key: String?): T? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getSerializableExtra(key, T::class.java)
  } else {
    @Suppress("DEPRECATION")
    getSerializableExtra(key) as? T
  }

/**
 * The value must pass clazz.isInstance before it is cast; otherwise the result is null.
 */
fun <T : Serializable> Intent.getSerializableExtraCompat(key: String?, clazz: Class<T>): T? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getSerializableExtra(key, clazz)
  } else {
    @Suppress("DEPRECATION")
    getSerializableExtra(key)?.takeIf(clazz::isInstance)?.let(clazz::cast)
  }

/**
 * Before API 30 there is only the single WEBP format, so lossy is ignored there.
 */
fun getWebPFormat(lossy: Boolean): Bitmap.CompressFormat = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
  if (lossy) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP_LOSSLESS
} else {
  @Suppress("DEPRECATION")
  Bitmap.CompressFormat.WEBP
}

/**
 * Both branches parse the same legacy HTML mode; the flag argument exists only from API 24.
 */
fun fromHtml(source: String?): Spanned =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
  } else {
    @Suppress("DEPRECATION")
    Html.fromHtml(source)
  }

/**
 * On API 33+ the int flags are widened to Long and wrapped in the flags object the new overload
 * expects; older releases take the int directly. Both branches throw NameNotFoundException for an
 * unknown package.
 */
fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
  } else {
    @Suppress("DEPRECATION")
    getPackageInfo(packageName, flags)
  }

/**
 * Same flag wrapping as getPackageInfoCompat, using ApplicationInfoFlags.
 */
fun PackageManager.getApplicationInfoCompat(packageName: String, flags: Int): ApplicationInfo =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
  } else {
    @Suppress("DEPRECATION")
    getApplicationInfo(packageName, flags)
  }

/**
 * Same flag wrapping, using ComponentInfoFlags for the component lookup.
 */
fun PackageManager.getServiceInfoCompat(componentName: ComponentName, flags: Int): ServiceInfo =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    getServiceInfo(componentName, PackageManager.ComponentInfoFlags.of(flags.toLong()))
  } else {
    @Suppress("DEPRECATION")
    getServiceInfo(componentName, flags)
  }

/**
 * Same flag wrapping, using ResolveInfoFlags; the result is the list of matching activities.
 */
fun PackageManager.queryIntentActivitiesCompat(intent: Intent, flags: Int): List<ResolveInfo> =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(flags.toLong()))
  } else {
    @Suppress("DEPRECATION")
    queryIntentActivities(intent, flags)
  }

/**
 * Parcel.readBoolean exists from API 29; older releases go through ParcelCompat.
 */
fun Parcel.readBooleanCompat(): Boolean =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    readBoolean()
  } else {
    @Suppress("DEPRECATION")
    ParcelCompat.readBoolean(this)
  }

/**
 * Values written here must be read back with readBooleanCompat at the same position in the parcel.
 */
fun Parcel.writeBooleanCompat(value: Boolean) {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    writeBoolean(value)
  } else {
    @Suppress("DEPRECATION")
    ParcelCompat.writeBoolean(this, value)
  }
}

/**
 * loader is used only on API 33+; the older readSerializable takes no loader, and a mismatched
 * type gives null.
 */
inline fun <reified T : Serializable> Parcel.readSerializableCompat(loader: ClassLoader? = null): T? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    readSerializable(loader, T::class.java)
  } else {
    @Suppress("DEPRECATION")
    readSerializable() as? T
  }

/**
 * The older branch keeps the value only if clazz.isInstance accepts it.
 */
fun <T : Serializable> Parcel.readSerializableCompat(loader: ClassLoader? = null, clazz: Class<T>): T? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    readSerializable(loader, clazz)
  } else {
    @Suppress("DEPRECATION")
    readSerializable()?.takeIf(clazz::isInstance)?.let(clazz::cast)
  }

/**
 * Reified shortcut for the Class-taking reader below.
 */
inline fun <reified T : Parcelable> Parcel.readParcelableCompat(loader: ClassLoader? = null): T? =
  readParcelableCompat(loader, T::class.java)

/**
 * Below API 33 only loader is passed and clazz plays no part.
 */
fun <T : Parcelable> Parcel.readParcelableCompat(loader: ClassLoader? = null, clazz: Class<T>): T? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    readParcelable(loader, clazz)
  } else {
    @Suppress("DEPRECATION")
    readParcelable(loader)
  }

/**
 * Needs API 29 because Parcel.readParcelableList appears there; each call fills and returns a new
 * list.
 */
@RequiresApi(Build.VERSION_CODES.Q)
fun <T : Parcelable> Parcel.readParcelableList(loader: ClassLoader? = null, clazz: Class<T>): List<T> {
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    readParcelableList(mutableListOf<T>(), loader, clazz)
  } else {
    @Suppress("DEPRECATION")
    readParcelableList(mutableListOf<T>(), loader)
  }
}

/**
 * Reified shortcut passing T::class.java.
 */
@RequiresApi(Build.VERSION_CODES.Q)
inline fun <reified T : Parcelable> Parcel.readParcelableList(loader: ClassLoader? = null): List<T> = readParcelableList(loader, T::class.java)

/**
 * Here the fallback casts each element directly, so a mismatched element throws ClassCastException
 * instead of producing null as the Bundle and Intent array readers do.
 */
inline fun <reified T : Parcelable> Parcel.readParcelableArrayCompat(loader: ClassLoader? = null): Array<T>? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    readParcelableArray(loader, T::class.java)
  } else {
    @Suppress("DEPRECATION")
    val array = readParcelableArray(loader) ?: return null
    Array(array.size) { array[it] as T }
  }

/**
 * The array gets component type clazz through reflection, so a mismatched element fails on the
 * store.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Parcelable> Parcel.readParcelableArrayCompat(loader: ClassLoader? = null, clazz: Class<T>): Array<T>? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    readParcelableArray(loader, clazz)
  } else {
    @Suppress("DEPRECATION")
    val array = readParcelableArray(loader) ?: return null
    (java.lang.reflect.Array.newInstance(clazz, array.size) as Array<T>).also { result ->
      array.forEachIndexed { index, value -> result[index] = value as T }
    }
  }

/**
 * Needs API 30, where Parcel.readParcelableCreator first exists.
 */
@RequiresApi(Build.VERSION_CODES.R)
inline fun <reified T : Parcelable> Parcel.readParcelableCreatorCompat(loader: ClassLoader? = null): Parcelable.Creator<T>? =
  readParcelableCreatorCompat(loader, T::class.java)

/**
 * Below API 33 the safe cast only checks that the object is a Parcelable.Creator, because T is
 * erased at runtime.
 */
@RequiresApi(Build.VERSION_CODES.R)
@Suppress("UNCHECKED_CAST")
fun <T : Parcelable> Parcel.readParcelableCreatorCompat(loader: ClassLoader? = null, clazz: Class<T>): Parcelable.Creator<T>? =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    readParcelableCreator(loader, clazz)
  } else {
    @Suppress("DEPRECATION")
    readParcelableCreator(loader) as? Parcelable.Creator<T>
  }

/**
 * Maps a PorterDuff mode to the BlendMode used by BlendModeColorFilter; the when covers every
 * mode, so no else branch is needed.
 */
@RequiresApi(Build.VERSION_CODES.Q)
fun PorterDuff.Mode.toBlendMode(): BlendMode = when (this) {
  // ADD is the only renamed entry and maps to PLUS; every other mode keeps its name.
  PorterDuff.Mode.ADD       -> BlendMode.PLUS
  PorterDuff.Mode.CLEAR     -> BlendMode.CLEAR
  PorterDuff.Mode.DARKEN    -> BlendMode.DARKEN
  PorterDuff.Mode.DST       -> BlendMode.DST
  PorterDuff.Mode.DST_ATOP  -> BlendMode.DST_ATOP
  PorterDuff.Mode.DST_IN    -> BlendMode.DST_IN
  PorterDuff.Mode.DST_OUT   -> BlendMode.DST_OUT
  PorterDuff.Mode.DST_OVER  -> BlendMode.DST_OVER
  PorterDuff.Mode.LIGHTEN   -> BlendMode.LIGHTEN
  PorterDuff.Mode.MULTIPLY  -> BlendMode.MULTIPLY
  PorterDuff.Mode.OVERLAY   -> BlendMode.OVERLAY
  PorterDuff.Mode.SCREEN    -> BlendMode.SCREEN
  PorterDuff.Mode.SRC       -> BlendMode.SRC
  PorterDuff.Mode.SRC_ATOP  -> BlendMode.SRC_ATOP
  PorterDuff.Mode.SRC_IN    -> BlendMode.SRC_IN
  PorterDuff.Mode.SRC_OUT   -> BlendMode.SRC_OUT
  PorterDuff.Mode.SRC_OVER  -> BlendMode.SRC_OVER
  PorterDuff.Mode.XOR       -> BlendMode.XOR
}

/**
 * Both branches replace the drawable's color filter with a tint of color; API 29+ builds a
 * BlendModeColorFilter from the converted mode.
 */
@JvmName("setColorFilter")
fun Drawable.setColorFilterCompat(@ColorInt color: Int, mode: PorterDuff.Mode) {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    colorFilter = BlendModeColorFilter(color, mode.toBlendMode())
  } else {
    @Suppress("DEPRECATION")
    setColorFilter(color, mode)
  }
}

@SuppressLint("PrivateResource")
@JvmName("setTargetElevation")
fun View.setTargetElevationCompat(elevation: Float) {
  // The animation length comes from a library integer resource and is shared by the two animated
  // states.
  val duration = resources.getInteger(R.integer.app_bar_elevation_anim_duration).toLong()
  // A StateListAnimator uses the first entry whose state set matches, so order matters: an
  // enabled, liftable, not-lifted view animates to 0, any other enabled view (for example, enabled
  // and lifted) animates to elevation, and anything else falls through.
  stateListAnimator = StateListAnimator().also { animator ->
    animator.addState(
      intArrayOf(R.attr.enabled, R.attr.state_liftable, -R.attr.state_lifted),
      ObjectAnimator.ofFloat(this, ELEVATION_PARAM, 0f).setDuration(duration),
    )
    // Reached only when the previous entry did not match, which includes a liftable view once it
    // is lifted.
    animator.addState(intArrayOf(R.attr.enabled), ObjectAnimator.ofFloat(this, ELEVATION_PARAM, elevation).setDuration(duration))
    // An empty state set matches every state, so a disabled view snaps to 0 with no animation.
    animator.addState(IntArray(0), ObjectAnimator.ofFloat(this, ELEVATION_PARAM, 0f).setDuration(0))
  }
}

/**
 * Property name that ObjectAnimator resolves to View.setElevation.
 */
private const val ELEVATION_PARAM = "elevation"

/**
 * API 23 reads the style through the view itself; older releases need the Context overload.
 */
@Suppress("DEPRECATION")
@JvmName("setTextAppearance")
fun TextView.setCompatTextAppearance(@StyleRes resId: Int) =
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) setTextAppearance(resId) else setTextAppearance(context, resId)
