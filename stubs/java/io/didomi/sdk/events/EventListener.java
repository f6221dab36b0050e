// Stand-in for the Didomi consent SDK (not served): keeps the user's choice in SharedPreferences.
package io.didomi.sdk.events;

import io.didomi.sdk.functionalinterfaces.DidomiEventListener;

/** A listener that ignores every event but those a subclass overrides. */
public class EventListener implements DidomiEventListener {
}
