/*
 * Signs each outgoing OkHttp request by adding a Jvc-Authorization header built from the method,
 * host, path and a normalised query string, hashed together with a timestamp. intercept gathers
 * these parts, calls signatureHeader, then forwards the request through proceedWith.
 * buildQueryString is shared by the Uri and HttpUrl variants, so both produce the same sorted,
 * percent-encoded query. When the response carries Jvc-Error-Type "technical", the request details
 * and the device's automatic time settings are written to Crashlytics as custom keys.
 */
package com.quabezo.api.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.support.HashUtils;
import app.support.FrenchDateUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds only a ContentResolver, read solely for the automatic time settings on error reports.
 */
public class SigningInterceptor implements Interceptor {

    private ContentResolver contentResolver;

    public SigningInterceptor(Context context) {
        this.contentResolver = context.getContentResolver();
    }

    /**
     * Each parameter name appears once, mapped to its first value, so a repeated parameter
     * contributes only one value to the string.
     */
    public static String encodeUriQuery(@NonNull final Uri uri) {
        return buildQueryString(Maps.asMap(uri.getQueryParameterNames(), new Function<String, String>() {
            @Nullable
            @Override
            public String apply(@Nullable String key) {
                return uri.getQueryParameter(key);
            }
        }));
    }

    /**
     * Sorts keys through a TreeMap so the output does not depend on parameter order in the URL.
     * Keys are written raw; a null or empty value yields "key=" with nothing after it. Returns
     * null if UTF-8 encoding is unsupported, which signatureHeader treats like an empty query.
     */
    public static String buildQueryString(@NonNull Map<String, String> queryMap) {
        TreeMap<String, String> queryMapSorted = new TreeMap<String, String>(queryMap);

        boolean isFirst = true;
        try {
            final StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : queryMapSorted.entrySet()) {
                if (isFirst)
                    isFirst = false;
                else
                    sb.append('&');
                sb.append(e.getKey());
                sb.append("=");

                if (!TextUtils.isEmpty(e.getValue())) {
                    // URLEncoder does form encoding, which percentEncode then adjusts: the value
                    // "a b*" becomes "a+b*" and then "a%20b%2A".
                    sb.append(percentEncode(URLEncoder.encode(e.getValue(), "UTF-8")));
                }
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            // This should never happen hopefully.
            return null;
        }
    }

    /**
     * Same as encodeUriQuery for OkHttp URLs, again taking the first value of a repeated
     * parameter.
     */
    public static String encodeHttpUrlQuery(@NonNull final HttpUrl url) {
        return buildQueryString(Maps.asMap(url.queryParameterNames(), new Function<String, String>() {
            @Nullable
            @Override
            public String apply(@Nullable String key) {
                return url.queryParameter(key);
            }
        }));
    }

    /*
     * Create the signature header from request parameters (can be used as authorization header).
     */
    public static String signatureHeader(String timestamp, String requestMethod, String host, String path, String query) {
        String PUBLIC_KEY = "YOUR_PARTNER_KEY";
        String PRIVATE_KEY = "YOUR_PRIVATE_KEY";

        // Six newline-separated fields in fixed order, with a null query written as an empty last
        // line; any change to order, separators or encoding yields a different signature.
        String dataToHash = PUBLIC_KEY + "\n" +
                timestamp + "\n" +
                requestMethod + "\n" +
                host + "\n" +
                path + "\n" +
                (query == null ? "" : query);
        // PRIVATE_KEY keys the hash and is not placed in the header; only PUBLIC_KEY, the digest
        // and the timestamp are sent.
        return "PartnerKey=" + PUBLIC_KEY +
                ", Signature=" + HashUtils.hmacHex(PRIVATE_KEY, dataToHash) +
                ", Timestamp=" + timestamp;
    }

    /**
     * Called once per request in intercept, so the same timestamp is both hashed and sent in the
     * header.
     */
    public static String currentTimestamp() {
        return FrenchDateUtils.formatIsoDateTime(FrenchDateUtils.now());
    }

    /**
     * Returns the raw AUTO_TIME value, or -1 when the setting is absent; callers treat anything
     * but 1 as "No".
     */
    private int getAutoTimeSetting() {
        try {
            return Settings.Global.getInt(contentResolver, Settings.Global.AUTO_TIME);
        } catch (Settings.SettingNotFoundException e) {
            Log.w(SigningInterceptor.class.getSimpleName(), "Unable to find setting", e);
            return -1;
        }
    }

    private int getAutoTimeZoneSetting() {
        try {
            return Settings.Global.getInt(contentResolver, Settings.Global.AUTO_TIME_ZONE);
        } catch (Settings.SettingNotFoundException e) {
            Log.w(SigningInterceptor.class.getSimpleName(), "Unable to find setting", e);
            return -1;
        }
    }

    /**
     * Turns form encoding into RFC 3986 style: '+' for a space becomes %20, '*' becomes %2A and an
     * encoded tilde is restored to '~'.
     */
    private static String percentEncode(String s) {
        return s.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /**
     * Overridable hook supplying the query string that gets signed.
     */
    protected String getEncodedQuery(@NonNull HttpUrl httpUrl) {
        return encodeHttpUrlQuery(httpUrl);
    }

    /**
     * Overridable hook around sending the signed request down the chain.
     */
    protected Response proceedWith(Chain chain, Request request) throws IOException {
        return chain.proceed(request);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request original = chain.request();

        String requestMethod = original.method();
        String host = original.url().host();
        // Goes through android.net.Uri, whose getPath returns the decoded path, so the signed path
        // carries no percent escapes.
        String path = Uri.parse(original.url().toString()).getPath();
        String encodedQueryString = getEncodedQuery(original.url());

        String timestamp = currentTimestamp();
        String signature = signatureHeader(timestamp, requestMethod, host, path, encodedQueryString);

        // addHeader appends rather than replaces, so an existing Jvc-Authorization header would be
        // kept alongside the new one.
        Request request = original.newBuilder()
                .addHeader("Jvc-Authorization", signature)
                .build();

        Response response = proceedWith(chain, request);

        // If a technical error occurs, report additional info in Crashlytics
        if (response != null && "technical".equals(response.header("Jvc-Error-Type", ""))) {
            FirebaseCrashlytics.getInstance().setCustomKey("URL", requestMethod + " " + request.url().toString());
            FirebaseCrashlytics.getInstance().setCustomKey("Time", timestamp);
            FirebaseCrashlytics.getInstance().setCustomKey("Encoded query", encodedQueryString);
            if (request.headers() != null) {
                // The recorded headers include the Jvc-Authorization value added above.
                FirebaseCrashlytics.getInstance().setCustomKey("Headers", request.headers().toString());
            }

            // These settings are read only on this error path, and a missing setting is reported
            // as "No".
            FirebaseCrashlytics.getInstance().setCustomKey("Time auto", getAutoTimeSetting() == 1 ? "Yes" : "No");
            FirebaseCrashlytics.getInstance().setCustomKey("Time Zone auto", getAutoTimeZoneSetting() == 1 ? "Yes" : "No");
        }
        return response;
    }
}
