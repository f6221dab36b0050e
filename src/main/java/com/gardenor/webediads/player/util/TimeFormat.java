package com.gardenor.webediads.player.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared formats for player times, all in UTC so that a duration in milliseconds formats (and a
 * VAST offset parses) as a duration, whatever the device's time zone.
 */
public final class TimeFormat {
    private static TimeFormat sInstance;

    /** Whole seconds of a short duration, e.g. 18000 ms gives "18". */
    public final SimpleDateFormat sec;
    /** VAST time offsets, e.g. "00:01:05" is 65000 ms. */
    public final SimpleDateFormat hourMinSec;

    private TimeFormat() {
        sec = utc("s");
        hourMinSec = utc("HH:mm:ss");
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static synchronized TimeFormat getInstance() {
        if (sInstance == null) {
            sInstance = new TimeFormat();
        }
        return sInstance;
    }

    /**
     * A position or duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on. Negative
     * values count as 0.
     */
    public String stringForTime(long timeMs) {
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
