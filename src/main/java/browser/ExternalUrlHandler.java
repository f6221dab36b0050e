package browser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import click.UrlEvent;
import logging.Logger;
import tv.melsadex.sdk.adContainer.activity.BrowserActivity;

/**
 * Opens the urls an ad asks for: external ones (or any that is not http) in the app the system
 * picks, the others in the SDK's browser.
 */
public final class ExternalUrlHandler {

    private static final ExternalUrlHandler INSTANCE = new ExternalUrlHandler();

    private ExternalUrlHandler() {
    }

    public static ExternalUrlHandler getInstance() {
        return INSTANCE;
    }

    public void open(Context context, UrlEvent event) {
        String url = event.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent;
        if (event.isExternal() || !url.startsWith("http")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("extra_url", url);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warning("ExternalUrlHandler", "No app opens " + url);
        }
    }
}
