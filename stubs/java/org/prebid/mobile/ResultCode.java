// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile;

public enum ResultCode {
    SUCCESS, INVALID_ACCOUNT_ID, INVALID_CONFIG_ID, INVALID_SIZE, NETWORK_ERROR, PREBID_SERVER_ERROR, NO_BIDS, TIMEOUT, INVALID_AD_OBJECT, INVALID_NATIVE_REQUEST, SDK_INTERNAL_ERROR
}
