package com.gardenor.core.iab;

/**
 * Checks the signature of a new purchase (e.g. against the app's server) before it is granted.
 */
public interface IBillingSecurity {

    void verifyPurchaseSignature(String productId, String signedData, String signature, IBillingSignatureResponse callback);
}
