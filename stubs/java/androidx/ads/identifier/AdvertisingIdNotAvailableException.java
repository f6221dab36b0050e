// Stand-in for androidx.ads:ads-identifier (not served): no advertising id provider is installed.
package androidx.ads.identifier;

public class AdvertisingIdNotAvailableException extends Exception {
    public AdvertisingIdNotAvailableException(String message) { super(message); }
}
