package com.gardenor.webediads.player.vast.errors;

/**
 * A VAST failure with no more specific cause.
 */
public class UnknownException extends Exception {
    public UnknownException() {
        super();
    }

    public UnknownException(String message) {
        super(message);
    }

    public UnknownException(Throwable cause) {
        super(cause);
    }
}
