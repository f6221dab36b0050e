/*
 * Builds the intent for the games summary screen. It opens a toolbar activity, titled from the
 * other-games string resource, that hosts GameSummaryFragment with no arguments. The path
 * parameters are ignored.
 */
package com.quabezo.ui.helper.open

import android.content.Context
import android.content.Intent
import com.quabezo.R
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity
import com.quabezo.ui.fragment.summary.GameSummaryFragment

object GamePagePathHelper : DefaultOpenPathHelper(8, -1, false) {
    override fun getIntent(
        context: Context,
        allParams: Map<String, String>
    ): Intent {
        return DefaultFragmentToolbarActivity.createIntent(
            context,
            context.getString(R.string.title_profile_other_games_section),
            GameSummaryFragment::class.java,
            null
        )
    }
}
