// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile;

public interface OnCompleteListener {
    void onComplete(ResultCode resultCode);
}
