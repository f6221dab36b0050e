// Stand-in for the GameAnalytics SDK (obfuscated b3 package, not served): the SDK state.
package b3;

import v2.State;

public final class a_2 {

    private a_2() {
    }

    /** Whether the SDK is initialized. */
    public static boolean N() {
        return State.isInitialized();
    }

    /** Whether a session is running. */
    public static boolean R() {
        return State.isSessionStarted();
    }
}
