// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.exception;

public class SASNoAdToDeliverException extends Exception {
    public SASNoAdToDeliverException() { super("No ad to deliver"); }
    public SASNoAdToDeliverException(String message) { super(message); }
}
