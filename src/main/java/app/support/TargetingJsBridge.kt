/*
 * Exposes onPageInfo to JavaScript in a WebView so a forum page can report its type and targeting
 * JSON. The JSON is parsed into Targeting with the app's Gson. The banner type and values then go
 * to the optional callback.
 */
package app.support

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.quabezo.api.utils.JVGsonConverter
import com.quabezo.models.api.ads.Targeting

@Suppress("UNUSED")
class TargetingJsBridge(context: Context, private val listener: TargetingCallback?) {

    companion object TargetingJsBridgeCompanion

    private val gson: Gson = JVGsonConverter.getGson(context)

    /**
     * Lazy, so the adapter is looked up on the first page report.
     */
    private val adapter: TypeAdapter<Targeting> by lazy { gson.getAdapter(Targeting::class.java) }

    @JavascriptInterface
    fun onPageInfo(pageType: String, targetingJson: String?) {
        // Null JSON, a parse error or a result with null values all become an empty map, so the
        // listener is still called.
        val targetingValues: Map<String, Any> = targetingJson?.let { json ->
            try {
                adapter.fromJson(json)?.values
            } catch (ex: Exception) {
                Log.w("ForumTargetingCallback", "Error while parsing targeting", ex)
                null
            }
        } ?: emptyMap()
        listener?.onTargetingReceived(ForumBanner.fromType(pageType), targetingValues)
    }

}
