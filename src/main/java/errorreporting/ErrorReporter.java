package errorreporting;

import android.util.Log;

/**
 * Reports a faulty VAST document: logs the error with the document it came from.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report(String source, String error) {
        Log.w(TAG, "VAST error " + error + (source == null ? "" : " in:\n" + source));
    }
}
