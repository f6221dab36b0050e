/*
 * Builds preroll ad tag URLs for the player and sends analytics events about player and preroll
 * activity. buildAdUrl concatenates consent flags, fixed player parameters and double-encoded
 * custom targeting onto a resource string, while buildPlayerPrerollUrl formats a resource and
 * appends custom params through Uri. Premium or ad-free users get the literal "premium" or null
 * instead of a URL. Each tag method fills a GA event builder with a label and numbered custom
 * dimensions, logs them through logTagDimensions, then sends it with tag(); getPlayerMode supplies
 * the mode string those events carry.
 */
package app.support

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.quabezo.models.api.common.JVBean
import com.quabezo.models.api.common.JVContentBean
import com.quabezo.models.api.config.Config
import com.quabezo.models.api.videos.Video
import com.quabezo.util.premium.PremiumManager
import com.gardenor.analytics.TagManager
import com.gardenor.analytics.ga.event.GAEventTag
import com.gardenor.core.player.PlayerFragment
import com.gardenor.util.application.packageInfo
import io.didomi.sdk.Didomi
import com.quabezo.R
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder

object VideoAdHelper {

    fun buildAdUrl(context: Context, adResource: Int, bean: JVBean, videoToLoad: Video): String {
        // Either premium status or a dummy product returns the literal "premium" rather than a
        // URL.
        val isPremium = PremiumManager.getInstance(context).isPremium || PremiumManager.getInstance(context).isDummyProductUsed
        if (isPremium) {
            return "premium"
        } else {
            // Strips punctuation, turns spaces into commas and collapses doubled commas once; e.g.
            // "Foo: Bar (2)" becomes "Foo,Bar,2". A null title throws here.
            var params: String = bean.getTitle()?.replace(",", "")?.replace(":", "")?.replace("\"", "")?.replace("(", "")?.replace(")", "")?.replace("'","")?.replace(" ",",")?.replace(",,",",")!!
            val app = context.packageInfo.packageName
            val appName = context.getString(R.string.app_name)
            //gdpr ajout
            val strConsent = StringBuilder()
            var personalization = false

            try {
                // If Didomi throws or reports null, the catch leaves personalization false and no
                // gdpr_consent is added, yet npa=1 is still appended below.
                personalization = Didomi.getInstance().getUserConsentStatusForVendor("google")!!
                if (!personalization) {
                    strConsent.append("&")
                    strConsent.append("gdpr_consent=")
                    strConsent.append(ConsentManager.getTcString(context))
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }


            // Appended outside the try so the npa flag is present on every non-premium URL.
            strConsent.append("&npa=").append(if (personalization) "0" else "1")
            val strParams: StringBuilder = StringBuilder()
            strParams.append("&")
            strParams.append("description_url=")
            strParams.append(videoToLoad.dailymotionId)
            strParams.append("&")
            strParams.append("msid=")
            strParams.append(app)
            strParams.append("&")
            strParams.append("an=")
            strParams.append(appName)
            strParams.append("&")
            strParams.append("correlator=")
            // Millisecond timestamp, so each build produces a distinct correlator.
            strParams.append(System.currentTimeMillis())
            strParams.append("&")
            strParams.append("pp=")
            strParams.append("appandroid_video_creative_profile")
            val paramCustom = StringBuilder()
            // The game parameter is only added for content beans.
            if (bean is JVContentBean) {
                paramCustom.append("&")
                paramCustom.append("game=")
                paramCustom.append((bean as JVContentBean).relatedGame?.let{ it.id or 0 })
            }
            paramCustom.append("&")
            paramCustom.append("contenu_id=")
            paramCustom.append(bean.id)
            paramCustom.append("&")
            paramCustom.append("title=")
            paramCustom.append(params)
            paramCustom.append("&")
            paramCustom.append("instream_position=")
            paramCustom.append("preroll")
            paramCustom.append("&")
            paramCustom.append("position=")
            paramCustom.append("preroll_playertop")
            paramCustom.append("&")
            paramCustom.append("player_position=")
            paramCustom.append("playertop")
            // Logs the raw custom params before they are encoded.
            Log.d("preroll avant", context.getString(adResource) + strConsent + strParams + paramCustom)
            var encoded = "&cust_params="
            try {
                // Custom params are encoded twice; e.g. "&game=5" becomes "%26game%3D5", then
                // "%2526game%253D5". If encoding fails, cust_params is left with an empty value.
                val toEncode = URLEncoder.encode(paramCustom.toString(), "utf-8")
                val doubleEncoded = URLEncoder.encode(toEncode.toString(), "utf-8")
                encoded = encoded + doubleEncoded
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            //strConsent and strParams are not encoded
            val res = context.getString(adResource) + strConsent + strParams + encoded
            Log.d("preroll apres", res)
            return res
        }
    }


    fun buildPlayerPrerollUrl(context: Context, video: Video, adResource: Int, playerInSmallScreen: Boolean): String? {
        // Returns null when ads should not be shown, and no URL is built.
        if (PremiumManager.getInstance(context).shouldShowAds()) {
            // The resource is a format string taking a domain, a description key and the current
            // time in milliseconds.
            val baseUrl = context.getString(adResource, "quabezo.com", "video_description", System.currentTimeMillis().toString())
            val params = buildPlayerAdQuery(video,context, playerInSmallScreen)
            var uriBuilder = Uri.parse(baseUrl).buildUpon()
            if (!TextUtils.isEmpty(params)) {
                // appendQueryParameter encodes the value once, so the "&" and "=" inside params
                // and the app_version suffix become part of the single cust_params value; with
                // empty params the parameter is omitted.
                uriBuilder = uriBuilder.appendQueryParameter("cust_params", params + "&app_version=android_5.4.7")
            }
            Log.d("playerprerollurl", uriBuilder.build().toString())
            return uriBuilder.build().toString()
        }
        return null
    }

    fun logTagDimensions(builder: GAEventTag.GAEventTagBuilder, action: String, category: String) {
        Log.d("testplantag", "---------------------------------------------")
        Log.d("testplantag", "$category $action")
        val customDimens = builder.customDimens
        // Walks the dimensions by index with keyAt/valueAt, only for logging; nothing is sent
        // here.
        for (i in 0 until customDimens.size()) {
            Log.d("testplantag", "$action cdim ${customDimens.keyAt(i)} event ${customDimens.valueAt(i)}")
        }
    }


    fun getPlayerMode(pf: PlayerFragment?): String {
        return pf?.let {
            // Fullscreen wins over the current mode, "dedicated" maps to full-portrait, and any
            // other mode passes through unchanged; a null fragment yields "".
            when {
                it.isFullscreen() -> "full-landscape"
                it.currentMode == "dedicated" -> "full-portrait"
                else -> it.currentMode
            }
        } ?: ""
    }

    fun tagPlayerClose(title: String?, playerMode: String, playSource: String, currentDomain: String, isMute: Boolean, tagPreview: Boolean) {
        val tag = "video_content"
        // The event category switches to video_preroll when tagPreview is set, and a null title
        // becomes an empty label.
        val builder = TagManager.ga()
                .event(if (tagPreview) "video_preroll" else tag, "close_pip")
                .label(title ?: "")
                .customDimens(61, playerMode)
                .customDimens(30, playSource)
                .customDimens(62, currentDomain)
                .customDimens(65, if (isMute) "muted" else "unmuted")
        logTagDimensions(builder, "close_pip", if(tagPreview) "video_preroll" else tag)
        builder.tag()
    }

    fun tagPlayerError(title: String?, playerMode: String, playSource: String ) {
        val builder = TagManager.ga()
                .event("video_player", "error")
                .label(title ?: "")
                .customDimens(61, playerMode)
                .customDimens(30, playSource)
        logTagDimensions(builder, "error", "video_player")
        builder.tag()
    }

    fun tagPlayerStart(title: String?, playerMode: String, playSource: String) {
        val builder = TagManager.ga()
                .event("video_player", "starts")
                .label(title ?: "")
                .customDimens(61, playerMode)
                .customDimens(30, playSource)
        logTagDimensions(builder, "starts", "video_player")
        builder.tag()
    }

    fun tagPrerollEvent(title: String?, action: String, playerMode: String, playSource: String, currentDomain: String, isMute: Boolean) {
        val builder = TagManager.ga()
                .event("video_preroll", action)
                .label(title ?: "")
                .customDimens(61, playerMode)
                .customDimens(30, playSource)
                .customDimens(62, currentDomain)
                .customDimens(65, if (isMute) "muted" else "unmuted")
        logTagDimensions(builder, action, "video_preroll")
        builder.tag()
    }

    fun tagCallsVast(title: String?, rankPreroll: String?, playerMode: String, playSource: String) {
        // A null preroll rank is sent as an empty dimension 31.
        val builder = TagManager.ga()
                .event("video_player", "calls-vast")
                .label(title ?: "")
                .customDimens(31, rankPreroll ?: "")
                .customDimens(61, playerMode)
                .customDimens(30, playSource)
        logTagDimensions(builder, "calls-vast", "video_player")
        builder.tag()
    }

    fun tagVideoContent(context: Context?, action: String, playerMode: String, playSource: String, isMute: Boolean, video: Video?) {
        // Nothing is tagged when video is null.
        video?.let { mVideo ->
            val host = if (mVideo.videosUrl?.isNotEmpty() == true) URL(mVideo.videosUrl.get(0).url).host else ""
            val gameTag: String
            val gameId: String
            if (mVideo.relatedGame != null) {
                // Game tag joins id and title with an underscore; e.g. id 12 and title "X" give
                // "12_X", and a null title gives "12_".
                gameTag = mVideo.relatedGame.id.toString() + '_' + (mVideo.relatedGame.title ?: "")
                gameId = mVideo.relatedGame.id.toString()
            } else {
                gameTag = ""
                gameId = ""
            }
            // Machine names are joined with underscores, or empty when there are none.
            val machinesVideo = if (mVideo.machines != null && mVideo.machines.isNotEmpty()) mVideo.machines.joinToString(separator = "_") { Config.getMachineName(it) } else ""
            // Video quality is sent empty when no context is supplied.
            val videoQuality = if (context != null) PremiumManager.getInstance(context).videoQuality else ""
            val builder = TagManager.ga()
                    .event("video_content", action)
                    .label(mVideo.title)
                    .customDimens(61, playerMode)
                    .customDimens(30, playSource)
                    .customDimens(29, mVideo.title)
                    .customDimens(62, host)
                    .customDimens(65, if (isMute) "muted" else "unmuted")
                    .customDimens(26, mVideo.tagTypeVideo)
                    .customDimens(53, videoQuality)
                    .customDimens(27, playSource)
                    .customDimens(28, gameTag)
                    .customDimens(64, gameId)
                    .customDimens(3, mVideo.duration.toString())
                    .customDimens(63, mVideo.id.toString())
                    .customDimens(36, machinesVideo)
            logTagDimensions(builder, action, "video_content")
            builder.tag()
        }

    }

}
