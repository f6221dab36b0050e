/*
 * Builds the intent for a configured game list: a toolbar activity hosting GameListFragment, with
 * screen, title id and a fixed true passed as arguments.
 */
package com.quabezo.ui.helper.open

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity
import com.quabezo.ui.fragment.homepage.list.game.GameListFragment

class GameListPagePathHelper(
    private val screen: Int,
    @StringRes private val titleResId: Int
) : DefaultOpenPathHelper(8, -1, false) {
    override fun getIntent(
        context: Context,
        allParams: Map<String, String>
    ): Intent = DefaultFragmentToolbarActivity.createIntent(
        context,
        context.getString(titleResId),
        GameListFragment::class.java,
        GameListFragment.createArguments(
            screen,
            titleResId,
            true
        )
    )
}
