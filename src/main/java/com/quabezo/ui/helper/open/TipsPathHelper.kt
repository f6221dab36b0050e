/*
 * Builds the intent for the top wiki list. It opens a toolbar activity, titled from the etajv
 * string resource, that hosts TopWikiListFragment with its default arguments. Path parameters are
 * ignored.
 */
package com.quabezo.ui.helper.open

import android.content.Context
import android.content.Intent
import com.quabezo.R
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity
import com.quabezo.ui.fragment.homepage.wiki.TopWikiListFragment

object TipsPathHelper : DefaultOpenPathHelper(8, -1, false) {
    override fun getIntent(context: Context, allParams: Map<String, String>): Intent =
        DefaultFragmentToolbarActivity.createIntent(
            context,
            context.getString(R.string.etajv),
            TopWikiListFragment::class.java,
            TopWikiListFragment.createArguments()
        )
}
