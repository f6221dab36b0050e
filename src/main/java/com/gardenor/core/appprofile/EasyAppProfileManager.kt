/*
 * Keeps one app profile in a Store under a single Unit key, reading it from the helper's local
 * storage and fetching it over the network with the helper's id and token. A shared StateFlow
 * turns store responses into EasyAppProfileState, and along the way sets two flags: one while a
 * network fetch is running, one once a fetch has finished. getFreshProfile, getProfileFlow and
 * refresh wait on those flags and that state. refreshAsync and requestFreshProfile wrap them for
 * callback and future callers on the process lifecycle scope. When the helper reports the feature
 * disabled, each public entry returns null or completes at once.
 */
package com.gardenor.core.appprofile

import android.content.Context
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dropbox.android.external.store4.Fetcher
import com.dropbox.android.external.store4.ResponseOrigin
import com.dropbox.android.external.store4.SourceOfTruth
import com.dropbox.android.external.store4.Store
import com.dropbox.android.external.store4.StoreBuilder
import com.dropbox.android.external.store4.StoreRequest
import com.dropbox.android.external.store4.StoreResponse
import com.dropbox.android.external.store4.fresh
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.gardenor.core.helper.HelperProvider
import com.gardenor.util.thread.postInMainThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.guava.future
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances come only from the companion's get.
 */
class EasyAppProfileManager private constructor(context: Context) {
    private val helper = HelperProvider.get(context).getHelper(EasyAppProfileHelper::class.java)

    // Use Unit to keep a single entry for app config
    private val store: Store<Unit, EasyAppProfile> = StoreBuilder.from(
        Fetcher.of { _: Unit ->
            val id = requireNotNull(helper.getId()) { "Id must be not null if app profile is enabled" }
            val token = requireNotNull(helper.getToken()) { "Token must be not null if app profile is enabled" }
            helper.getAppProfile(id.toInt(), token)
        },
        SourceOfTruth.of(
            reader = { _: Unit -> helper.getStoredProfile() },
            { _: Unit, profile: EasyAppProfile -> helper.storeProfile(profile) },
            { _: Unit -> helper.deleteStoredProfile() },
            { helper.deleteStoredProfile() }
        )
    ).build()

    /**
     * True from a fetcher Loading response until that fetch delivers Data or Error.
     */
    private val freshProfileLoading = MutableStateFlow(false)

    /**
     * Set true after the first fetcher result and never reset in this class, so it means at least
     * one network attempt has ended.
     */
    private val freshProfileLoaded = MutableStateFlow(false)

    /**
     * With cached and refresh = true, the stream emits the stored profile first and then fetches.
     * SharingStarted.Lazily starts the upstream, and so these flag updates, only when something
     * first collects, and never stops it. An Error.Message response becomes Loaded.Error(null),
     * because only Error.Exception carries a throwable.
     */
    private val profileStateFlow: StateFlow<EasyAppProfileState?> = store
        .stream(StoreRequest.cached(Unit, refresh = true))
        .onEach { response ->
            if (response.origin == ResponseOrigin.Fetcher) {
                // Only fetcher responses move the flags; cached Data from the source of truth
                // leaves them unchanged.
                when (response) {
                    is StoreResponse.Data, is StoreResponse.Error -> {
                        freshProfileLoading.value = false
                        freshProfileLoaded.value = true
                    }

                    is StoreResponse.Loading -> {
                        freshProfileLoading.value = true
                    }

                    else -> Unit
                }
            }
        }
        .map { response ->
            when (response) {
                is StoreResponse.Data -> EasyAppProfileState.Loaded.Success(response.value)

                is StoreResponse.Error -> EasyAppProfileState.Loaded.Error(
                    (response as? StoreResponse.Error.Exception)?.error
                )

                else -> EasyAppProfileState.NotLoaded
            }
        }
        .stateIn(
            ProcessLifecycleOwner.get().lifecycleScope,
            SharingStarted.Lazily,
            null
        )

    /**
     * In non-waiting mode the stream is collected right away, so a fetch starts early and
     * freshProfileLoaded can flip. Waiters that watch only that flag depend on this collection.
     */
    init {
        if (helper.isEnabled() && !helper.waitUntilRefresh) {
            profileStateFlow.launchIn(ProcessLifecycleOwner.get().lifecycleScope)
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun <P : EasyAppProfile> getFreshProfile(): P? {
        return if (!helper.isEnabled()) {
            null
        } else {
            // Collecting the combine subscribes to the lazy stream. It emits a Loaded state only
            // once the flag is true, so a cached profile alone does not end the wait.
            val state = if (helper.waitUntilRefresh) {
                combine(
                    freshProfileLoaded,
                    profileStateFlow.filterIsInstance<EasyAppProfileState.Loaded>()
                ) { freshProfileLoaded, freshState ->
                    if (freshProfileLoaded) freshState else null
                }.filterNotNull().first()
            } else {
                // The StateFlow replays its current value, so this returns the latest Loaded state
                // immediately.
                freshProfileLoaded.filter { it }.first()
                profileStateFlow.filterIsInstance<EasyAppProfileState.Loaded>().first()
            }
            (state as? EasyAppProfileState.Loaded.Success)?.getProfile<P>()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <P : EasyAppProfile> getProfileFlow(): Flow<P?> =
        if (!helper.isEnabled()) {
            // Emits a single null and completes.
            flowOf(null)
        } else {
            // NotLoaded and the initial null are dropped; every Loaded state, whether cached or
            // fetched, reaches collectors.
            profileStateFlow.filterIsInstance<EasyAppProfileState.Loaded>().map { it.getProfile<P>() }
        }

    suspend fun refresh() {
        // NonCancellable lets the wait or fetch finish even if the caller's scope is cancelled.
        withContext(NonCancellable) {
            try {
                if (helper.isEnabled()) {
                    if (helper.waitUntilRefresh) {
                        // A fetch is already running, so this waits for it instead of starting a
                        // second one.
                        if (freshProfileLoading.value) {
                            freshProfileLoaded.filter { it }.first()
                        } else if (!freshProfileLoaded.value) {
                            combine(
                                freshProfileLoaded,
                                profileStateFlow.filterIsInstance<EasyAppProfileState.Loaded>()
                            ) { freshProfileLoaded, freshState ->
                                if (freshProfileLoaded) freshState else null
                            }.filterNotNull().first()
                        } else {
                            // A fetch has already finished, so this forces a new network fetch
                            // whose result is written to the source of truth.
                            store.fresh(Unit)
                        }
                    } else {
                        // The init block already started the stream, so the first fetch is under
                        // way; this waits for it.
                        if (!freshProfileLoaded.value) {
                            freshProfileLoaded.filter { it }.first()
                        } else {
                            store.fresh(Unit)
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures, including one from store.fresh, are logged at debug level and
                // swallowed, so callers cannot tell whether the refresh succeeded.
                Log.d(TAG, "Error while refreshing app config", e)
                // ignored
            }
        }
    }

    @JvmOverloads
    fun refreshAsync(onComplete: () -> Unit = {}) {
        if (!helper.isEnabled()) {
            // The callback still runs, posted to the main thread.
            postInMainThread(onComplete)
        } else {
            ProcessLifecycleOwner.get().lifecycleScope.launch {
                refresh()
                // Main.immediate runs the callback without redispatching when the coroutine is
                // already on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    onComplete()
                }
            }
        }
    }

    fun <P : EasyAppProfile> requestFreshProfile(): ListenableFuture<P?> = if (!helper.isEnabled()) {
        Futures.immediateFuture(null)
    } else {
        ProcessLifecycleOwner.get().lifecycleScope.future {
            getFreshProfile<P>()
        }
    }

    companion object {
        private const val TAG = "EasyAppConfigManager"

        const val APPPROFILE_BASE_URL = "https://appprofile.vendor.example/api/"

        @Volatile
        private var INSTANCE: EasyAppProfileManager? = null

        /**
         * Double-checked locking: only the first caller's context builds the helper, and later
         * contexts are ignored.
         */
        @JvmStatic
        fun get(context: Context): EasyAppProfileManager =
            INSTANCE ?: synchronized(EasyAppProfileManager::class.java) {
                INSTANCE ?: EasyAppProfileManager(context).also { INSTANCE = it }
            }
    }
}
