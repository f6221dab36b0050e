// Stand-in for the GameAnalytics SDK (obfuscated b3 package, not served): the current custom
// dimensions 01, 02 and 03.
package b3;

import v2.GameAnalyticsTracker;

public final class GameAnalyticsIdentifiers {

    private GameAnalyticsIdentifiers() {
    }

    public static String first() {
        return GameAnalyticsTracker.getCustomDimension(0);
    }

    public static String second() {
        return GameAnalyticsTracker.getCustomDimension(1);
    }

    public static String third() {
        return GameAnalyticsTracker.getCustomDimension(2);
    }
}
