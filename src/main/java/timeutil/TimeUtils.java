package timeutil;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * VAST times: "HH:MM:SS" or "HH:MM:SS.mmm", and offsets given as such a time or as a percentage.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /** The time in milliseconds; -1 when it is not such a time. */
    public static long parseTime(@Nullable String time) {
        if (time == null) {
            return -1;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            return (Long.parseLong(parts[0].trim()) * 3600 + Long.parseLong(parts[1].trim()) * 60) * 1000
                    + Math.round(Double.parseDouble(parts[2].trim()) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The offset in milliseconds: a time, or a percentage of the duration ("25%"). -1 when there
     * is no offset, it cannot be read, or it is a percentage and the duration is unknown.
     */
    public static long parseOffset(long durationMillis, @Nullable String offset) {
        if (offset == null || offset.trim().isEmpty()) {
            return -1;
        }
        String value = offset.trim();
        if (value.endsWith("%")) {
            if (durationMillis < 0) {
                return -1;
            }
            try {
                double percent = Double.parseDouble(value.substring(0, value.length() - 1).trim());
                return Math.round(durationMillis * percent / 100);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return parseTime(value);
    }

    /** Seconds as "HH:MM:SS.mmm", the form of the [CONTENTPLAYHEAD] macro. */
    public static String formatTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d.000", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
}
