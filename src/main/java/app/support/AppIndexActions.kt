/*
 * Turns an in-app deep link into an App Indexing "ViewAction" whose object URL uses the
 * android-app scheme under this app's package, optionally paired with a web URL.
 */
@file:JvmName("AppIndexActions")

package app.support

import android.content.Context
import android.net.Uri
import com.google.android.gms.appindex.Action

fun buildDeepLinkAction(context: Context, title: String, deeplinkUri: Uri, webUrl: Uri? = null): Action {
    val appUri = Uri.Builder()
        .scheme("android-app")
        .authority(context.packageName)
        .appendPath(deeplinkUri.scheme)
        .appendPath(deeplinkUri.authority)
        .apply { deeplinkUri.pathSegments.forEach { appendPath(it) } }
        .encodedQuery(deeplinkUri.encodedQuery)
        .encodedFragment(deeplinkUri.encodedFragment)
        .build()

    return when {
        // A null, empty or blank web URL falls back to an object with only the app URI.
        webUrl?.toString().isNullOrBlank() -> Action.Builder("ViewAction")
            .setObject(title, appUri.toString())
        else -> Action.Builder("ViewAction")
            .setObject(title, appUri.toString(), webUrl.toString())
    }.build()
}

fun createViewAction(context: Context, title: String, deeplinkUri: Uri): Action {
    return buildDeepLinkAction(context, title, deeplinkUri)
}
