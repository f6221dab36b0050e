/*
 * Holds the message parsed from a technical error body.
 */
package com.quabezo.models.api;

public class JVError {

    public String message;

}
