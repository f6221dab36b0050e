package streamtag;

import java.util.TimerTask;

/**
 * Runs every second while a stream is measured and keeps the tag in step with the player.
 */
abstract class ProbeTask extends TimerTask {
    protected final StreamingTagImpl tag;
    private volatile boolean stopped;

    ProbeTask(StreamingTagImpl tag) {
        this.tag = tag;
    }

    @Override
    public final void run() {
        if (!stopped) {
            probe();
        }
    }

    protected abstract void probe();

    /** Takes position (in seconds) as the last one seen. */
    abstract void sync(int position);

    void stop() {
        stopped = true;
        cancel();
    }
}
