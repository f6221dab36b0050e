package com.gardenor.core.iab.models;

/**
 * A purchase receipt as the store signed it: the purchase data (JSON) and its signature.
 */
public class ReceiptContainer {

    public final String responseData;
    public final String signature;

    public ReceiptContainer(final String responseData, final String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }
}
