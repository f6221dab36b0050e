package config;

/**
 * The SDK's display switches, shared by its views and containers.
 */
public final class AdConfig {

    /** The tallest an ad view may grow in a list, in pixels. */
    public static int maxHeight = 2000;
    /** Whether the ad views keep their state across configuration changes. */
    public static boolean saveInstanceState = true;
    /** Whether that state goes in the view's saved Bundle. */
    public static boolean saveStateInBundle = true;
    /** False once an in-read top view is used, whose layout differs. */
    public static boolean standardMode = true;
    /** Whether visibility is checked again when the user unlocks the device. */
    public static boolean userPresenceEnabled = true;

    private AdConfig() {
    }
}
