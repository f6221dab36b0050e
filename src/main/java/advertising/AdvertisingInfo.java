package advertising;

/**
 * What the ad requests and tracking urls say about the user; unset (null) until the app sets it.
 */
public final class AdvertisingInfo {

    /** The advertising id, for the [DEVICEID] macro. */
    public static volatile String deviceId;
    /** Whether the user limits ad tracking, for the [LIMIT_TRACKING] macro. */
    public static volatile Boolean limitTracking;
    /** The user's location, sent with ad requests when set. */
    public static volatile String location;
    public static volatile String userId;

    private AdvertisingInfo() {
    }
}
