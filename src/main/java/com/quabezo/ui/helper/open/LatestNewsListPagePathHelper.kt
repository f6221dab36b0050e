package com.quabezo.ui.helper.open

import android.content.Context
import android.content.Intent
import com.quabezo.ui.fragment.homepage.list.HomeLastNewsContainerView

class LatestNewsListPagePathHelper : DefaultOpenPathHelper(8, -1, false) {
    /**
     * A view with no attributes and style 0 is built only to reuse its createMoreIntent.
     */
    override fun getIntent(
            context: Context,
            allParams: Map<String, String>
    ): Intent = HomeLastNewsContainerView(context, null, 0).createMoreIntent(context)
}
