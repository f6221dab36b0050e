/*
 * Relays Prebid SDK initialization callbacks: the completion status goes to PrebidInitializer's
 * listeners, while failure and success go to PrebidInitHelper along with this listener instance.
 */
package prebid;

import app.ads.PrebidInitHelper;

import com.gardenor.core.ads.prebid.PrebidInitializer;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.api.exceptions.InitError;
import org.prebid.mobile.rendering.listeners.SdkInitializationListener;

public final class PrebidInitListener implements SdkInitializationListener {

    @Override
    public final void onInitializationComplete(final InitializationStatus status) {
        // The status is passed on unchanged, and the listener keeps no state of its own.
        PrebidInitializer.notifyInitializationListeners(status);
    }

    @Override
    public void onSdkFailedToInit(InitError error) {
        PrebidInitHelper.notifyInitFailed(this, error);
    }

    @Override
    public void onSdkInit() {
        PrebidInitHelper.notifyInitSucceeded(this);
    }
}
