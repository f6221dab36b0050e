// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile.addendum;

public class PbFindSizeError {
    private final int code;
    private final String description;

    public PbFindSizeError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() { return code; }
    public String getDescription() { return description; }

    @Override public String toString() { return "PbFindSizeError{code=" + code + ", description='" + description + "'}"; }
}
