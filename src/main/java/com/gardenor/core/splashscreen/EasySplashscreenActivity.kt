/*
 * Abstract splash activity that asks its view model for a state when it is created. It then either
 * goes straight to the main activity or sets its content and collects view model events in three
 * coroutines: interstitial, navigation and consent. An interstitial is shown only while the
 * activity is resumed, otherwise at its next resume. Subclasses supply the view model, the main
 * activity intent and the content view.
 */
package com.gardenor.core.splashscreen

import android.annotation.SuppressLint
import android.content.ComponentCallbacks2
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.gardenor.core.cmp.CMPManager
import kotlinx.coroutines.launch

@SuppressLint("CustomSplashScreen")
public abstract class EasySplashscreenActivity : AppCompatActivity() {

    /** View model of the activity. Must inherit from [EasySplashscreenViewModel] or a subclass. */
    protected abstract val viewModel: EasySplashscreenViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onCreateBegin(savedInstanceState)

        // An Initialized state skips all further setup, including the content view and the event
        // collectors, and opens the main activity with the state's args.
        when (val state = viewModel.checkState(intent)) {
            is EasySplashscreenViewModel.State.Initialized -> {
                launchMainActivity(state.args)
                return // Nothing else to do
            }

            else -> Unit
        }

        onSetContentView()

        lifecycleScope.launch {
            launch {
                viewModel.showInterstitialEvent.collect {
                    // When not resumed, a one-shot observer waits for the next onResume and
                    // removes itself first, so each event shows at most one interstitial.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        launchInterstitial()
                    } else lifecycle.addObserver(
                        object : DefaultLifecycleObserver {
                            override fun onResume(owner: LifecycleOwner) {
                                owner.lifecycle.removeObserver(this)
                                owner.lifecycleScope.launch {
                                    launchInterstitial()
                                }
                            }
                        }
                    )
                }
            }
            launch {
                viewModel.goToHomeEvent.collect {
                    goToNext(it)
                }
            }
            launch {
                viewModel.showCMPEvent.collect {
                    CMPManager.displayCMPIfNeeded(this@EasySplashscreenActivity)
                }
            }
            // A non-null bundle means the activity is being recreated, so init is not run again.
            if (savedInstanceState == null) {
                viewModel.init(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate.
        viewModel.onBackToSplash()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only the level reported when the app's UI is hidden triggers the callback, which runs in
        // a coroutine because it suspends.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            lifecycleScope.launch {
                viewModel.onUINoLongerVisible()
            }
        }
    }

    /** Handler for the view model's goToHomeEvent. */
    protected open fun goToNext(destination: EasySplashscreenDestination) {

        // Home goes through launchMainActivity, so overrides of it apply, while Activity starts
        // its own intent; both finish this activity.
        when (destination) {
            is EasySplashscreenDestination.Home -> launchMainActivity(destination.args)
            is EasySplashscreenDestination.Activity -> {
                startActivity(destination.intent)
                finish()
            }
        }
    }

    /** Launches the main activity and finishes this activity. */
    protected open fun launchMainActivity(args: Bundle) {
        startActivity(getMainActivityIntent(args))
        finish()
    }

    /** Must return the intent of the main activity (built with args if needed) to launch it. */
    protected abstract fun getMainActivityIntent(args: Bundle): Intent

    /** Called at the beginning of onCreate. */
    protected open fun onCreateBegin(savedInstanceState: Bundle?) = Unit

    /** Should set the content view of the activity. */
    protected abstract fun onSetContentView()

    /** Shows the interstitial and hands its events to the view model. */
    internal suspend fun launchInterstitial() {
        // The value returned by show is passed straight to processInterstitialEvents.
        viewModel.processInterstitialEvents(viewModel.getInterstitialLoader().show(this))
    }
}
