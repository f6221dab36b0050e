/*
 * Turns AdMob load failures into EasyGoogleException instances whose message names the failure in
 * words, passing true as the superclass's third argument only for the no-fill code. The AdError
 * constructor mirrors the SDK's cause chain by wrapping each nested AdError in another
 * EasyAdMobException.
 */
package com.gardenor.core.ads.google.admob.exceptions;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.gardenor.core.ads.google.exceptions.EasyGoogleException;

public class EasyAdMobException extends EasyGoogleException {
    private int mErrorCode;

    public EasyAdMobException(int errorCode) {
        super("Error during AdMob loading : " + convertErrorCode(errorCode),
                null, errorCode == AdRequest.ERROR_CODE_NO_FILL);
        this.mErrorCode = errorCode;
    }

    /**
     * Recursion stops at the first AdError whose getCause() is null, so a chain of two errors
     * yields an exception with exactly one wrapped cause.
     */
    public EasyAdMobException(AdError error) {
        super("Error during AdMob loading : " + convertErrorCode(error.getCode()),
                error.getCause() == null ? null : new EasyAdMobException(error.getCause()),
                error.getCode() == AdRequest.ERROR_CODE_NO_FILL);
        mErrorCode = error.getCode();
    }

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
