package events;

/** Posted sticky whenever the signed-in user (or their profile) changes. */
public class UserChangedEvent {
}
