package events;

/**
 * Posted by MainActivity when the selected bottom tab is selected again; the shown list scrolls
 * back to its top.
 */
public class TabReselectedEvent {
}
