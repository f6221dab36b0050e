package com.gardenor.core.ads.smart.interfaces;

/**
 * Outcome of a Smart native request.
 */
public interface EasyOnSASNativeResult<T> {
    void onSmartNativeSuccess(T result);

    void onSmartNativeError(Exception e);
}
