// Stand-in for the GameAnalytics SDK (obfuscated v2 package, not served): the configuration and
// session calls, keeping their state in memory.
package v2;

import android.app.Activity;

public final class e_2 {

    static boolean manualSessionHandling;
    static boolean initialized;
    static boolean sessionStarted;
    static boolean infoLog;
    static String build;
    static String[] currencies = new String[0];
    static String[] itemTypes = new String[0];
    static final String[][] customDimensionValues = new String[3][];

    private e_2() {
    }

    /** Manual session handling on or off. */
    public static synchronized void V(boolean manual) {
        manualSessionHandling = manual;
    }

    /** The build name. */
    public static synchronized void D(String buildName) {
        build = buildName;
    }

    /** The resource currencies. */
    public static synchronized void B(String... values) {
        currencies = values;
    }

    /** The resource item types. */
    public static synchronized void C(String... values) {
        itemTypes = values;
    }

    /** The allowed values of custom dimension 01. */
    public static synchronized void y(String... values) {
        customDimensionValues[0] = values;
    }

    /** The allowed values of custom dimension 02. */
    public static synchronized void z(String... values) {
        customDimensionValues[1] = values;
    }

    /** The allowed values of custom dimension 03. */
    public static synchronized void A(String... values) {
        customDimensionValues[2] = values;
    }

    /** Info logging on or off. */
    public static synchronized void W(boolean enabled) {
        infoLog = enabled;
    }

    /** Initializes the SDK with the game key and secret key; automatic handling starts a session. */
    public static synchronized void H(Activity activity, String gameKey, String secretKey) {
        initialized = true;
        if (!manualSessionHandling) {
            sessionStarted = true;
        }
    }

    /** Starts a session. */
    public static synchronized void X() {
        if (initialized) {
            sessionStarted = true;
        }
    }

    /** Ends the session. */
    public static synchronized void G() {
        sessionStarted = false;
    }
}
