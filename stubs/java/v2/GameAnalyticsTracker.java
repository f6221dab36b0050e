// Stand-in for the GameAnalytics SDK (obfuscated v2 package, not served): keeps the custom
// dimensions and counts the events sent while the SDK is initialized; nothing is sent.
package v2;

import java.util.ArrayList;
import java.util.List;

public final class GameAnalyticsTracker {

    static final String[] customDimensions = new String[3];
    private static final List<String> sentEvents = new ArrayList<>();

    private GameAnalyticsTracker() {
    }

    /**
     * Keeps a short tag of each event in memory, and only once e_2 is initialized; the
     * GameAnalytics SDK sends its events to its servers.
     */
    private static synchronized void send(String event) {
        if (e_2.initialized) {
            sentEvents.add(event);
        }
    }

    public static synchronized List<String> getSentEvents() {
        return new ArrayList<>(sentEvents);
    }

    /**
     * Takes any value, whereas the SDK ignores a value outside the dimension's configured values.
     */
    public static synchronized void setCustomDimension01(String value) {
        customDimensions[0] = value;
    }

    public static synchronized void setCustomDimension02(String value) {
        customDimensions[1] = value;
    }

    public static synchronized void setCustomDimension03(String value) {
        customDimensions[2] = value;
    }

    public static synchronized String getCustomDimension(int index) {
        return customDimensions[index];
    }

    public static void sendBusinessEvent(String currency, int amount, String itemType, String itemId, String cartType) {
        send("business:" + itemType + ":" + itemId);
    }

    public static void sendBusinessEventWithReceipt(String currency, int amount, String itemType, String itemId,
                                                    String cartType, String receipt, String store, String signature) {
        send("business:" + itemType + ":" + itemId);
    }

    public static void sendResourceEvent(ResourceFlowType flowType, String currency, int amount, String itemType, String itemId) {
        send("resource:" + flowType + ":" + currency);
    }

    public static void sendProgressionEvent(ProgressionStatus status, String progression01, String progression02, String progression03) {
        send("progression:" + status + ":" + progression01);
    }

    public static void sendProgressionEventWithScore(ProgressionStatus status, String progression01, String progression02,
                                                     String progression03, double score) {
        send("progression:" + status + ":" + progression01);
    }

    public static void sendDesignEvent(String eventId) {
        send("design:" + eventId);
    }

    public static void sendDesignEventWithValue(String eventId, double value) {
        send("design:" + eventId);
    }
}
