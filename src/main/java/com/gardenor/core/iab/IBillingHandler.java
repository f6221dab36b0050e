package com.gardenor.core.iab;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardenor.core.iab.models.TransactionDetails;

/**
 * Told of the billing state and of purchases. Callbacks run on the main thread.
 */
public interface IBillingHandler {

    /**
     * A purchase went through and its signature was accepted.
     */
    void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details);

    /**
     * An owned product was consumed.
     */
    void onProductConsumed(@NonNull String productId, @Nullable TransactionDetails details);

    /**
     * @param errorCode one of the {@link BillingException} codes, or a store response code
     */
    void onBillingError(int errorCode, @Nullable Throwable error);

    /**
     * Billing is ready and the owned purchases are loaded.
     */
    void onBillingInit();
}
