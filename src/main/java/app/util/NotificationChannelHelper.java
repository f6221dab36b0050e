package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.quabezo.R;

/** The app's notification channels: general messages and download progress. */
public final class NotificationChannelHelper {

    public static final String GENERAL = "general_channel_id";
    public static final String DOWNLOAD = "download_channel_id";

    private NotificationChannelHelper() {
    }

    public static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(GENERAL,
                context.getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel(DOWNLOAD,
                context.getString(R.string.notification_channel_download), NotificationManager.IMPORTANCE_LOW));
    }

    /** The id to post on for the given channel key; unknown keys fall back to the general channel. */
    public static String getChannelId(Context context, String key) {
        return DOWNLOAD.equals(key) ? DOWNLOAD : GENERAL;
    }
}
