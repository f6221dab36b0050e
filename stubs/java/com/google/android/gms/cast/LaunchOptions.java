// Stand-in for Google Cast (play-services-cast-framework, not served): no cast device is ever found.
package com.google.android.gms.cast;

import java.util.Locale;

public class LaunchOptions {
    private final Locale locale;

    LaunchOptions(Locale locale) {
        this.locale = locale;
    }

    public String getLanguage() {
        return locale == null ? null : locale.toLanguageTag();
    }

    public static final class Builder {
        private Locale locale;

        public Builder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public LaunchOptions build() {
            return new LaunchOptions(locale);
        }
    }
}
