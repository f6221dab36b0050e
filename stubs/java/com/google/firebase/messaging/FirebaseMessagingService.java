// Stand-in for Firebase Cloud Messaging's service (not served): a plain Service that nothing
// feeds, so no push ever arrives. A message handed to onMessageReceived is handled as usual.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    public void onNewToken(@NonNull String token) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
