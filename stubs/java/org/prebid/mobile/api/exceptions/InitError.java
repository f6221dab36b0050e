// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile.api.exceptions;

public class InitError {
    private final String error;

    public InitError(String error) { this.error = error; }

    public String getError() { return error; }
}
