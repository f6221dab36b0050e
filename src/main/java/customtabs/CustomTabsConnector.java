/*
 * Binds to the custom tabs service of the browser that CustomTabsHelper picks, through a
 * ConnectionForwarder that calls back into this class. connect binds, and disconnect unbinds and
 * clears the connection, client and session. onServiceConnected stores the client and warms it up.
 * getSession creates a session from that client only when asked and drops it once the client is
 * gone.
 */
package customtabs;

import android.app.Activity;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsSession;

import browser.customtabs.ConnectionForwarder;
import browser.customtabs.ConnectionListener;

/**
 * Keeps a connection to the custom tabs browser while its screen is visible, so links open in a
 * warmed-up session.
 */
public class CustomTabsConnector implements ConnectionListener {
    private ConnectionForwarder connection;
    private CustomTabsClient client;
    private CustomTabsSession session;

    public void connect(Activity activity) {
        // A second connect while bound returns early, so the service is never bound twice.
        if (activity == null || connection != null) {
            return;
        }
        final String packageName = CustomTabsHelper.getPackageToUse(activity);
        if (packageName != null) {
            connection = new ConnectionForwarder(this);
            if (!CustomTabsClient.bindCustomTabsService(activity, packageName, connection)) {
                // A failed bind resets connection so that a later connect can try again.
                connection = null;
            }
        }
    }

    public void disconnect(Activity activity) {
        if (activity != null && connection != null) {
            activity.unbindService(connection);
        }
        connection = null;
        client = null;
        session = null;
    }

    /** The session to open tabs in, or null while not connected. */
    public CustomTabsSession getSession() {
        // client stays null until onServiceConnected runs. The session is then kept until
        // disconnect or a service drop clears it.
        if (client == null) {
            session = null;
        } else if (session == null) {
            session = client.newSession(null);
        }
        return session;
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        this.client = client;
        client.warmup(0L);
    }

    @Override
    public void onServiceDisconnected() {
        client = null;
        session = null;
    }
}
