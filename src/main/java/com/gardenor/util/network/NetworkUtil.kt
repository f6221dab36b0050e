@file:JvmName("NetworkUtil")

package com.gardenor.util.network

import android.util.Log
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

// Helper methods for dealing with network.

private const val TAG = "NetworkUtil"

@get:VisibleForTesting
@get:RestrictTo(RestrictTo.Scope.LIBRARY)
val okHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .readTimeout(15, TimeUnit.SECONDS)
        .connectTimeout(15, TimeUnit.SECONDS)
        .build()
}

/**
 * Hit given url asynchronously and log if any error occurs.
 */
fun hit(url: String?) {
    if (!url.isNullOrEmpty()) {
        try {
            val client = okHttpClient
            val request = Request.Builder().url(url).build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.w(TAG, "Error while hitting url $url", e)
                }

                override fun onResponse(call: Call, response: Response) {
                    if (!response.isSuccessful) {
                        Log.w(TAG, "Error while hitting url $url, message ${response.message}")
                    }
                    response.close()
                }
            })
        } catch (e: IllegalArgumentException) {
            Log.w(TAG, "Error while building url $url", e)
        }
    }
}

/**
 * Hit given urls asynchronously and log if any error occurs.
 */
fun hit(vararg urls: String) {
    urls.forEach(::hit)
}

/**
 * Hit given urls asynchronously and log if any error occurs.
 */
fun hit(urls: Iterable<String>?) {
    urls?.forEach(::hit)
}
