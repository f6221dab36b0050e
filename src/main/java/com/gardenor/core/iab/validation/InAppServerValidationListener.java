package com.gardenor.core.iab.validation;

/**
 * Told, on the main thread, how a server-side validation of in-app purchases ended.
 */
public interface InAppServerValidationListener {

    void onInAppValidated(InAppValidateResponse response);

    /**
     * The check-in or the validation failed: network error, HTTP error or unreadable answer.
     */
    void onException(Exception exception);
}
