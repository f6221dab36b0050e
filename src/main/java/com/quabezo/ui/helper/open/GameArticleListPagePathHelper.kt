/*
 * Each instance holds one article list setup. getIntent opens a toolbar activity titled from
 * titleResId that hosts ArticleListFragment. The screen, the title id and both ad ids go unchanged
 * into the fragment arguments. Path parameters are ignored.
 */
package com.quabezo.ui.helper.open

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity
import com.quabezo.ui.fragment.homepage.list.ArticleListFragment

class GameArticleListPagePathHelper(
    private val screen: Int,
    @StringRes private val titleResId: Int,
    @StringRes private val bannerAdKey: Int,
    @StringRes private val nativeAdKey: Int
) : DefaultOpenPathHelper(8, -1, false) {
    override fun getIntent(
        context: Context,
        allParams: Map<String, String>
    ): Intent = DefaultFragmentToolbarActivity.createIntent(
        context,
        context.getString(titleResId),
        ArticleListFragment::class.java,
        ArticleListFragment.createArguments(screen, titleResId, bannerAdKey, nativeAdKey)
    )
}
