// Stand-in for the Batch push and in-app messaging SDK (not served): its settings are accepted
// and dropped; a tapped push's deep link is handed on through the app's interceptor, and an in-app
// message to the app's messaging listener, as Batch does.
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import java.util.EnumSet;

public final class Batch {

    private Batch() {
    }

    public static void setConfig(Config config) {
    }

    public static void optIn(Context context) {
    }

    public static void optOut(Context context) {
    }

    public static void onStart(Activity activity) {
    }

    public static final class Push {
        private Push() {
        }

        public static void setSmallIconResourceId(int resourceId) {
        }

        public static void setNotificationsType(EnumSet<PushNotificationType> types) {
        }

        /**
         * What Batch does when the user taps a push that carries a deep link: the app's
         * interceptor builds the back stack, which is then started.
         */
        public static void openPush(Context context, String deeplink) {
            final BatchDeeplinkInterceptor interceptor = Actions.interceptor;
            if (interceptor != null) {
                final TaskStackBuilder builder = interceptor.getTaskStackBuilder(context, deeplink);
                if (builder != null) {
                    builder.startActivities();
                    return;
                }
                final Intent intent = interceptor.getIntent(context, deeplink);
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        }
    }

    public static final class Actions {
        private static BatchDeeplinkInterceptor interceptor;

        private Actions() {
        }

        public static void setDeeplinkInterceptor(BatchDeeplinkInterceptor deeplinkInterceptor) {
            interceptor = deeplinkInterceptor;
        }
    }

    public static final class Messaging {
        private Messaging() {
        }

        private static LifecycleListener2 lifecycleListener;

        public static void setLifecycleListener(LifecycleListener2 listener) {
            lifecycleListener = listener;
        }

        /**
         * What Batch does when an in-app campaign's message reaches the app: the app's listener is
         * asked first, and a message it takes is not shown by Batch.
         */
        public static boolean receiveInAppMessage(BatchInAppMessage message) {
            return lifecycleListener != null && lifecycleListener.onBatchInAppMessageReady(message);
        }

        public static void setDoNotDisturbEnabled(boolean enabled) {
        }

        public interface LifecycleListener2 {
            void onBatchMessageShown(String messageIdentifier);

            void onBatchMessageClosed(String messageIdentifier);

            boolean onBatchInAppMessageReady(BatchInAppMessage message);
        }
    }

    public static final class User {
        private static final String INSTALLATION_ID = java.util.UUID.randomUUID().toString();

        private User() {
        }

        public static void trackEvent(String event, String label) {
            android.util.Log.d("Batch", "event " + event + " " + label);
        }

        public static String getInstallationID() {
            return INSTALLATION_ID;
        }
    }
}
