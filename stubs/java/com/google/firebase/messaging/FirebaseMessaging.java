// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served): only
// the members the app calls. There is no Firebase project behind it, so no token is ever issued:
// both tasks complete at once with a failure.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IllegalStateException("Firebase Messaging is not available"));
    }

    public Task<Void> deleteToken() {
        return Tasks.forResult(null);
    }
}
