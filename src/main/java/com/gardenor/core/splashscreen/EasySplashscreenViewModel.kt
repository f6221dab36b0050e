package com.gardenor.core.splashscreen

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.annotation.CallSuper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.gardenor.core.ads.interstitial.loaders.EasyInterstitialLoader
import com.gardenor.core.cmp.CMPManager
import com.gardenor.util.coroutines.FlowTimeoutException
import com.gardenor.util.coroutines.call
import com.gardenor.util.coroutines.timeout
import io.didomi.sdk.events.HideNoticeEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [AndroidViewModel] that simplifies the management of a splash screen with Interstitial ads and CMP.
 * @property cmpManager the CMP manager to use to check if user consent is needed.
 * @property maxCMPCheckDuration the maximum duration (in milliseconds) to wait for the CMP check.
 * @property showCMPEvent event emitted when CMP needs to be displayed.
 * @property goToHomeEvent event emitted when the user should be moved to the home screen. The [EasySplashscreenViewModel]
 * will compute the destination through [computeDestination()][EasySplashscreenViewModel.computeDestination] before emitting the event.
 * @property showInterstitialEvent event emitted when an interstitial ad should be displayed.
 */
@SuppressLint("CustomSplashScreen")
abstract class EasySplashscreenViewModel(application: Application) : AndroidViewModel(application) {

    /** State of the view model.
     * @property Uninitialized the state when the initialization has not been done yet.
     * @property Initialized the state when the initialization has already been done, with the launch arguments.
     */
    sealed class State {

        /** Initial state. */
        object Uninitialized : State()

        /**
         * Initialized state.
         * @property args the launch arguments extracted from the intent in [checkState].
         * @see [EasySplashscreenViewModel.getLaunchArguments]
         */
        data class Initialized(val args: Bundle) : State()
    }

    /** Arguments passed to the splashscreen through the launching intent, set in [checkState]. */
    protected lateinit var launchArguments: Bundle

    /** Start “time” of init. (Uses [SystemClock.elapsedRealtime] to avoid clock synchronization
     * issues.) */
    private var start: Long = 0

    /** Reason to resume later after user has finished the interstitial or it has dismissed itself. */
    private var needsHome: EasySplashscreenEndReason? = null

    /** Whether the interstitial flow has been interrupted (interstitial clicked or dismissed before its end). */
    private var interrupted = false

    /** Whether an interstitial event has been received to indicate it has finished or not. */
    private var interFinished = false

    /** Job running [doInitOperations]; [goToHome] waits for it before emitting [goToHomeEvent]. */
    private var initJob: Job? = null

    /**
     * CMP (consent management platform) manager.
     * Used to check whether user consent is needed and to listen to CMP events.
     */
    protected open val cmpManager: CMPManager = CMPManager.get(application)

    /** Maximum duration (in milliseconds) to wait for the CMP check. */
    protected open val maxCMPCheckDuration: Long = 5000

    /** Guards the interstitial state ([interrupted], [interFinished], [needsHome]). */
    private val interStateMutex = Mutex()

    /** Event emitted when CMP needs to be displayed. */
    val showCMPEvent = MutableSharedFlow<Unit>()

    /** Event emitted when the user should be moved to the home screen.
     * The [EasySplashscreenViewModel] will compute the destination through [computeDestination] before emitting the event.
     * @see [computeDestination]
     */
    val goToHomeEvent = MutableSharedFlow<EasySplashscreenDestination>()

    /** Event emitted when an interstitial ad should be displayed. */
    val showInterstitialEvent = MutableSharedFlow<Unit>()

    /** Extracts launch arguments from the intent to
     * pass them to the init operations and to [computeDestination]
     * to be able to react differently depending on where the app was launched from
     * (notification, shortcut, etc.).
     * @param intent the intent that launched the app.
     * @return extracted launch arguments.
     */
    protected abstract fun getLaunchArguments(intent: Intent): Bundle

    /** Does the required initialization operations.
     * Required secondary operations should be done when the result of this function is available.
     * @see [goToHome]
     */
    protected abstract suspend fun doInitOperations()

    /** @return the maximum duration (in milliseconds) to wait for an interstitial ad to load
     * before moving to home screen on its own.
     * It includes the duration needed to check the CMP needs. */
    protected abstract fun getSplashInterTimeoutMs(): Long

    /**
     * @param intent the intent that launched the application.
     * @return Whether ads should be loaded or not depending on the contents of the intent
     * (like notification, intent source URL, etc.).
     */
    protected abstract fun needsAds(intent: Intent): Boolean

    /** @return The interstitial loader to use to load the interstitial ad. */
    abstract fun getInterstitialLoader(): EasyInterstitialLoader<*>

    /**
     * Computes final destination of splashscreen depending on the kind of launch it is.
     * @param endReason the reason why the splashscreen is ending.
     * @param launchArguments the launch arguments extracted from the intent in [checkState].
     * @return the destination of the splashscreen.
     * In the default implementation, it returns [EasySplashscreenDestination.Home], which launches home activity.
     */
    protected open suspend fun computeDestination(
            @Suppress("UNUSED_PARAMETER") endReason: EasySplashscreenEndReason,
            launchArguments: Bundle
    ): EasySplashscreenDestination = EasySplashscreenDestination.Home(launchArguments)

    /**
     * Function to call when the splashscreen is no longer needed, when one of this occurs first:
     *  - when the waiting time for an interstitial to load is too large (see [getSplashInterTimeoutMs]),
     *  - when user has finished the interstitial or it has dismissed itself,
     *  - when the CMP has been hidden,
     *  - when [needsAds] returns `false`.
     * If the interstitial flow has been interrupted, the reason is kept until [onBackToSplash].
     * Otherwise waits for the init operations and emits [goToHomeEvent].
     * Can be overridden to add custom operations.
     * @param endReason the reason why the splashscreen is ending. Useful when handling secondary operations
     * depending on the reason. [NORMAL][EasySplashscreenEndReason.NORMAL] in the default implementation.
     */
    protected open suspend fun goToHome(endReason: EasySplashscreenEndReason = EasySplashscreenEndReason.NORMAL) {
        // The lock is held through the join and the emit, so a second goToHome waits until the
        // first destination has been emitted. The event flows have no replay, so collectors must
        // be subscribed before init is called.
        interStateMutex.withLock {
            // Keep the reason to go home later if the interstitial flow has been interrupted:
            if (interrupted) {
                // Only the latest reason is kept; a later interrupted call overwrites an earlier
                // one.
                needsHome = endReason
                return
            }
            // initJob is null before init runs, so nothing is awaited then; joining a finished job
            // returns at once.
            initJob?.join() // Wait for init operations to finish before doing other ones:
            // Call goToHome event:
            goToHomeEvent.emit(computeDestination(endReason, launchArguments))
        }
    }

    /**
     * Suspending function that waits (at most [maxCMPCheckDuration]) for [cmpManager] to be ready
     * and checks its [CMPManager.userConsentNeededState]. If it returns `true`, please show CMP before loading ads.
     * @return `true` only if the user consent is known to be needed before the timeout.
     * @see [EasySplashscreenViewModel.showCMPEvent]
     */
    protected open suspend fun isConsentNeeded(): Boolean = withTimeoutOrNull(maxCMPCheckDuration) {
        // Suspends until ready emits true; if that never happens within maxCMPCheckDuration the
        // block yields null and consent counts as not needed. An unknown consent state also counts
        // as not needed.
        cmpManager.ready.first { it }
        (cmpManager.getUserConsentNeededState() as? CMPManager.UserConsentNeededState.Known)?.needed
    } == true

    /**
     * Starts the splashscreen flow.
     *
     * Starts init operations, checks if the CMP must be shown, and checks if
     * interstitial loading is needed. If it's not, goes home. If it is, loads the
     * interstitial and shows it if it is ready in time, otherwise goes home.
     * @param intent the intent that launched the application, probably available through `Activity#intent`.
     * @see [needsAds]
     */
    fun init(intent: Intent) {
        viewModelScope.launch {
            // Check from the intent whether ads are needed:
            val needsAds = needsAds(intent)
            // Start init operations:
            initJob = launch {
                doInitOperations()
                initDone.set(true)
            }
            // Ask for CMP if needed & stop here since we don't need to show the interstitial unless user gave their consent:
            val consentNeeded = try {
                isConsentNeeded()
            } catch (e: Exception) {
                // Init operations were already started above, so goToHome still waits for them
                // before emitting.
                goToHome() // Go home if we can't check consent needs
                return@launch
            }
            if (consentNeeded) {
                showCMPEvent.call()
                // Go home once CMP is hidden:
                cmpManager.getEvents().filterIsInstance<HideNoticeEvent>().collect {
                    // Every HideNoticeEvent calls goToHome again, so each hide of the notice can
                    // emit another destination.
                    goToHome(EasySplashscreenEndReason.AFTER_CMP)
                }
                // Reached only if the CMP event flow completes; no interstitial is loaded in this
                // run.
                return@launch
            }
            if (!needsAds) {
                // No ads needed: go home directly
                goToHome()
                return@launch
            }
            // Otherwise, load the interstitial:
            launch { getInterstitialLoader().load() }
            // start is set in checkState, so checkState must run before init; with start still 0
            // the elapsed time is the whole uptime and the splash goes home at once. For example,
            // a 8000 ms timeout with 3000 ms already spent on the CMP check leaves 5000 ms for the
            // ad.
            val elapsedTime = SystemClock.elapsedRealtime() - start
            val remainingTime = getSplashInterTimeoutMs() - elapsedTime
            // A remaining time of exactly 0 still goes through the timed wait below.
            if (remainingTime < 0) return@launch goToHome()
            // Wait for the ad to load but only if it's quick enough:
            val adLoaded = getInterstitialLoader().adLoaded
                    .filter { it }
                    .timeout(remainingTime).catch {
                        // Only a timeout is turned into false; adLoaded is then true only when the
                        // ad loaded in time.
                        if (it is FlowTimeoutException) emit(false)
                    }.first()

            if (adLoaded) showInterstitialEvent.call() else goToHome() // Resume if we can't show the ad in time
        }
    }

    /**
     * Function to call when user has returned to the splashscreen.
     *  If the interstitial flow has been interrupted and the interstitial has finished,
     * goes home with the kept reason, if any.
     */
    fun onBackToSplash() {
        viewModelScope.launch {
            var reason: EasySplashscreenEndReason? = null
            interStateMutex.withLock {
                // withLock is inline and releases the lock in a finally block, so returning from
                // the coroutine here does not leave it locked.
                if (!interrupted || !interFinished) return@launch

                interrupted = false
                // interrupted is cleared even when no reason was kept, so a later goToHome goes
                // straight home.
                reason = needsHome ?: return@launch
                needsHome = null
            }
            // Called after the lock is released because goToHome takes the same Mutex, which is
            // not reentrant; calling it inside withLock would suspend forever.
            goToHome(reason!!)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The process lifecycle outlives this view model, so the observer is removed here to stop
        // it from keeping a reference to this cleared instance.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(backgroundObserver)
    }

    /**
     * Function to call when the UI is no longer accessible / visible.
     * This will call [onInterstitialDismissed] with `afterEnd = false` to close interstitial if it
     * is being shown. */
    suspend fun onUINoLongerVisible() {
        // Read outside the lock; onInterstitialDismissed checks it again under the lock, so a race
        // here still handles at most one dismissal.
        if (!interFinished) onInterstitialDismissed(false)
    }

    /**
     * Processes interstitial [events], if interstitial loading has been requested.
     *
     * All the calls are processed in a coroutine launched in [viewModelScope].
     * Specifically: [onInterstitialShown] on shown, [onInterstitialAppEvent] on app event,
     * [onInterstitialClicked] on click, [onInterstitialDismissed] with `afterEnd = true` on close.
     * @param events Flow of events to process. `null` means there was no interstitial request, in which case it goes home.
     */
    fun processInterstitialEvents(events: Flow<EasyInterstitialLoader.Event>?) {
        viewModelScope.launch {
            if (events == null) {
                // No interstitial was requested, so the splash ends with the NORMAL reason.
                return@launch goToHome()
            }
            // Collection runs in a child coroutine and lasts until the event flow completes or
            // viewModelScope is cancelled.
            launch {
                events.collect {
                    when (it) {
                        is EasyInterstitialLoader.Event.Shown -> onInterstitialShown()
                        is EasyInterstitialLoader.Event.AppEvent -> onInterstitialAppEvent(it.name, it.info)
                        is EasyInterstitialLoader.Event.Clicked -> onInterstitialClicked()
                        is EasyInterstitialLoader.Event.Closed -> onInterstitialDismissed()
                    }
                }
            }
        }
    }

    /**
     * Callback called when the interstitial is shown to user.
     *
     * In any case, call [onInterstitialDismissed] after the interstitial is closed, [onUINoLongerVisible] if the UI is no longer accessible
     * or when error occurs to continue the flow.
     * @see [processInterstitialEvents]
     */
    protected open suspend fun onInterstitialShown() {}

    /**
     * Callback called when user clicked on the interstitial, meaning he has interrupted the flow of the app.
     *
     * If overridden, please call this function, otherwise [onInterstitialDismissed] will not be able to tell if the interstitial
     * has been clicked, meaning the end of the flow has been interrupted.
     * @see [onInterstitialDismissed]
     * @see [interstitial end remark][processInterstitialEvents]
     */
    @CallSuper
    protected open suspend fun onInterstitialClicked() {
        // Only marks the flow as interrupted; it finishes when the interstitial is dismissed and
        // the user comes back to the splash.
        interStateMutex.withLock { interrupted = true }
    }

    /** Callback called on app event.
     * @param name description of event.
     * @param info information about the event.
     */
    protected open suspend fun onInterstitialAppEvent(@Suppress("UNUSED_PARAMETER") name: String, @Suppress("UNUSED_PARAMETER") info: String) {}

    /**
     * Callback called on close of the interstitial, meaning the end of the flow has been reached.
     *
     * If overridden, please call superclass function to do secondary operations.
     * @param afterEnd Whether the interstitial reached its end (view it until it closes itself, user did not click it) or not.
     * @see [interstitial end remark][processInterstitialEvents]
     */
    @CallSuper
    protected open suspend fun onInterstitialDismissed(afterEnd: Boolean = true) {
        interStateMutex.withLock {
            // A dismissal is handled only once, so a Closed event after onUINoLongerVisible, or
            // the reverse, is ignored.
            if (interFinished) return

            interFinished = true
            // Once set, interrupted stays true: a click followed by a normal close still counts as
            // interrupted. The goToHome below then only stores AFTER_INTER, and going home waits
            // for onBackToSplash.
            interrupted = afterEnd.not() || interrupted
        }
        // Then go home:
        goToHome(EasySplashscreenEndReason.AFTER_INTER)
    }

    /**
     * Records the start time of the splashscreen and extracts the launch arguments from [intent].
     * @return [State.Initialized] with the launch arguments if the initialization has already been done,
     * [State.Uninitialized] otherwise.
     */
    fun checkState(intent: Intent): State {
        start = SystemClock.elapsedRealtime()
        // goToHome reads this lateinit property, so checkState must run before any path that can
        // reach goToHome.
        launchArguments = getLaunchArguments(intent)

        // To check if the app process is being created back from background, we check only if
        // the app already did its initialization:
        return if (initDone.get()) State.Initialized(launchArguments) else State.Uninitialized
    }

    companion object {
        /**
         * Held in the companion object, so it is shared by every instance and outlives any single
         * view model.
         */
        private val initDone = AtomicBoolean(false)
    }

    private val backgroundObserver = object : DefaultLifecycleObserver {
        override fun onPause(owner: LifecycleOwner) {
            // ProcessLifecycleOwner pauses when the whole app leaves the foreground, not on each
            // activity pause. The call runs in the process lifecycle's scope, not in
            // viewModelScope.
            owner.lifecycleScope.launch {
                onUINoLongerVisible()
            }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
        }
    }

    init {
        // Initializers and init blocks run in textual order, so this must stay below
        // backgroundObserver; placed above it, a null observer would be added. addObserver on a
        // lifecycle must run on the main thread, so the view model must be created there. The
        // observer is removed again in onCleared.
        ProcessLifecycleOwner.get().lifecycle.addObserver(backgroundObserver)
    }
}
