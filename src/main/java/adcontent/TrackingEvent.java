/*
 * Holds one tracking event's name and URLs. getUrls and addUrl both create the list on first use,
 * so getUrls never returns null and callers can iterate it directly.
 */
package adcontent;

import java.util.ArrayList;
import java.util.List;

public class TrackingEvent {

    private String eventId;
    private String eventName;
    private List<String> urls;


    public String getEventName() {
        return eventName;
    }

    public void setEventName(final String eventName) {
        this.eventName = eventName;
    }

    public List<String> getUrls() {
        if (urls == null) {
            urls = new ArrayList<>();
        }
        return urls;
    }

    public void addUrl(String url) {
        if (urls == null) {
            urls = new ArrayList<>();
        }
        urls.add(url);
    }

    public void setEventId(final String eventId)
    {
        this.eventId = eventId;
    }
}
