package adparse;

/**
 * Outcome of parsing an ad document. None and PostValidation are usable results; the others
 * map to the VAST error codes in AdContentData.loadAd.
 */
public enum ParseStatus {
    None,
    PostValidation,
    Timeout,
    XmlOpenOrDead,
    XmlParse,
    SchemaValidation,
    ExceededWrapperLimit
}
