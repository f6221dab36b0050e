/*
 * Base screen for notification onboarding. When created, it calls the view model's onStart, then
 * collects its go-to-next events. For each event it opens the main activity intent built from the
 * received arguments and finishes itself.
 */
package com.gardenor.core.notifications

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

@TargetApi(Build.VERSION_CODES.TIRAMISU)
abstract class EasyNotificationOnboardingActivity : AppCompatActivity() {
    protected abstract val viewModel: EasyNotificationOnboardingViewModel

    protected abstract fun getMainActivityIntent(args: Bundle): Intent

    protected open fun goToNext(args: Bundle) {
        startActivity(getMainActivityIntent(args))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.onStart()
        // Collection runs in the lifecycle scope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            launch {
                viewModel.goToNextEvent.collect { args ->
                    goToNext(args)
                }
            }
        }
    }
}
