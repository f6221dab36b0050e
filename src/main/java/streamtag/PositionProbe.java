package streamtag;

import player.api.StreamingTag;

/**
 * For replays: follows the player's position. A position that moves means playback, one that
 * stays put means a pause, and the tag's state follows.
 */
class PositionProbe extends ProbeTask {
    private int lastPosition = -1;

    PositionProbe(StreamingTagImpl tag) {
        super(tag);
    }

    @Override
    protected void probe() {
        StreamingTag.PositionProvider provider = tag.getPositionTracker();
        if (provider == null) {
            return;
        }
        int position = provider.getPosition();
        if (lastPosition >= 0 && position != lastPosition) {
            tag.updateState(StreamingTag.PlaybackState.PLAY, position);
        } else if (lastPosition >= 0) {
            tag.updateState(StreamingTag.PlaybackState.PAUSE, position);
        }
        lastPosition = position;
    }

    @Override
    void sync(int position) {
        lastPosition = position;
    }
}
