package adparse;

import androidx.annotation.Nullable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import adcontent.MediaAsset;
import adcontent.TrackingEvent;
import logging.Logger;
import timeutil.TimeUtils;
import xmlutil.XmlUtils;

/**
 * An ad document read by an AdParser: its media assets, the one chosen for this screen, its
 * tracking events and its error urls. Subclasses name the paths and the event types.
 */
public abstract class ParsedAd {

    private static final String TAG = "ParsedAd";

    protected final Document document;
    @Nullable
    private MediaAsset selectedAsset;

    protected ParsedAd(Document document) {
        this.document = document;
    }

    /** The event for a Tracking element's event attribute; may throw for an unknown one. */
    protected abstract TrackingEventType parseEvent(String type);

    protected abstract String getTrackingPath();

    protected abstract String getErrorPath();

    @Nullable
    public abstract List<MediaAsset> getMediaFiles();

    @Nullable
    public List<MediaAsset> getMediaAssets() {
        return getMediaFiles();
    }

    @Nullable
    public MediaAsset getSelectedAsset() {
        return selectedAsset;
    }

    public void setSelectedAsset(@Nullable MediaAsset selectedAsset) {
        this.selectedAsset = selectedAsset;
    }

    /** The ad's own duration in milliseconds, or -1 when it has none. */
    protected long getDurationMillis() {
        return -1;
    }

    /** The documents read for this ad: its own, and any a subclass adds (e.g. VAST wrappers). */
    protected List<Document> getDocuments() {
        List<Document> documents = new ArrayList<>();
        documents.add(document);
        return documents;
    }

    /** The nodes at the path in each document; null when the path cannot be evaluated. */
    @Nullable
    protected List<Node> select(String path) {
        List<Node> nodes = new ArrayList<>();
        try {
            for (Document doc : getDocuments()) {
                NodeList list = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, doc, XPathConstants.NODESET);
                for (int i = 0; list != null && i < list.getLength(); i++) {
                    nodes.add(list.item(i));
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithException(TAG, e.getMessage(), e);
            return null;
        }
        return nodes;
    }

    /** The non-empty texts of the nodes at the path, in document order. */
    protected List<String> selectTexts(String path) {
        List<String> texts = new ArrayList<>();
        List<Node> nodes = select(path);
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            String text = XmlUtils.getNodeText(nodes.get(i));
            if (text != null && !text.isEmpty()) {
                texts.add(text);
            }
        }
        return texts;
    }

    public List<String> getErrorUrls() {
        return selectTexts(getErrorPath());
    }

    /**
     * The tracking urls by event key. An event with an offset is keyed "event-offset": the offset
     * in whole seconds when it is a time or a percentage of the duration, or as written when it
     * is a plain number. Unknown events are skipped.
     *
     * @param duration the content duration in milliseconds; when null, the ad's own is used
     */
    @Nullable
    public HashMap<String, TrackingEvent> getTrackingEvents(@Nullable Long duration) {
        List<Node> nodes = select(getTrackingPath());
        if (nodes == null) {
            return null;
        }
        long durationMillis = duration != null ? duration : getDurationMillis();
        HashMap<String, TrackingEvent> events = new HashMap<>();
        for (Node node : nodes) {
            String url = XmlUtils.getNodeText(node);
            Node typeNode = node.getAttributes() == null ? null : node.getAttributes().getNamedItem("event");
            if (url == null || url.isEmpty() || typeNode == null) {
                continue;
            }
            TrackingEventType type;
            try {
                type = parseEvent(typeNode.getNodeValue());
            } catch (IllegalArgumentException e) {
                Logger.debug(TAG, "Unknown tracking event: " + typeNode.getNodeValue());
                continue;
            }
            String key = type.toString();
            Node offsetNode = node.getAttributes().getNamedItem("offset");
            if (offsetNode != null && offsetNode.getNodeValue() != null && !offsetNode.getNodeValue().trim().isEmpty()) {
                String offset = offsetNode.getNodeValue().trim();
                if (offset.matches("\\d+")) {
                    key += "-" + offset;
                } else {
                    long offsetMillis = TimeUtils.parseOffset(durationMillis, offset);
                    if (offsetMillis < 0) {
                        continue;
                    }
                    key += "-" + (offsetMillis / 1000);
                }
            }
            TrackingEvent event = events.get(key);
            if (event == null) {
                event = new TrackingEvent();
                event.setEventId(key);
                event.setEventName(key);
                events.put(key, event);
            }
            event.addUrl(url);
        }
        return events;
    }
}
