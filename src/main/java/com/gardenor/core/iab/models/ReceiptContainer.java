package com.gardenor.core.iab.models;

import androidx.annotation.NonNull;

/**
 * A purchase receipt as the store signed it: the purchase data (JSON) and its signature.
 */
public class ReceiptContainer {

    @NonNull
    public final String responseData;
    @NonNull
    public final String signature;

    public ReceiptContainer(@NonNull final String responseData, @NonNull final String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
