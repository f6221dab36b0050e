package setup;

import android.content.Context;

import app.util.NotificationChannelHelper;

/**
 * Readies the TV device for the app's recommendation cards, which are notifications: their
 * channels exist only after this (the phone app makes them at start, the TV app does not).
 */
public final class RecommendationSetup {

    private RecommendationSetup() {
    }

    public static void setup(Context context) {
        NotificationChannelHelper.createChannels(context);
    }
}
