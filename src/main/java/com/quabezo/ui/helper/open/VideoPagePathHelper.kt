/*
 * Opens a video list screen: a toolbar activity titled from titleResId that hosts
 * VideoListFragment. The constructor type goes to the superclass.
 */
package com.quabezo.ui.helper.open

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity
import com.quabezo.ui.fragment.homepage.list.video.VideoListFragment

class VideoPagePathHelper(
    type: Int,
    @StringRes private val titleResId: Int
) : DefaultOpenPathHelper(13, type, false) {
    override fun getIntent(
        context: Context,
        allParams: Map<String, String>
    ): Intent {
        val title = context.getString(titleResId)
        return DefaultFragmentToolbarActivity.createIntent(
            context,
            title,
            VideoListFragment::class.java,
            VideoListFragment.createArguments(titleResId, type.takeIf { it != -1 })
        )
    }
}
