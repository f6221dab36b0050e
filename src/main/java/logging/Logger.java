package logging;

import android.util.Log;

/**
 * Class that provides simple usage of Android logcat and remote logging.
 * Logs only when the level is at least the current min level.
 * Default min level is {@code LogLevel.error}.
 */
public class Logger {

    /**
     * Logging levels.
     */
    public enum LogLevel {

        /**
         * Verbose log level.
         */
        verbose(1),
        /**
         * Debug log level.
         */
        debug(2),
        /**
         * Info log level.
         */
        info(3),
        /**
         * Warning log level.
         */
        warning(4),
        /**
         * Error log level.
         */
        error(5),
        /**
         * Nothing will be logged while this one is set as active log level.
         */
        none(6);

        LogLevel(int value) {
            this.value = value;
        }

        private int value;

        /**
         * Returns int representation of current log level.
         *
         * @return int representation of log level.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * At this default only the two error methods reach logcat; LogLevel.none silences logcat
     * entirely.
     */
    private static LogLevel minLevel = LogLevel.error; //by default only errors will be logged

    private static String prefixTag(String tag) {
        // A null tag yields the bare prefix.
        return tag != null ? "melsadex#" + tag : "melsadex#";
    }

    /**
     * Logs debug level message.
     *
     * @param tag
     *            message tag. Should be class name for convention.
     * @param message
     *            the actual message.
     */
    public static void debug(String tag, String message) {
        // A message is printed when its level value is at least minLevel's value.
        if (minLevel.getValue() <= LogLevel.debug.getValue()) {
            Log.d(prefixTag(tag), message);
        }

    }

    /**
     * Logs error level message.
     *
     * @param tag
     *            message tag. Should be class name for convention.
     * @param message
     *            the actual message.
     */
    public static void logError(String tag, String message) {
        if (minLevel.getValue() <= LogLevel.error.getValue()) {
            Log.e(prefixTag(tag), message);
        }
        // The remote send does not depend on minLevel. If init has not run, getInstance returns
        // null, and that failure, like any other here, is swallowed so logging never throws. The
        // "method" value is always this method's own name.
        try {
            RemoteLogger.getInstance().logError("tag", tag, "message", message, "method", new Object() {
            }.getClass().getEnclosingMethod().getName(), "line", Thread.currentThread().getStackTrace()[2].getLineNumber());
        } catch (Exception e) {
            //Suppress all
        }
    }

    /**
     * Logs error level message with a throwable.
     *
     * @param tag
     *            message tag. Should be class name for convention.
     * @param message
     *            the actual message.
     * @param t
     *            throwable to log with message.
     */
    public static void logErrorWithException(String tag, String message, Throwable t) {
        if (minLevel.getValue() <= LogLevel.error.getValue()) {
            Log.e(prefixTag(tag), message, t);
        }
        try {
            // A null t makes getMessage throw, so nothing is sent remotely, though logcat still
            // gets the message.
            RemoteLogger.getInstance().logError("tag", tag, "message", message, "exception", t.getMessage(), "method", new Object() {
            }.getClass().getEnclosingMethod().getName(), "line", Thread.currentThread().getStackTrace()[2].getLineNumber());
        } catch (Exception e) {
            //Suppress all
        }
    }

    /**
     * Logs info level message.
     *
     * @param tag
     *            message tag. Should be class name for convention.
     * @param message
     *            the actual message.
     */
    public static void info(String tag, String message) {
        if (minLevel.getValue() <= LogLevel.info.getValue()) {
            Log.i(prefixTag(tag), message);
        }
    }

    /**
     * Logs verbose level message.
     *
     * @param tag
     *            message tag. Should be class name for convention.
     * @param message
     *            the actual message.
     */
    public static void verbose(String tag, String message) {
        if (minLevel.getValue() <= LogLevel.verbose.getValue()) {
            Log.v(prefixTag(tag), message);
        }
    }

    /**
     * Logs warning level message.
     *
     * @param tag
     *            message tag. Should be class name for convention.
     * @param message
     *            the actual message.
     */
    public static void warning(String tag, String message) {
        if (minLevel.getValue() <= LogLevel.warning.getValue()) {
            Log.w(prefixTag(tag), message);
        }
    }

    // One-argument forms: the message goes out under the bare prefix tag.

    public static void debug(String message) {
        debug(null, message);
    }

    /** Same as {@link #debug(String)}. */
    public static void d(String message) {
        debug(null, message);
    }

    public static void info(String message) {
        info(null, message);
    }

    public static void verbose(String message) {
        verbose(null, message);
    }

    public static void warning(String message) {
        warning(null, message);
    }

    /** Logs at debug level. */
    public static void log(String message) {
        debug(null, message);
    }

    /** Logs at debug level. */
    public static void log(String tag, String message) {
        debug(tag, message);
    }

    /**
     * Debug on logs from the debug level up; off goes back to the default, errors only.
     */
    public static void setDebugEnabled(boolean enabled) {
        minLevel = enabled ? LogLevel.debug : LogLevel.error;
    }
}
