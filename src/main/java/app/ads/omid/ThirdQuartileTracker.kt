/*
 * Reports the third-quartile media event to OMID, then calls log with its name.
 */
package app.ads.omid

import com.iab.omid.library.dailymotion.adsession.media.MediaEvents

object ThirdQuartileTracker : (MediaEvents) -> Unit {
  override fun invoke(events: MediaEvents) {
    events.thirdQuartile()
    log("thirdQuartile")
  }
}
