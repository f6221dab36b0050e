/*
 * Turns Ad Manager load failures into EasyGoogleException instances with a readable message,
 * passing true as the superclass's third argument only for the no-fill code. Nested AdError causes
 * are wrapped recursively, one EasyDfpException per level, until a cause is null.
 */
package com.gardenor.core.ads.google.dfp.exceptions;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.gardenor.core.ads.google.exceptions.EasyGoogleException;

public class EasyDfpException extends EasyGoogleException {
    private int mErrorCode;

    public EasyDfpException(int errorCode) {
        super("Error during Dfp loading : " + convertErrorCode(errorCode),
                null, errorCode == AdRequest.ERROR_CODE_NO_FILL);
        this.mErrorCode = errorCode;
    }

    public EasyDfpException(AdError error) {
        super("Error during Dfp loading : " + convertErrorCode(error.getCode()),
                error.getCause() == null ? null : new EasyDfpException(error.getCause()),
                error.getCode() == AdRequest.ERROR_CODE_NO_FILL);
        mErrorCode = error.getCode();
    }

    /**
     * The four known codes map to short phrases; any other code is printed as its decimal number,
     * so a code of 42 gives "Error during Dfp loading : 42".
     */
    private static String convertErrorCode(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "internal error.";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "invalid request.";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "network error.";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "no fill.";
            default:
                return Integer.toString(errorCode);
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
