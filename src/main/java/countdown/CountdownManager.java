/*
 * Runs one Android CountDownTimer, shows its remaining time on registered text and donut views,
 * and notifies registered listeners once when it reaches zero. The timer starts in the
 * constructor. Each tick stores the remaining milliseconds, and resume uses that value to build a
 * fresh timer after cancel. Views and listeners can be attached mid-run, and a listener added
 * after the finish is called at once. release cancels the timer and drops every view and listener.
 */
package countdown;

import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.Logger;
import tv.melsadex.sdk.adContent.views.componentView.DonutProgress;

public class CountdownManager
{

    /**
     * A copy-on-write list, so onFinish can remove each listener while iterating over a snapshot
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<CountdownListener> listeners;
    private Set<TextView> textViews;
    private Set<DonutProgress> progressViews;
    private TickTimer timer;

    private boolean stopped;
    private boolean finished;

    private int tickIntervalMs;
    /**
     * Updated on every tick and set to zero on finish; resume restarts the countdown from this
     * value.
     */
    private int remainingMs;

    public CountdownManager(int countdownTimeMs, @Nullable TextView textView, CountdownListener listener)
    {
        this(countdownTimeMs, 10, textView, null, listener);
    }

    public CountdownManager(int countdownTimeMs, DonutProgress progressView, CountdownListener listener)
    {
        this(countdownTimeMs, 10, null, progressView, listener);
    }

    public CountdownManager(int countdownTimeMs)
    {
        this(countdownTimeMs, 100, null, null, null);
    }

    private CountdownManager(int countdownTimeMs, int tickIntervalMillis,
                         @Nullable TextView textView,
                         @Nullable DonutProgress progressView,
                         @Nullable CountdownListener listener)
    {
        tickIntervalMs = tickIntervalMillis;

        // The argument is multiplied by 1000, so it is read as seconds: 5 gives a 5000 ms timer,
        // and the same 5 is shown on the views below.
        remainingMs = countdownTimeMs * 1000;
        timer = new TickTimer(remainingMs, tickIntervalMs);

        listeners = new CopyOnWriteArrayList<>();
        textViews = new HashSet<>();
        progressViews = new HashSet<>();

        if (textView != null)
            textViews.add(textView);

        if (progressView!= null)
            progressViews.add(progressView);

        if (listener != null)
            listeners.add(listener);

        updateTextViews(countdownTimeMs);
        updateProgressViews(countdownTimeMs, remainingMs);

        stopped = false;
        timer.start();
    }

    private void updateTextViews(int timeLeftSeconds) {
        if (textViews != null) {
            for (TextView textView : textViews) {
                textView.setText(String.valueOf(timeLeftSeconds));
            }
        }
    }

    private void updateProgressViews(int timeLeftSeconds, long timeLeftMs) {
        if (progressViews != null) {
            for (DonutProgress progressView : progressViews) {
                progressView.setText(String.valueOf(timeLeftSeconds));
                progressView.setProgress(timeLeftMs);
            }
        }
    }

    /**
     * Stops ticking without clearing remainingMs or setting stopped, so resume can continue from
     * the last tick.
     */
    public void cancel()
    {
        timer.cancel();
    }

    public void addTextView(TextView textView, CountdownListener listener) {

        // Removing the pair first stops a repeat call from adding the same listener to the list
        // twice.
        removeTextView(textView, listener);

        if ((listeners != null) && (textViews != null)) {

            // When the countdown has already finished, the caller is notified at once and neither
            // the view nor the listener is kept.
            if (finished) {
                listener.onFinished();
            } else {
                // Integer division gives whole seconds, so 4200 ms left shows 4.
                textView.setText(Integer.toString(remainingMs / 1000));
                textViews.add(textView);
                listeners.add(listener);
            }
        } else {
            Logger.verbose("CountdownManager", "SkipCountdown not initialized");
            listener.onFinished();
        }
    }

    public void addProgressView(DonutProgress progressView, CountdownListener listener) {

        if ((listeners != null) && (progressViews != null)) {

            if (finished) {
                listener.onFinished();
            } else {
                progressView.setText(Integer.toString(remainingMs / 1000));
                progressView.setProgress(remainingMs);
                progressViews.add(progressView);
                listeners.add(listener);
            }
        } else {
            Logger.verbose("CountdownManager", "SkipCountdown not initialized");
            listener.onFinished();
        }
    }

    public boolean containsTextView(TextView textView) {
        return (textViews != null) && textViews.contains(textView);
    }

    /**
     * CountDownTimer.start always counts from its full duration, so a new timer is built for the
     * remaining time. Nothing happens once remainingMs has reached zero.
     */
    public void resume() {
        if (remainingMs > 0) {
            timer = new TickTimer(remainingMs, tickIntervalMs);
            timer.start();
            stopped = false;
        }
    }

    public void removeTextView(TextView textView, CountdownListener listener)
    {
        if ((listeners != null) && (textViews != null)) {
            if (!textViews.isEmpty())
                textViews.remove(textView);

            if (!listeners.isEmpty())
                listeners.remove(listener);
        }
    }

    /**
     * remainingMs is left as it is, so a later resume would restart the timer with no views or
     * listeners attached.
     */
    public void release()
    {
        timer.cancel();
        if (textViews != null) {
            textViews.clear();
        }
        if (progressViews != null) {
            progressViews.clear();
        }
        if (listeners != null) {
            listeners.clear();
        }
        stopped = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * True only after release; cancel leaves it false.
     */
    public boolean isStopped() {
        return stopped;
    }

    private class TickTimer extends CountDownTimer
    {
        public TickTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Kept so that resume can continue from this point.
            remainingMs = (int) millisUntilFinished;
            // Rounds up to whole seconds: 4200 ms left gives ceil(4.2) = 5.
            int timeLeft = (int) Math.ceil(millisUntilFinished / 1000.0);
            updateTextViews(timeLeft);
            updateProgressViews(timeLeft, millisUntilFinished);
        }

        @Override
        public void onFinish()
        {
            finished = true;
            remainingMs = 0;

            if (listeners == null) {
                return;
            }

            // Each listener is called and then removed, so it fires at most once per registration.
            for (CountdownListener listener : listeners) {
                listener.onFinished();
                listeners.remove(listener);
            }
        }
    }

}
