// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile.rendering.listeners;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.api.exceptions.InitError;

public interface SdkInitializationListener {
    void onInitializationComplete(InitializationStatus status);

    @Deprecated
    default void onSdkInit() {}

    @Deprecated
    default void onSdkFailedToInit(InitError error) {}
}
