/*
 * Forwards each hit to a remote server through a Retrofit service, sending it as a one-element
 * list to the URL held in host. init keeps the application context and, in debug builds, loads a
 * saved server address through Logging.setHost, which fills host. The shared isErrorLogged flag
 * keeps failure warnings to one until setHost raises it again. init must run before anything reads
 * context.
 */
package com.gardenor.analytics.logging

import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import com.gardenor.analytics.TagConfig
import com.gardenor.analytics.components.LoggingComponent
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class LogForwardComponent : LoggingComponent {

    internal lateinit var context: Context
        private set
    override val name = NAME

    private val json by lazy {
        Json {
            ignoreUnknownKeys = true
        }
    }

    /**
     * Built on the first log call; connect and read timeouts are both 15 seconds.
     */
    private val service: Service by lazy {
        Retrofit.Builder()
            .baseUrl("http://www.example.com/")
            .client(OkHttpClient.Builder().connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).build())
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(Service::class.java)
    }

    internal var host: HttpUrl? = null

    override fun init(context: Context) {
        this.context = context.applicationContext
        if (TagConfig.DEBUG) {
            val logging = Logging
            // A saved "analyticsServer" value wins; otherwise getHost supplies the resource
            // default, and setHost parses either into host.
            context.getSharedPreferences("analytics", Context.MODE_PRIVATE)
                .getString("analyticsServer", logging.getHost())
                ?.let { logging.setHost(it) }
        }
    }

    /**
     * Starts true so the first failure is reported; each failure path clears it, silencing later
     * ones until setHost sets it again.
     */
    internal var isErrorLogged: Boolean = true

    override fun log(hit: Hit) {
        try {
            // requireNotNull throws IllegalArgumentException when host is null, as after an
            // unparsable address; the catch below turns that into at most one warning.
            service.sendHits(requireNotNull(host), listOf(hit)).enqueue(object : Callback<Unit> {
                override fun onFailure(call: Call<Unit>, t: Throwable) {
                    if (isErrorLogged) {
                        isErrorLogged = false
                        Log.w(TAG, "Error while logging tag", t)
                    }
                }

                override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                    // Non-successful responses are treated as failures and warned about only while
                    // the flag is still set.
                    if (!response.isSuccessful && isErrorLogged) {
                        isErrorLogged = false
                        Log.w(TAG, "Error while logging tag : ${response.message()}")
                    }
                }
            })
        } catch (e: Exception) {
            if (isErrorLogged) {
                isErrorLogged = false
                Log.w(TAG, "Error while logging tag", e)
            }
        }
    }

    companion object {
        const val NAME = "LogForward"
        const val TAG = "Logging"
        private const val TIMEOUT_SECONDS = 15L
    }
}
