/*
 * Receives a forum page's banner type together with its parsed targeting values.
 */
package app.support

interface TargetingCallback {

    fun onTargetingReceived(bannerType: ForumBanner, values: Map<String, Any>)

}
