// Stand-in for the Batch SDK (not served): the kinds of push notification shown.
package com.batch.android;

public enum PushNotificationType {
    NONE, SOUND, VIBRATE, LIGHTS, ALERT
}
