/*
 * Counts elapsed whole seconds by reposting a Runnable on an Android Handler every intervalMs, and
 * tells a listener each time the second count grows. Elapsed time is summed from the interval
 * rather than read from a clock. stop removes pending posts but keeps the totals, so a later start
 * continues from them.
 */
package countdown;

import android.os.Handler;

import androidx.annotation.NonNull;

public class CountdownTicker
{

    public interface TickListener
    {
        void onTick(int elapsedSeconds);
    }

    private TickListener listener;
    protected Handler handler;

    private double elapsedMs= 0;
    private int elapsedSeconds = 0;
    private long intervalMs;
    private boolean running = false;

    public CountdownTicker(@NonNull TickListener listener, long intervalMs)
    {
        this.listener = listener;
        handler = new Handler();
        this.intervalMs = intervalMs;
    }

    private void notifyTick()
    {
        // skip if no seconds have changed
        if ((int) (elapsedMs / 1000.0) <= elapsedSeconds) {
            return;
        }

        elapsedSeconds = (int) (elapsedMs / 1000.0);

        if (listener != null)
            listener.onTick(elapsedSeconds);
    }

    private Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {

            elapsedMs += intervalMs;

            notifyTick();

            if (handler != null) {
                handler.postDelayed(this, intervalMs);
            }
        }
    };

    public void start() {

        if (handler == null) {
            handler = new Handler();
        }

        // This guard stops repeated start calls from posting a second chain of runnables.
        if (!running) {
            running = true;
            handler.postDelayed(tickRunnable, intervalMs);
        }
    }

    public void stop() {
        running = false;

        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

}
