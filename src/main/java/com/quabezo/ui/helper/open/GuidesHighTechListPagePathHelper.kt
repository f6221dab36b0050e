/*
 * Hands intent building to a new GuideHighTechSection, reusing its list intent. Path parameters
 * are ignored.
 */
package com.quabezo.ui.helper.open

import android.content.Context
import android.content.Intent
import com.quabezo.ui.fragment.homepage.list.GuideHighTechSection

class GuidesHighTechListPagePathHelper : DefaultOpenPathHelper(8, -1, false) {
    override fun getIntent(
        context: Context,
        allParams: Map<String, String>
    ): Intent = GuideHighTechSection().createListIntent(context)
}
