// Stand-in for the Didomi consent SDK (not served): keeps the user's choice in SharedPreferences.
package io.didomi.sdk.functionalinterfaces;

public interface DidomiCallable {
    void call() throws Exception;
}
