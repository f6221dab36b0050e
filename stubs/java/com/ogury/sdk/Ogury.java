// Stand-in for the Ogury SDK (not served): keeps the consent it is given; shows no ad.
package com.ogury.sdk;

public class Ogury {
    private static OguryConfiguration configuration;

    public static void start(OguryConfiguration config) {
        configuration = config;
    }

    public static boolean isStarted() {
        return configuration != null;
    }
}
