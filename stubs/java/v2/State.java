// Stand-in for the GameAnalytics SDK (obfuscated v2 package, not served): read access to the
// state kept by e_2, for the b3 package.
package v2;

public final class State {

    private State() {
    }

    public static synchronized boolean isInitialized() {
        return e_2.initialized;
    }

    public static synchronized boolean isSessionStarted() {
        return e_2.sessionStarted;
    }
}
