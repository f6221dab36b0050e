package adapter;

/**
 * Told when the container holding an ad view scrolls or lays out again, so the ad's position on
 * screen may have changed.
 */
public interface AdapterConfig {

    void onPositionChanged();
}
