/*
 * Registers itself for unlock and screen-off broadcasts as soon as it is built, and passes each
 * one to the listener until unregister is called.
 */
package app.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells when the user unlocks the device or the screen goes off, from its creation until
 * unregister.
 */
public class UserPresenceReceiver extends BroadcastReceiver {

    public interface VisibilityListener {
        void onUserPresent();

        void onScreenOff();
    }

    private final Context context;
    private final VisibilityListener listener;
    private boolean registered;

    public UserPresenceReceiver(Context context, VisibilityListener listener) {
        // The application context outlives the caller, so this registration does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.context.registerReceiver(this, filter);
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            listener.onUserPresent();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenOff();
        }
    }

    public void unregister() {
        // The flag makes a second unregister call do nothing instead of unregistering a receiver
        // that is no longer registered.
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }
}
