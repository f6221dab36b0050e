package streamtag;

import player.api.Player2;

/**
 * For live streams: follows the state the player reports and hands each change to the tag.
 */
class StateProbe extends ProbeTask {
    private Player2.PlaybackState2 lastState;
    private int lastPosition;

    StateProbe(StreamingTagImpl tag) {
        super(tag);
    }

    @Override
    protected void probe() {
        Player2.StateProvider provider = tag.getListener();
        if (provider == null) {
            return;
        }
        Player2.PlaybackState2 state = provider.getState();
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
