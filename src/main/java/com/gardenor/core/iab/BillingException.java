package com.gardenor.core.iab;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Custom exception to notify any issue during the billing process.
 */

public class BillingException extends Exception {
    /**
     * Source-only marker for int parameters meant to hold the codes below. It lists no values, so
     * it documents rather than restricts.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Value {
    }

    /**
     * Error occured when loading the purchase
     */
    public static final int BILLING_ERROR_FAILED_LOAD_PURCHASES = 100;
    /**
     * Error occured when loading the purchase flow
     */
    public static final int BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE = 101;
    /**
     * Unable to verify the Purchase signature
     */
    public static final int BILLING_ERROR_INVALID_SIGNATURE = 102;
    /**
     * Billing context was lost for one reason or another
     */
    public static final int BILLING_ERROR_LOST_CONTEXT = 103;
    /**
     * The merchant Id was invalid
     */
    public static final int BILLING_ERROR_INVALID_MERCHANT_ID = 104;
    /**
     * A billing error happened but it doesn't fall into category that we offer discrete messages
     * for.
     */
    public static final int BILLING_ERROR_OTHER_ERROR = 110;
    /**
     * Failed to consume one of the owned Items
     */
    public static final int BILLING_ERROR_CONSUME_FAILED = 111;
    /**
     * Failed to query Sku Details
     */
    public static final int BILLING_ERROR_SKU_DETAILS_FAILED = 112;

    /**
     * The raw code passed to the constructor, whether from the billing service or one of the
     * constants above.
     */
    private int mGoogleErrorCode;

    /**
     * Custom exception constructor
     *
     * @param value to translate into String
     */
    public BillingException(int value) {
        // The message comes from googleErrorValue, not errorValue, so a code defined in this class
        // gets only its number: 100 gives "(100)".
        super(googleErrorValue(value));
        mGoogleErrorCode = value;
    }

    /**
     * Convenience method for translating an Error to String
     *
     * @param value int to translate
     * @return mapped error String
     */
    public static String errorValue(@Value int value) {
        // Maps this class's own codes. Every code not listed, 110 included, reads "Other error
        // (code)", e.g. 999 gives "Other error (999)".
        switch (value) {
            case BILLING_ERROR_CONSUME_FAILED:
                return "Consume failed (" + value + ")";

            case BILLING_ERROR_SKU_DETAILS_FAILED:
                return "SKU details failed (" + value + ")";

            case BILLING_ERROR_LOST_CONTEXT:
                return "Context was lost (" + value + ")";

            case BILLING_ERROR_FAILED_LOAD_PURCHASES:
                return "Load purchase failed (" + value + ")";

            case BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE:
                return "Purchase init failed (" + value + ")";

            case BILLING_ERROR_INVALID_SIGNATURE:
                return "Invalid signature (" + value + ")";

            case BILLING_ERROR_INVALID_MERCHANT_ID:
                return "Invalid merchant id (" + value + ")";

            case BILLING_ERROR_OTHER_ERROR:

            default:
                return "Other error (" + value + ")";
        }
    }

    /**
     * Helper exception method to retrieve the Google error code contained on the Billing Exception
     *
     * @return the Google error code
     */
    public int getGoogleErrorCode() {
        return mGoogleErrorCode;
    }

    /**
     * Helper method to retrieve the Google Purchase Error String
     *
     * @return String of the purchase Result Code
     */
    public String googleErrorValue() {
        return googleErrorValue(mGoogleErrorCode);
    }

    /**
     * Convenience method for translating an Error to String
     *
     * @param value int to translate
     * @return mapped error String
     */
    private static String googleErrorValue(int value) {
        // Codes 1 to 8 get a description. Any other code yields only the number in parentheses,
        // e.g. 7 gives "Failure to purchase since item is already owned (7)" and 0 gives "(0)".
        final StringBuilder builder = new StringBuilder();

        switch (value) {
            case 1:
                builder.append("User pressed back or canceled a dialog");
                break;
            case 2:
                builder.append("Network connection is down");
                break;
            case 3:
                builder.append("Billing API version is not supported for the type requested");
                break;
            case 4:
                builder.append("Requested product is not available for purchase");
                break;
            case 5:
                builder.append("Invalid arguments provided to the API");
                break;
            case 6:
                builder.append("Fatal error during the API action");
                break;
            case 7:
                builder.append("Failure to purchase since item is already owned");
                break;
            case 8:
                builder.append("Failure to consume since item is not owned");
                break;
        }

        // The space is added only after a description, so unknown codes have no leading space.
        if (builder.length() > 0) {
            builder.append(' ');
        }

        builder.append('(')
               .append(value)
               .append(')');

        return builder.toString();
    }
}
