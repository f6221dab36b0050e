package ads.cue;

import java.util.Collections;
import java.util.List;

import xd.a_2;
import xd.d_2;

/**
 * There is one event, at time 0, and its cues apply from 0 onward. EMPTY keeps that event but has
 * no cues.
 */
final class SingleCueTimeline implements d_2 {

  public static final SingleCueTimeline EMPTY = new SingleCueTimeline();

  private final List<a_2> cues;

  public SingleCueTimeline(a_2 cue) {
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
    ge.a_2.a(eventTimeIndex == 0);
    return 0;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // Returns -1 from time 0 onward, because no event follows.
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public List<a_2> getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.<a_2>emptyList();
  }
}
