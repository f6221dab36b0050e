/*
 * Receives the connected client, or notice that it went away.
 */
package browser.customtabs;

import androidx.browser.customtabs.CustomTabsClient;

public interface ConnectionListener
{
    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
