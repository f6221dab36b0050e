/*
 * Shows a notification onboarding screen whose button asks for the POST_NOTIFICATIONS runtime
 * permission, then advances the onboarding view model whatever the answer. The permission launcher
 * is created while the activity is being constructed, and its callback funnels into the same
 * goToNext call that the toolbar's up arrow uses. getMainActivityIntent builds the intent that
 * leads back to the main screen and carries the given extras along.
 */
package com.quabezo.notifications

import android.Manifest
import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import com.quabezo.R
import com.quabezo.ui.activity.MainActivity
import com.gardenor.core.notifications.EasyNotificationOnboardingActivity
import com.gardenor.core.notifications.EasyNotificationOnboardingViewModel

@TargetApi(Build.VERSION_CODES.TIRAMISU)
class NotificationOnboardingActivity : EasyNotificationOnboardingActivity() {

    override val viewModel: EasyNotificationOnboardingViewModel by viewModels()

    /**
     * Registered as a property initializer so it exists before the activity starts, because
     * registering a result launcher after that point throws.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        onPermissionResult(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications_onboarding)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setTitle(R.string.notification_onboarding_title)
            setDisplayHomeAsUpEnabled(true)
        }

        findViewById<View>(R.id.bt_notif).setOnClickListener { onNotifButtonClick(it) }
    }

    /**
     * Clears any data URI but keeps the extras; NEW_TASK together with CLEAR_TOP reuses an
     * existing MainActivity and removes the activities above it.
     */
    override fun getMainActivityIntent(args: Bundle) =
        Intent(this, MainActivity::class.java)
            .putExtras(args)
            .setData(null)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

    private fun onNotifButtonClick(view: View) {
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    // Whatever the user answered, the onboarding moves on
    private fun onPermissionResult(granted: Boolean) {
        viewModel.goToNext()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow skips the permission request and advances exactly as a finished step would.
        return if (item.itemId == android.R.id.home) {
            viewModel.goToNext()
            true
        } else super.onOptionsItemSelected(item)
    }
}
