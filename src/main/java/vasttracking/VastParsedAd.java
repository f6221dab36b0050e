/*
 * Reads a VAST InLine ad together with the Wrapper documents that led to it, building on the
 * lookups that ParsedAd provides. getDocuments appends the wrapper documents to the parent's
 * documents. Click-through, duration and skip offset are read from the InLine document only:
 * inlineText drops nodes owned by any other document, and the other paths need an InLine ancestor.
 * Impressions, click tracking, tracking events and errors use paths with no InLine step.
 * getMediaFiles builds its list once and keeps it in mediaFiles for later calls.
 */
package vasttracking;

import android.net.Uri;

import androidx.annotation.Nullable;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

import adcontent.MediaAsset;
import adparse.ParsedAd;
import adparse.TrackingEventType;
import timeutil.TimeUtils;
import xmlutil.XmlUtils;

/**
 * A VAST InLine ad, with the Wrapper documents that led to it: impressions, errors, tracking and
 * click tracking of the wrappers count too, media and click-through come from the InLine ad.
 */
public class VastParsedAd extends ParsedAd {

    /**
     * Wrapper documents as the caller passed them; the list is kept by reference, not copied.
     */
    private final List<Document> wrappers;
    /**
     * Null until the first getMediaFiles call, then the list that every later call returns.
     */
    private List<MediaAsset> mediaFiles;

    public VastParsedAd(Document document, List<Document> wrappers) {
        super(document);
        this.wrappers = wrappers;
    }

    @Override
    protected List<Document> getDocuments() {
        // The wrappers go after whatever documents the parent supplies.
        List<Document> documents = super.getDocuments();
        documents.addAll(wrappers);
        return documents;
    }

    @Override
    protected TrackingEventType parseEvent(String type) {
        return VastEvent.fromValue(type);
    }

    @Override
    protected String getTrackingPath() {
        // No InLine step in the path, so Tracking under a Linear matches at any depth, not only
        // inside the InLine ad.
        return "//Linear/TrackingEvents/Tracking";
    }

    @Override
    protected String getErrorPath() {
        // Matches Error elements at any depth, at ad level or elsewhere.
        return "//Error";
    }

    /** The text at the path in the InLine document only. */
    @Nullable
    private String inlineText(String path) {
        // select may answer null; that and a match list with no usable node both give null.
        List<Node> nodes = select(path);
        if (nodes == null) {
            return null;
        }
        for (Node node : nodes) {
            // Compared by identity with the InLine document, so a wrapper's node at the same path
            // is skipped even when it comes first.
            if (node.getOwnerDocument() == document) {
                String text = XmlUtils.getNodeText(node);
                // A blank InLine node is passed over in favour of a later non-empty one.
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public List<MediaAsset> getMediaFiles() {
        if (mediaFiles != null) {
            return mediaFiles;
        }
        // The list is stored before the lookup, so a null result still caches an empty list and
        // later calls skip the query.
        mediaFiles = new ArrayList<>();
        List<Node> nodes = select("//InLine//Linear/MediaFiles/MediaFile");
        if (nodes == null) {
            return mediaFiles;
        }
        for (Node node : nodes) {
            String url = XmlUtils.getNodeText(node);
            // A MediaFile with no text has no url and is left out.
            if (url == null || url.isEmpty()) {
                continue;
            }
            NamedNodeMap attributes = node.getAttributes();
            // Missing or non-numeric width and height become 0 through number.
            MediaAsset asset = new MediaAsset(url, attr(attributes, "type"), number(attributes, "width"), number(attributes, "height"));
            // Uri.getLastPathSegment answers null when the url has no path.
            asset.fileName = Uri.parse(url).getLastPathSegment();
            asset.bitrate = number(attributes, "bitrate");
            // Only a value equal to "true", ignoring case, sets the flag; absent or other values
            // leave it false.
            asset.scalable = "true".equalsIgnoreCase(attr(attributes, "scalable"));
            asset.maintainAspectRatio = "true".equalsIgnoreCase(attr(attributes, "maintainAspectRatio"));
            asset.apiFramework = attr(attributes, "apiFramework");
            String mediaType = attr(attributes, "mediaType");
            // attr turns a blank value into null, so both a missing and a blank mediaType become
            // "classic".
            asset.mediaType = mediaType == null ? "classic" : mediaType;
            mediaFiles.add(asset);
        }
        return mediaFiles;
    }

    @Nullable
    public String getDuration() {
        // Duration text such as "00:00:10" from the InLine ad.
        return inlineText("//InLine//Linear/Duration");
    }

    @Override
    protected long getDurationMillis() {
        return TimeUtils.parseTime(getDuration());
    }

    /** The skipoffset of the linear creative, or null when it can't be skipped. */
    @Nullable
    public String getSkipOffset() {
        // Only the first Linear under an InLine counts.
        List<Node> nodes = select("//InLine//Linear");
        if (nodes == null || nodes.isEmpty()) {
            return null;
        }
        // attr gives null when skipoffset is missing or only whitespace.
        return attr(nodes.get(0).getAttributes(), "skipoffset");
    }

    @Nullable
    public String getMediaUrl() {
        MediaAsset asset = getSelectedAsset();
        return asset == null ? null : asset.url;
    }

    /** The click tracking urls of the ad and its wrappers. */
    public List<String> getTrackingUrls() {
        return selectTexts("//Linear/VideoClicks/ClickTracking");
    }

    public VastCreative getCreative() {
        // Click-through from the InLine ad only; impressions from every Impression the path
        // matches, with no InLine restriction.
        return new VastCreative(inlineText("//InLine//Linear/VideoClicks/ClickThrough"), selectTexts("//Impression"));
    }

    @Nullable
    private static String attr(@Nullable NamedNodeMap attributes, String name) {
        Node node = attributes == null ? null : attributes.getNamedItem(name);
        // Whitespace is trimmed, and a value that is empty after trimming counts as absent.
        return node == null || node.getNodeValue().trim().isEmpty() ? null : node.getNodeValue().trim();
    }

    private static int number(NamedNodeMap attributes, String name) {
        String value = attr(attributes, name);
        try {
            // Missing values and values Integer.parseInt rejects, such as "640.5", both give 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
