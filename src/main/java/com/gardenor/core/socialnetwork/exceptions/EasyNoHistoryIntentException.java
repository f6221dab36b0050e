package com.gardenor.core.socialnetwork.exceptions;

/**
 * The requester's intent has FLAG_ACTIVITY_NO_HISTORY, so the sign-in screen could not return its result.
 */
public class EasyNoHistoryIntentException extends Exception {

    public EasyNoHistoryIntentException() {
        super();
    }
}
