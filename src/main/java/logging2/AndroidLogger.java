/*
 * Adapts the EventBus Logger interface to Android's Log, writing each message under a fixed tag at
 * a priority mapped from its java.util.logging level. A static check records whether
 * android.util.Log can be loaded, and isAvailable exposes that result. Messages at Level.OFF are
 * dropped.
 */
package logging2;

import android.util.Log;

import java.util.logging.Level;

import org.greenrobot.eventbus.Logger;

public class AndroidLogger implements Logger
{
    private static final boolean androidLogAvailable;

    /**
     * Class.forName runs when the class is initialized. Off Android it throws
     * ClassNotFoundException, which leaves the flag false.
     */
    static
    {
        boolean available;
        try
        {
            Class.forName("android.util.Log");
            available = true;
        }
        catch (ClassNotFoundException e)
        {
            available = false;
        }

        androidLogAvailable = available;
    }

    private final String tag;

    public AndroidLogger(String tag)
    {
        this.tag = tag;
    }

    public static boolean isAvailable()
    {
        return androidLogAvailable;
    }

    @Override
    public void log(Level logLevel, String message)
    {
        if (logLevel != Level.OFF)
            Log.println(toAndroidPriority(logLevel), tag, message);
    }

    @Override
    public void log(Level logLevel, String message, Throwable cause)
    {
        if (logLevel != Level.OFF)
            Log.println(toAndroidPriority(logLevel), tag, message + "\n" + Log.getStackTraceString(cause));
    }

    private int toAndroidPriority(Level level)
    {
        int value = level.intValue();
        // The thresholds follow java.util.logging values: FINER and FINEST (below 500) map to
        // VERBOSE, FINE (500) and CONFIG (700) to DEBUG, INFO (800) to INFO, WARNING (900) to
        // WARN, and SEVERE (1000) to ERROR.
        if (value < 800)
        {
            if (value < 500)
            {
                return Log.VERBOSE;
            }
            else
            {
                return Log.DEBUG;
            }
        }
        else if (value < 900)
        {
            return Log.INFO;
        }
        else if (value < 1000)
        {
            return Log.WARN;
        }
        else
        {
            return Log.ERROR;
        }
    }
}
