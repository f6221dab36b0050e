package com.quabezo.ui.helper.open

import android.content.Context
import android.content.Intent
import com.quabezo.ui.activity.MainActivity

/**
 * This path helper takes the displayed tab as argument inside the Intent and shows it on launch
 */
class HPTabPathHelper(private val itemResourceId: Int) : DefaultOpenPathHelper(-1, -1, false) {
    /**
     * Replaces any previous flags. NEW_TASK allows starting from a non-Activity context.
     */
    override fun getIntent(context: Context, allParams: Map<String, String>): Intent {
        return Intent(context, MainActivity::class.java).apply {
            putExtra(TAB_REQUESTED, itemResourceId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }

    /**
     * MainActivity must read the tab with this same key; the value is itemResourceId unchanged.
     */
    companion object { const val TAB_REQUESTED = "HPTabPathHelper.TAB_REQUESTED" }
}
