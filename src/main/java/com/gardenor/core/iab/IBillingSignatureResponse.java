package com.gardenor.core.iab;

/**
 * Answer of a purchase signature check.
 */
public interface IBillingSignatureResponse {

    void onSuccess();

    void onFailure();
}
