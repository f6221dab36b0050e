/*
 * Maps a forum page type name to the string resource for its banner, falling back to OTHER.
 */
package app.support

import androidx.annotation.StringRes
import com.quabezo.R

enum class ForumBanner(@StringRes private val bannerResId: Int) {
    HOME(R.string.forum_home_banner), BLABLA(R.string.forum_blabla_banner), OTHER(R.string.forum_content_banner);

    companion object ForumBannerLookup {

        /**
         * Matching is exact and case-sensitive on the enum name, so "home" or any unknown type
         * gives OTHER.
         */
        fun fromType(type: String): ForumBanner {
            return values().firstOrNull { it.name == type } ?: OTHER
        }

    }

    @StringRes
    fun getBannerResId(): Int {
        return bannerResId
    }

}
