// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile.api.data;

public enum InitializationStatus {
    SUCCEEDED, SERVER_STATUS_WARNING, FAILED
}
