/*
 * Binds to a browser's Custom Tabs service on construction and uses the resulting client to warm
 * the browser up and to open URLs in a styled custom tab. Connection events arrive through a
 * ConnectionForwarder, which sets or clears the shared client field. The session is created lazily
 * from that client and then reused. openChrome works whether or not the service has connected,
 * because without a client it builds the intent with a null session. unbindService releases the
 * binding and clears client and session so that bindService can bind again.
 */
package browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import app.util.ResourceUtils;
import logging.Logger;

public class CustomTabsManager implements ConnectionListener
{
    /**
     * Non-null from a successful bind until unbindService, and bindService treats it as already
     * bound.
     */
    private CustomTabsServiceConnection serviceConnection;

    private CustomTabsClient client;

    /**
     * Cached session, reset to null by getSession whenever client is null.
     */
    private CustomTabsSession session;

    private Context context;

    /**
     * The value -1 means the toolbar keeps its default color.
     */
    private int toolbarColor;

    private int animationType;

    public CustomTabsManager(@NonNull Context context, int animation_type, int toolbarColor)
    {
        this.context = context;
        this.toolbarColor = toolbarColor;
        this.animationType = animation_type;
        bindService();
    }

    private void prefetchUrl(String url)
    {
        if ((client != null) && (!TextUtils.isEmpty(url)))
        {
            Logger.log("ChromeCustomManager", "mayLaunch");
            CustomTabsSession session = getSession();
            // Hints the browser to preload the URL; getSession cannot return null here because
            // client was already checked.
            session.mayLaunchUrl(Uri.parse(url), null, null);
        }
    }

    private CustomTabsSession getSession()
    {
        // A lost client invalidates the old session, so the session is dropped and null is
        // returned.
        if (client == null)
        {
            session = null;
        }
        else if (session == null)
        {
            session = client.newSession(new CustomTabsCallback());
        }

        return session;
    }

    private void warmUp()
    {
        if (client != null)
        {
            client.warmup(0L);
        }
    }

    @Override
    public void onServiceConnected(CustomTabsClient client)
    {
        Logger.log("ChromeCustomManager", "onServiceConnected");
        this.client = client;
        warmUp();
    }

    public void bindService()
    {
        // Already bound or connected: no second binding.
        if ((client != null) || (serviceConnection != null))
        {
            return;
        }

        serviceConnection = new ConnectionForwarder(this);
        // On a failed bind the field is cleared, so a later bindService call can try again.
        if (!CustomTabsClient.bindCustomTabsService(context, "com.android.chrome",
                serviceConnection))
        {
            serviceConnection = null;
        }
    }

    @Override
    public void onServiceDisconnected()
    {
        Logger.log("ChromeCustomManager", "onServiceDisconnected");
        // session is not cleared here, but getSession discards it on its next call because client
        // is now null.
        client = null;
    }

    public boolean openChrome(String url)
    {
        if ((context == null) || (TextUtils.isEmpty(url)))
        {
            return false;
        }

        prefetchUrl(url);
        Logger.log("ChromeCustomManager", "openChrome");
        // getSession returns null before the service connects; the builder then makes an intent
        // without a session.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(getSession());
        builder.setShowTitle(true);
        applyToolbarColor(builder);
        int hold = ResourceUtils.getResourceId(context, "anim", "hold");
        // 1: slide in from the right, 0: slide in from the bottom, anything else: fade
        if (animationType == 1)
        {
            builder.setStartAnimations(context, ResourceUtils.getResourceId(context, "anim", "slide_right_to_left"), hold);
            builder.setExitAnimations(context, hold, ResourceUtils.getResourceId(context, "anim", "slide_left_to_right"));
        }
        else if (animationType == 0)
        {
            builder.setStartAnimations(context, ResourceUtils.getResourceId(context, "anim", "slide_bottom_to_top"), hold);
            builder.setExitAnimations(context, hold, ResourceUtils.getResourceId(context, "anim", "slide_top_to_bottom"));
        }
        else
        {
            builder.setStartAnimations(context, ResourceUtils.getResourceId(context, "anim", "fade_in"), hold);
            builder.setExitAnimations(context, hold, ResourceUtils.getResourceId(context, "anim", "fade_out"));
        }

        Bitmap backButtonIcon = BitmapFactory.decodeResource(context.getResources(),
                ResourceUtils.getResourceId(context, "drawable", "ic_melsadex_action_arrow_back"));
        builder.setCloseButtonIcon(backButtonIcon);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING",
                true);
        // Required because context may not be an Activity, and starting an activity from a
        // non-activity context without this flag fails.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try
        {
            customTabsIntent.launchUrl(context, Uri.parse(url));
            return true;
        }
        catch (Throwable ignored)
        {
        }
        return false;
    }

    public void unbindService()
    {
        if (serviceConnection != null)
        {
            // With a null context nothing is cleared, so serviceConnection stays set and
            // bindService will refuse to bind again.
            if (context != null)
            {
                try
                {
                    // Unbinding a connection that is not registered throws
                    // IllegalArgumentException, which is ignored.
                    context.unbindService(serviceConnection);
                }
                catch (IllegalArgumentException ex)
                {
                    // ignore
                }

                serviceConnection = null;
                client = null;
                session = null;
            }
        }
    }

    public boolean isConnected()
    {
        return client != null;
    }

    private void applyToolbarColor(CustomTabsIntent.Builder builder)
    {
        if (toolbarColor != -1)
        {
            builder.setToolbarColor(toolbarColor);
        }
    }
}
