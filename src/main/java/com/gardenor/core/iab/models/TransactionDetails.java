/*
 * Parses a store purchase receipt's JSON into fields once, in the constructor, and keeps the
 * receipt itself beside them.
 */
package com.gardenor.core.iab.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One purchase, read from the store's signed purchase data.
 */
public class TransactionDetails {

    @NonNull
    public final String productId;
    @Nullable
    public final String orderId;
    @Nullable
    public final String purchaseToken;
    @NonNull
    public final Date purchaseTime;
    @NonNull
    public final ReceiptContainer purchaseInfo;

    /**
     * @throws JSONException when the purchase data is not a purchase
     */
    public TransactionDetails(@NonNull final ReceiptContainer purchaseInfo) throws JSONException {
        // Parsed before any field is set, so unreadable data throws and no object is made.
        final JSONObject source = new JSONObject(purchaseInfo.responseData);
        this.purchaseInfo = purchaseInfo;
        // The only required key; missing productId throws.
        productId = source.getString("productId");
        // optString with a null fallback leaves absent ids and tokens null.
        orderId = source.optString("orderId", null);
        purchaseToken = source.optString("purchaseToken", null);
        // A missing time reads as 0, the epoch.
        purchaseTime = new Date(source.optLong("purchaseTime", 0));
    }

    @Override
    public String toString() {
        // Leaves out the token and the receipt.
        return "TransactionDetails{" + productId + ", " + orderId + ", " + purchaseTime + "}";
    }
}
