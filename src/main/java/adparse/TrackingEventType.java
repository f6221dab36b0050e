package adparse;

/**
 * A tracking event of an ad format; its toString() is the key the events are stored under.
 */
public interface TrackingEventType {
}
