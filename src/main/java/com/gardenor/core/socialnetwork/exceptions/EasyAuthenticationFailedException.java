package com.gardenor.core.socialnetwork.exceptions;

/**
 * The social network refused or failed the sign-in.
 */
public class EasyAuthenticationFailedException extends Exception {

    public EasyAuthenticationFailedException() {
        super();
    }
}
