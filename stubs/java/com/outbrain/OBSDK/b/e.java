// Stand-in for the Outbrain SDK (obfuscated name, not served): a recommendations request for a
// page url and a widget id.
package com.outbrain.OBSDK.b;

public class e {
    private final String url;
    private final String widgetId;

    public e(String url, String widgetId) {
        this.url = url;
        this.widgetId = widgetId;
    }

    /** The page url. */
    public String e() {
        return url;
    }

    /** The widget id. */
    public String f() {
        return widgetId;
    }
}
