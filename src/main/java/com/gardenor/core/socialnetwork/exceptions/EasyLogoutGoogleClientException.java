package com.gardenor.core.socialnetwork.exceptions;

/**
 * Signing out failed because the Google API client was not connected.
 */
public class EasyLogoutGoogleClientException extends Exception {

    public EasyLogoutGoogleClientException() {
        super();
    }
}
