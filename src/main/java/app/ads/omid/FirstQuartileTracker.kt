/*
 * Reports the first-quartile media event to OMID, then calls log with its name.
 */
package app.ads.omid

import com.iab.omid.library.dailymotion.adsession.media.MediaEvents

object FirstQuartileTracker : (MediaEvents) -> Unit {
  override fun invoke(events: MediaEvents) {
    events.firstQuartile()
    log("firstQuartile")
  }
}
