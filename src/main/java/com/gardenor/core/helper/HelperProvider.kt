/*
 * Lazily creates one process-wide provider around the registry class found by name, then supplies
 * helpers by base class, creating each at most once and caching it. get creates the provider with
 * double-checked locking on a volatile field. getHelper looks up the registry entry and builds
 * Class entries through a Context constructor, or else a no-arg one. Any failure in that step is
 * wrapped in UnknownHelperException, and the OrNull variants turn these exceptions into null.
 */
package com.gardenor.core.helper

import android.content.Context

class HelperProvider private constructor(
    context: Context,
    private val implementations: HelperImplementations
) {
    companion object {
        @Volatile
        private var INSTANCE: HelperProvider? = null

        @JvmStatic
        @Throws(NoProviderException::class)
        fun get(context: Context): HelperProvider {
            // The volatile read skips the lock once the provider exists. The second check inside
            // the lock stops two threads from both creating one.
            return INSTANCE ?: synchronized(HelperProvider::class.java) {
                INSTANCE ?: run {
                    // Only the first successful call's context is used; contexts passed in later
                    // calls are ignored.
                    val provider = instantiateProvider(context)
                    INSTANCE = provider
                    provider
                }
            }
        }

        fun getOrNull(context: Context): HelperProvider? {
            return try {
                get(context)
            } catch (e: NoProviderException) {
                null
            }
        }

        @Throws(NoProviderException::class)
        private fun instantiateProvider(context: Context): HelperProvider {
            return try {
                val providerClass = Class.forName(HelperImplementations.IMPLEMENTATION_CLASS_NAME)
                val implementations = providerClass.newInstance() as HelperImplementations
                HelperProvider(context, implementations)
            } catch (e: Exception) {
                // A missing Impl class yields a NoProviderException with no cause, while other
                // reflection failures, such as a throwing constructor, are kept as the cause.
                throw NoProviderException(
                    if (e !is ClassNotFoundException) e else null
                )
            }
        }
    }

    /**
     * Only the application context is kept, since this provider lives as long as the process.
     */
    private val appContext = context.applicationContext
    private val cache = HashMap<Class<*>, Any>()

    @Throws(UnknownHelperException::class)
    inline fun <reified T : Any> getHelper(): T {
        return getHelper(T::class.java)
    }

    inline fun <reified T : Any> getHelperOrNull(): T? {
        return getHelperOrNull(T::class.java)
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(UnknownHelperException::class)
    fun <T> getHelper(baseClass: Class<T>): T {
        try {
            // Locking the cache makes check, create and store one step, so concurrent callers get
            // the same helper.
            return synchronized(cache) {
                cache[baseClass] ?: run {
                    val helper = when (val implementation = implementations[baseClass]) {
                        is HelperImplementations.Implementation.Class -> {
                            // Prefer a constructor taking the application context, else the no-arg one
                            try {
                                try {
                                    implementation.implClass
                                        .getDeclaredConstructor(Context::class.java)
                                        .newInstance(appContext)
                                } catch (e: NoSuchMethodException) {
                                    // Reached only when no Context constructor exists; a missing
                                    // no-arg constructor then becomes UnknownHelperException
                                    // below.
                                    implementation.implClass.newInstance()
                                }
                            } catch (e: Exception) {
                                throw UnknownHelperException(baseClass, e)
                            }
                        }
                        is HelperImplementations.Implementation.Instance ->
                            implementation.instance
                        // A base class with no registry entry falls through to the throw below.
                        null -> null
                    } ?: throw UnknownHelperException(baseClass)
                    // Failed creations throw before this line, so nothing is cached and a later
                    // call tries again.
                    cache[baseClass] = helper
                    helper as T
                }
            } as T
        } catch (e: ClassCastException) {
            throw UnknownHelperException(baseClass, e)
        }
    }

    fun <T> getHelperOrNull(baseClass: Class<T>): T? {
        return try {
            getHelper(baseClass)
        } catch (e: UnknownHelperException) {
            null
        }
    }
}
