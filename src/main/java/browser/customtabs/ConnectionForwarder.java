/*
 * Relays Custom Tabs service connect and disconnect callbacks to a listener held only weakly, so
 * that the binding does not keep the listener alive. Once the listener has been garbage-collected,
 * both events are dropped silently.
 */
package browser.customtabs;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class ConnectionForwarder extends CustomTabsServiceConnection
{
    /**
     * Weak so a live service binding cannot keep the listener reachable.
     */
    private WeakReference<ConnectionListener> listener;

    public ConnectionForwarder(ConnectionListener listener)
    {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client)
    {
        ConnectionListener listener = this.listener.get();
        if (listener != null)
        {
            listener.onServiceConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        ConnectionListener listener = this.listener.get();
        if (listener != null)
        {
            listener.onServiceDisconnected();
        }
    }
}
