/*
 * Reports the OMID start event with duration() and player volume 1, then logs that duration.
 */
package app.ads.omid

import com.iab.omid.library.dailymotion.adsession.media.MediaEvents

object StartTracker : (MediaEvents) -> Unit {
  override fun invoke(events: MediaEvents) {
    events.start(duration(), 1f)
    log("start duration=${duration()}")
  }
}
