package tracing;

import androidx.annotation.Nullable;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import kotlin.jvm.functions.Function1;

/** One performance trace per main screen, from the moment it starts loading until it is shown. */
public enum GameTabs {
    APP_START("app_start"),
    HOME("home_tab"),
    NEWS("news_tab"),
    GAME("game_tab");

    private final String traceName;
    private Trace trace;

    GameTabs(String traceName) {
        this.traceName = traceName;
    }

    /** Starts a new trace for this screen (replacing a running one), configured by the block. */
    public synchronized Trace startTrace(Function1<? super Trace, ?> configure) {
        trace = FirebasePerformance.getInstance().newTrace(traceName);
        trace.start();
        configure.invoke(trace);
        return trace;
    }

    /** Hands the running trace, if any, to the block. */
    public synchronized void withTrace(Function1<? super Trace, ?> block) {
        if (trace != null) {
            block.invoke(trace);
        }
    }

    /** Lets the block add its last values, then stops the running trace, if any. */
    public synchronized void stopTrace(Function1<? super Trace, ?> block) {
        if (trace != null) {
            block.invoke(trace);
            trace.stop();
            trace = null;
        }
    }

    @Nullable
    public synchronized Trace getTrace() {
        return trace;
    }
}
