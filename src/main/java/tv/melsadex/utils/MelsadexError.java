package tv.melsadex.utils;

/**
 * Why an ad could not be served or shown.
 */
public enum MelsadexError {
    /** The ad server had no ad for the slot. */
    NoSlotAvailable,
    /** The ad server could not be reached. */
    ConnectionError,
    /** The ad response could not be parsed. */
    XmlError,
    /** The ad's settings could not be applied. */
    WrongSettings,
    /** Any other failure inside the SDK. */
    InternalError;

    /**
     * Detail of the last failure of this kind, e.g. a VAST error code ("300").
     */
    private String additionalError;

    public String getAdditionalError() {
        return additionalError;
    }

    public void setAdditionalError(String additionalError) {
        this.additionalError = additionalError;
    }
}
