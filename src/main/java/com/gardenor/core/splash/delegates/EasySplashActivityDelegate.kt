package com.gardenor.core.splash.delegates

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter
import com.gardenor.core.ads.interstitial.delegates.EasyInterstitialDelegate
import com.gardenor.core.ads.interstitial.interfaces.IEasyInterstitialActivity
import com.gardenor.core.ads.interstitial.managers.EasyInterstitialManager
import com.gardenor.core.splash.interfaces.IEasySplashActivity
import com.gardenor.util.lifecycle.SingleLiveEvent
import com.gardenor.util.lifecycle.observeNotNull
import com.gardenor.util.thread.mainHandler

/**
 * Interstitial delegate for a splash screen: goes to the next screen once all steps are done
 * and the interstitial has finished.
 *
 * @param activity The activity using this delegate.
 */
@SuppressLint("CustomSplashScreen")
open class EasySplashActivityDelegate(activity: IEasySplashActivity) : EasyInterstitialDelegate(activity), LifecycleOwner {
	private val _lifecycle: Lifecycle = activity.lifecycle

	/**
	 * Manager giving the timestamp of the last interstitial.
	 */
	private val interstitialManager = EasyInterstitialManager.getInstance(activity.applicationContext)

	/**
	 * A fatal error occurred during one step.
	 */
	private var fatalError = false

	/**
	 * Has the interstitial been dismissed
	 */
	private var interDismissed = false

	/**
	 * Has the interstitial displayed and finished.
	 */
	private var interFinished = false

	/**
	 * Has the interstitial been loaded
	 */
	private var interLoaded = false

	/**
	 * Has the interstitial been interrupted
	 */
	private var interrupted = false

	/**
	 * Number of steps to execute asynchronously.
	 */
	private var remainingSteps = 0

	/**
	 * The timestamp at which the loading has started.
	 */
	private var startTimestamp = 0L

	/**
	 * Synchronization object
	 */
	private val stateLock = Any()
	private var _interstitialEnabled = true
	var interstitialEnabled: Boolean
		get() = _interstitialEnabled
		set(value) { _interstitialEnabled = value }
	private val nbSplashSteps = activity.getNbSplashSteps()

	private fun onStepFinished(error: Int) {
		synchronized(stateLock) {
			// Extra calls can push the count below zero, which still counts as done. A fatal error
			// stays set once seen.
			remainingSteps--
			fatalError = fatalError || (error == FATAL_ERROR)
		}
		tryToGoToNext(true)
	}

	override val lifecycle: Lifecycle get() = _lifecycle

	/**
	 * Triggers the splash ad.
	 */
	open fun launchInterstitial(context: Context) {
		val elapsed = System.currentTimeMillis() - interstitialManager.getLastInterTimestamp()
		val timeouted = mInterstitialAdapter?.let { elapsed > it.getIgnoreTimeout() } == true
		val instance = mActivity?.get() as? IEasyInterstitialActivity
		// Loads only if enabled, with an adapter, past the adapter's ignore timeout since the last
		// interstitial, and allowed by the activity. Any other case reports no interstitial so
		// navigation is not blocked.
		if (interstitialEnabled && mInterstitialAdapter != null && timeouted && instance?.canLaunchInterstitial() == true) {
			mInterstitialAdapter!!.loadInterstitial(context, this)
		}
		else {
			onNoInterstitialToLoad()
		}
	}

	override fun onCreate(context: Context?, savedInstanceState: Bundle?) {
		super.onCreate(context, savedInstanceState)
		var adapter: EasyInterstitialBaseAdapter? = null
		var steps = 0
		var timeout = 1000L
		synchronized(stateLock) {
			adapter = mInterstitialAdapter
			// Without an adapter there is no interstitial to wait for, so only the steps gate
			// navigation.
			interFinished = adapter == null
			interrupted = false
			remainingSteps = nbSplashSteps
			steps = remainingSteps
			fatalError = false
		}

		// With neither adapter nor steps, nothing else would call tryToGoToNext, so one delayed
		// call is posted and startTimestamp stays unset.
		if (adapter == null && steps == 0) {
			mainHandler.postDelayed({ tryToGoToNext(del = false)}, timeout)
		}
		else {
			synchronized(stateLock) {
				startTimestamp = System.currentTimeMillis()
			}
		}

		// Finish any other splash instance when a new one opens.
		splashOpenEvent.observeNotNull(this) {
			if (it != hashCode()) {
				val instance = mActivity?.get() as? IEasyInterstitialActivity
				instance?.finish()
			}
		}
		splashOpenEvent.postValue(hashCode())
	}

	override fun onInterstitialClicked() {
		synchronized(stateLock) {
			interrupted = true
		}
		super.onInterstitialClicked()
	}

	override fun onInterstitialDismissed(reason: Int) {
		super.onInterstitialDismissed(reason)
		interDismissed = true
		if (!interFinished) {
			synchronized(stateLock) {
				// Reasons 6 and 1 count as interruptions, and only reason 4 applies the minimum
				// display delay.
				interrupted = interrupted || reason == 6 || reason == 1
				interFinished = true
			}
			tryToGoToNext(reason == 4)
		}
	}

	override fun onInterstitialLoaded() {
		super.onInterstitialLoaded()
		interLoaded = true
	}

	override fun onNoInterstitialToLoad() {
		super.onNoInterstitialToLoad()
		if (!interFinished) {
			synchronized(stateLock) {
				interFinished = true
			}
			tryToGoToNext(true)
		}
	}

	open fun onPostCreate(context: Context) {
		launchInterstitial(context)
	}

	open fun onResume() {
		// Go to next if we were interrupted by the interstitial and have no other step to proceed.
		if (mInterstitialAdapter != null && interrupted && interDismissed && interLoaded) {
			synchronized(stateLock) {
				interrupted = false
			}
			tryToGoToNext(del = false)
		}
	}

	/**
	 * Call this method when one step has finished with an error.
	 * Only for asynchronous steps.
	 */
	@JvmOverloads
	open fun onStepError(fatal: Boolean = false) {
		onStepFinished(if (fatal)  FATAL_ERROR else RECOVERABLE_ERROR)
	}

	/**
	 * Call this method when one step has finished with no error.
	 * Only for asynchronous steps.
	 */
	open fun onStepSuccess() {
		onStepFinished(NO_ERROR)
	}

	@UiThread
	protected open fun tryToGoToNext(del: Boolean) {
		synchronized(stateLock) {
			// Navigation waits for both the interstitial and every step. With del set, the screen
			// stays at least 1000 ms from startTimestamp: started at 0 and ready at 300, a retry
			// is posted 700 ms later with del false, which then navigates.
			if (interFinished && remainingSteps <= 0) {
				val now = System.currentTimeMillis()
				if (del && (now - startTimestamp) < MIN_DURATION) {
					val delay = MIN_DURATION - now + startTimestamp
					mainHandler.postDelayed({ tryToGoToNext(false)}, delay)
				}
				else {
					val instance = mActivity?.get() as? IEasyInterstitialActivity
					(instance as? IEasySplashActivity)?.goToNext(interrupted, fatalError)
				}
			}
		}
	}

	override fun onBecameForeground(toActivity: Activity, date: Long) = Unit

	private companion object {
		private const val FATAL_ERROR = 2
		private const val MIN_DURATION = 1000L
		private const val NO_ERROR = 0
		private const val RECOVERABLE_ERROR = 1

		/**
		 * Shared by all instances: each new splash posts its hashCode and every other observing
		 * splash finishes its activity.
		 */
		private val splashOpenEvent = SingleLiveEvent<Int>()
	}
}
