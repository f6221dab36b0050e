package tracing;

import android.os.Trace;

/** Marks sections of work (such as one API request) in the system trace. */
public final class Tracer {

    private static final Tracer INSTANCE = new Tracer();

    private Tracer() {
    }

    public static Tracer getInstance() {
        return INSTANCE;
    }

    public void beginSection() {
        Trace.beginSection("api_request");
    }

    public void endSection() {
        Trace.endSection();
    }
}
