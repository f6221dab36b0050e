// Stand-in for the Didomi consent SDK (not served): keeps the user's choice in SharedPreferences.
package io.didomi.sdk.events;

public class NoticeClickDisagreeEvent extends Event {
}
