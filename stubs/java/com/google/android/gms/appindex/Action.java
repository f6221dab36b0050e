// Stand-in for Google App Indexing (not served): an indexable user action, kept as plain data.
package com.google.android.gms.appindex;

public final class Action {
    private final String type;
    private final String name;
    private final String url;
    private final String webUrl;

    private Action(String type, String name, String url, String webUrl) {
        this.type = type;
        this.name = name;
        this.url = url;
        this.webUrl = webUrl;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public static final class Builder {
        private final String type;
        private String name;
        private String url;
        private String webUrl;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String url) {
            return setObject(name, url, null);
        }

        public Builder setObject(String name, String url, String webUrl) {
            this.name = name;
            this.url = url;
            this.webUrl = webUrl;
            return this;
        }

        public Action build() {
            return new Action(type, name, url, webUrl);
        }
    }
}
