package ad.container;

/**
 * AdContainerType
 * Contains list of supported scrollview. This is used to determine
 * what type of view is the view given
 */
public enum AdContainerType {
    /**
     * WebView
     * Used if the view given is or contains an instance of WebView.
     */
    WebView,

    /**
     * ScrollView
     * Used if the view given extends from Android ScrollView.
     */
    ScrollView,

    /**
     * NestedScrollView
     * Used if the view given extends from AndroidX NestedScrollView.
     */
    NestedScrollView
}
