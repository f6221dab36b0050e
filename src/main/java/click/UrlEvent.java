package click;

/**
 * A url the ad asks to open, and whether it must leave the app.
 */
public class UrlEvent {

    private final String url;
    private boolean external;

    public UrlEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }
}
