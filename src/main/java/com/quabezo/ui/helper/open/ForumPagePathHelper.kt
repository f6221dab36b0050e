/*
 * Builds the intent for the forum home screen. It opens a toolbar activity, titled from the forums
 * string resource, that hosts HomeForumFragment with no arguments. The path parameters, which may
 * be null here, are never read.
 */
package com.quabezo.ui.helper.open

import android.content.Context
import android.content.Intent
import com.quabezo.R
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity
import com.quabezo.ui.fragment.homepage.HomeForumFragment

object ForumPagePathHelper : DefaultOpenPathHelper(-1, -1, false) {
    override fun getIntent(
        context: Context,
        allParams: Map<String, String>?
    ): Intent {
        return DefaultFragmentToolbarActivity.createIntent(
            context,
            context.getString(R.string.title_profile_forums),
            HomeForumFragment::class.java,
            null
        )
    }
}
