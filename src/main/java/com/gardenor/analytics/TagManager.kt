/*
 * Facade object that the app initializes once and then uses for its analytics calls. init stores
 * the application context, runs component discovery and starts the "LogForward" component. Members
 * that pass context onward need init to have run first, or reading the lateinit property throws.
 * Feature calls return new tag builders from top-level factories. Configuration calls delegate to
 * TagConfig or to registered components.
 */
package com.gardenor.analytics

import android.annotation.SuppressLint
import android.content.Context
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.gardenor.analytics.components.ComponentRegistrar
import com.gardenor.analytics.loca.LocaFeature
import com.gardenor.analytics.logging.AnalyticsLogging
import com.gardenor.analytics.logging.LogForwardComponent
import com.gardenor.analytics.logging.Logging
import com.gardenor.analytics.logging.setHost

@Suppress("unused")
@SuppressLint("StaticFieldLeak")
object TagManager {
    val firebaseAnalytics get() = Firebase.analytics
    lateinit var context: Context
        private set
    val tracker get() = getMainGoogleAnalyticsTracker()

    var isDebug: Boolean get() = TagConfig.DEBUG; set(value) { TagConfig.DEBUG = value; }
    var isEstatEnabled: Boolean get() = isEstatAnalyticsEnabled; set(value) { isEstatAnalyticsEnabled = value }

    /**
     * Lets callers fail early with a clear message instead of hitting the lateinit access error
     * later.
     */
    @JvmStatic fun checkInit() { if (!::context.isInitialized) throw IllegalStateException("TagManager should have been initialized by now") }

    @JvmStatic
    @JvmOverloads
    fun init(context: Context, debug:Boolean = false) : TagManager {
        TagConfig.DEBUG = debug
        // Only the application context is kept, so the singleton never holds an Activity.
        TagManager.context = context.applicationContext
        // Discovery returns at once if the startup initializer already ran it. It must come before
        // the LogForward lookup below.
        ComponentRegistrar.discoverComponents(context)
        ComponentRegistrar.getComponent<LogForwardComponent>("LogForward").init(context)
        return this
    }

    @JvmStatic val isAnalyticsLoggingSet get() = TagConfig.isAnalyticsLoggingSet
    @JvmStatic fun setAnalyticsLogging(logging: AnalyticsLogging) = TagConfig.setAnalyticsLogging(logging)

    /** Configures the host that analytics logs are forwarded to.*/
    @JvmStatic
    fun setDebugServerHost(host:String) {
        Logging.setHost(host)
    }

    /** Log some message */
    @JvmStatic
    fun log(message: String?) = logForAnalytics(message)

    @JvmStatic fun estat() = estatTag()
    @JvmStatic fun fa() = faTag()
    @JvmStatic fun ga() = gaTag()
    @JvmStatic fun game() = gameTag()
    @JvmStatic fun loca() = LocaFeature()

    @JvmStatic fun ga(trackerId: String) = gaTag(trackerId)
    fun getTracker(trackerId: String) = getGoogleAnalyticsTracker(trackerId)
    /**
     * Synchronized on TagManager, so concurrent tracker and configuration calls run one at a time.
     */
    @Synchronized fun addGATrackerId(trackerId: String) = addGoogleAnalyticsTrackerId(TagManager.context, trackerId)
    @Synchronized
    @JvmOverloads
    fun addGameAnalytics(
            key: String, secretKey: String,
            buildName: String,
            currencies: Array<String> = emptyArray(),
            itemTypes: Array<String> = emptyArray(),
            customDims: Array<Array<String>> = emptyArray(),
            useAutomaticSessionHandling: Boolean = false
    ) = configureGameAnalytics(context,key,secretKey, buildName, currencies, itemTypes, customDims, useAutomaticSessionHandling)

    @Synchronized
    @JvmOverloads
    fun initEstat(key: String?=null, debug: Boolean = TagConfig.DEBUG) = initEstatAnalytics(context, key, debug)
}
