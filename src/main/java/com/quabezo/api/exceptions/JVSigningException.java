/*
 * Checked exception that carries only a caller-supplied message, with no cause attached.
 */
package com.quabezo.api.exceptions;

public class JVSigningException extends Exception {
    public JVSigningException(final String message) {
        super(message);
    }
}
