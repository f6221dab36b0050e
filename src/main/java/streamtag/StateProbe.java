package streamtag;

import player.api.StreamingTag;

/**
 * For live streams: follows the state the player reports and hands each change to the tag.
 */
class StateProbe extends ProbeTask {
    private StreamingTag.PlaybackState lastState;
    private int lastPosition;

    StateProbe(StreamingTagImpl tag) {
        super(tag);
    }

    @Override
    protected void probe() {
        StreamingTag.StateProvider provider = tag.getListener();
        if (provider == null) {
            return;
        }
        StreamingTag.PlaybackState state = provider.getState();
        if (state != null && state != lastState) {
            lastState = state;
            tag.updateState(state, lastPosition);
        }
    }

    @Override
    void sync(int position) {
        lastPosition = position;
    }
}
