/*
 * Checked exception whose message carries an HTTP status code and, only when the body is
 * non-empty, that body as well.
 */
package com.quabezo.api.exceptions;

import android.text.TextUtils;

public class HttpException extends Exception {
    public HttpException(int statusCode, String body) {
        super("HTTP error, code " + statusCode + (TextUtils.isEmpty(body) ? "" : ", message " + body));
    }
}
