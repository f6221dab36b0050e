/*
 * A checked exception that carries the Uri that could not be deep-linked, along with the message
 * and an optional cause.
 */
package com.gardenor.core.deeplink.exceptions;

import android.net.Uri;

public class DeepLinkingException extends Exception
{
    private Uri mUri;

    public DeepLinkingException(Uri uri, String message) {
        super(message);

        mUri = uri;
    }

    public DeepLinkingException(Uri uri, String message, Throwable cause) {
        super(message, cause);

        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }
}
