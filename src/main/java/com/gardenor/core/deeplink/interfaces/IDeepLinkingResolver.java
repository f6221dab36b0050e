package com.gardenor.core.deeplink.interfaces;

import android.content.Context;
import android.net.Uri;

import com.gardenor.core.deeplink.exceptions.DeepLinkingException;

/**
 * Opens the app's own links (e.g. those of ads) in the app.
 */
public interface IDeepLinkingResolver {

    /**
     * @param openInside true to open web links in the app rather than in a browser
     * @throws DeepLinkingException when the link can't be opened
     */
    void openFromUri(Context context, Uri uri, boolean openInside) throws DeepLinkingException;
}
