package tv.melsadex.sdk.publisher;

/**
 * Chooses the container MelsadexAdView builds. Only custom accepts a null container view.
 */
public enum ContainerType {
    inRead,
    inReadTop,
    custom;
}
