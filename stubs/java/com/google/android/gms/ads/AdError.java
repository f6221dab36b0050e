// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps an error's code, message, domain and optional cause; toString prints the first three, not
 * the cause.
 */
public class AdError {
    public static final String UNDEFINED_DOMAIN = "com.google.android.gms.ads";
    private final int code;
    private final String message;
    private final String domain;
    private final AdError cause;

    public AdError(int code, @NonNull String message, @NonNull String domain) {
        this(code, message, domain, null);
    }

    public AdError(int code, @NonNull String message, @NonNull String domain, @Nullable AdError cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    public int getCode() { return code; }
    @NonNull public String getMessage() { return message; }
    @NonNull public String getDomain() { return domain; }
    @Nullable public AdError getCause() { return cause; }

    @NonNull @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + ", Domain: " + domain + " }";
    }
}
