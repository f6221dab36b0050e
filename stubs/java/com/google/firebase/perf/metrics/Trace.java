// Stand-in for Firebase Performance (not served): a named trace with its metrics and attributes,
// kept in memory and logged when it stops.
package com.google.firebase.perf.metrics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, Long> metrics = new HashMap<>();
    private final Map<String, String> attributes = new HashMap<>();
    private long startTime;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Logs to logcat instead of sending to Firebase.
     */
    public void stop() {
        Log.d("Perf", name + " " + (System.currentTimeMillis() - startTime) + " ms " + metrics + " " + attributes);
    }

    public void putMetric(String metricName, long value) {
        metrics.put(metricName, value);
    }

    public void incrementMetric(String metricName, long by) {
        metrics.put(metricName, getLongMetric(metricName) + by);
    }

    public long getLongMetric(String metricName) {
        final Long value = metrics.get(metricName);
        return value == null ? 0 : value;
    }

    /**
     * No count or length limits here, unlike Firebase.
     */
    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }
}
