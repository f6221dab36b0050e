/*
 * Reports screen visits to Batch as a "visited_page" event labelled with the screen name.
 */
package app.support

import com.batch.android.Batch

object BatchTracker {

    fun trackPageVisit(screen: String) {
        Batch.User.trackEvent("visited_page", screen)
    }

}
