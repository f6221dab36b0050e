/*
 * Presents one cue, or no cue for EMPTY, as a subtitle with a single event at time zero. The cue
 * shows from zero onward and nothing shows before it.
 */
package ads.cue;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;

final class SingleCueTimeline implements Subtitle {

  public static final SingleCueTimeline EMPTY = new SingleCueTimeline();

  private final List<Cue> cues;

  public SingleCueTimeline(Cue cue) {
    this.cues = Collections.singletonList(cue);
  }

  private SingleCueTimeline() {
    this.cues = Collections.emptyList();
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }

  @Override
  public long getEventTime(int eventTimeIndex) {
    Assertions.checkArgument(eventTimeIndex == 0);
    return 0;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // Any negative time comes before the one event at index 0. From zero on there is no later
    // event, so -1 is returned.
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.<Cue>emptyList();
  }
}
