// Stand-in for the Outbrain SDK (not served): the SDK's checked error.
package com.outbrain.OBSDK;

public class OutbrainException extends Exception {
    public OutbrainException(String message) {
        super(message);
    }
}
