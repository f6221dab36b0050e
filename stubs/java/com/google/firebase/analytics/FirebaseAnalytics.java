// Stand-in for Firebase Analytics (not served): one process-wide instance that keeps the user
// properties, default parameters and the names of the logged events in memory; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private final Map<String, String> userProperties = new HashMap<>();
    private final List<String> loggedEvents = new ArrayList<>();
    private Bundle defaultEventParameters = Bundle.EMPTY;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** The instance behind Firebase.analytics. */
    public static FirebaseAnalytics getDefaultInstance() {
        return INSTANCE;
    }

    /**
     * Keeps only the name and drops params, whereas Firebase uploads the event with its
     * parameters.
     */
    public synchronized void logEvent(String name, Bundle params) {
        loggedEvents.add(name);
    }

    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized String getUserProperty(String name) {
        return userProperties.get(name);
    }

    /**
     * Stored only, whereas Firebase adds these defaults to every later logged event.
     */
    public synchronized void setDefaultEventParameters(Bundle parameters) {
        defaultEventParameters = parameters == null ? Bundle.EMPTY : new Bundle(parameters);
    }

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
        public static final String PURCHASE = "purchase";
    }

    public static class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }
}
