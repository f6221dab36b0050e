/*
 * Collects a creative's tracking URLs for each TrackingEvent, together with its progress events.
 * The has* checks all go through getTrackingUrls, so an event counts as tracked only after at
 * least one URL has been added for it.
 */
package tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The tracking URLs of a VAST creative, by event, and its progress events.
 */
public class TrackingEvents {
    /**
     * An EnumMap keyed by event; each list is created on the first add, keeps the order of adds,
     * and keeps duplicates.
     */
    private final Map<TrackingEvent, List<String>> urls = new EnumMap<>(TrackingEvent.class);
    private final List<Progression> progressions = new ArrayList<>();

    public void addTrackingUrl(TrackingEvent event, String url) {
        List<String> list = urls.get(event);
        if (list == null) {
            list = new ArrayList<>();
            urls.put(event, list);
        }
        list.add(url);
    }

    public void addProgression(Progression progression) {
        progressions.add(progression);
    }

    /** The URLs to hit for the event; empty when the creative tracks none. */
    public List<String> getTrackingUrls(TrackingEvent event) {
        List<String> list = urls.get(event);
        // A read-only view of the live list, so URLs added later show through it.
        return list == null ? Collections.<String>emptyList() : Collections.unmodifiableList(list);
    }

    public List<Progression> getProgressions() {
        // Unlike getTrackingUrls, this returns the list itself without a read-only wrapper.
        return progressions;
    }

    private boolean has(TrackingEvent event) {
        return !getTrackingUrls(event).isEmpty();
    }

    public boolean hasStart() {
        return has(TrackingEvent.start);
    }

    public boolean hasFirstQuartile() {
        return has(TrackingEvent.firstQuartile);
    }

    public boolean hasMidpoint() {
        return has(TrackingEvent.midpoint);
    }

    public boolean hasThirdQuartile() {
        return has(TrackingEvent.thirdQuartile);
    }

    public boolean hasComplete() {
        return has(TrackingEvent.complete);
    }
}
