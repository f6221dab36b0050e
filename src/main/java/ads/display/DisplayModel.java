/*
 * Reads a display ad XML document. Tracking and error nodes are found through the XPath strings
 * this class returns to its parent class. Media assets come from the Asset children of the first
 * Creative element and are cached after the first successful call. The click-through URL is read
 * again on each call. Each Asset's text is either a URL, sized by the element's height and width
 * attributes, or HTML whose img tag supplies src, width and height.
 */
package ads.display;

import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import adcontent.MediaAsset;
import adparse.ParsedAd;
import adparse.TrackingEventType;
import logging.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import xmlutil.XmlUtils;

public class DisplayModel extends ParsedAd {

  private static final String TAG = "DisplayModel";

  /**
   * Null until getMediaFiles first runs, and null again after a failed parse, so a failure is
   * retried on the next call. Once it is filled, the same list instance is returned each time.
   */
  private ArrayList<MediaAsset> mediaFiles;

  // Regex for finding HTML image attributes in a String.
  private static final Pattern ATTRIBUTE_PATTERN =
      Pattern.compile(
          // Precondition: '<img' and any number of non-'>' characters
          "(<img\\b|(?!^)\\G)[^>]*?"
              // Match a key-value pair
              // Embed a specific HTML attribute name in capture group 2.
              + "\\b(src|width|height)="
              // Match one of a single-quoted string, a double-quoted string, or an unquoted string,
              // embedded in capture groups 3, 4.
              + "([\"']?)((?<=\")[^\"]*|(?<=')[^']*|[^\\s>]*)\\3");

  public DisplayModel(Document document) {
    super(document);
  }

  @Override
  protected TrackingEventType parseEvent(String type) {
    // Tracking type strings map through TrackingEvent.fromValue, which throws on any name it does
    // not know.
    return TrackingEvent.fromValue(type);
  }

  @Override
  protected String getTrackingPath() {
    // Tracking nodes match only under the Display/Ad root path, while Error elements match
    // anywhere in the document.
    return "/Display/Ad/TrackingEvents/Tracking";
  }

  @Override
  protected String getErrorPath() {
    return "//Error";
  }

  @Nullable
  @Override
  public List<MediaAsset> getMediaFiles() {
    Logger.debug(TAG, "getMediaFiles");

    if (mediaFiles != null) {
      return mediaFiles;
    }

    mediaFiles = new ArrayList<>();

    XPath xPath = XPathFactory.newInstance().newXPath();
    try {
      NodeList list = (NodeList) xPath.evaluate("//Creative", document, XPathConstants.NODESET);
      if (list != null && list.getLength() > 0) {
        // Only the first Creative is read. Its type attribute becomes the mime type of every
        // asset, and a missing or empty type is kept as null.
        Node creative = list.item(0);

        Node typeNode = creative.getAttributes().getNamedItem("type");
        String type = null;
        if (typeNode != null && typeNode.getNodeValue() != null && !typeNode.getNodeValue().isEmpty()) {
          type = typeNode.getNodeValue();
        }

        NodeList nodes = creative.getChildNodes();
        // Child nodes can include text and other elements. Only Asset elements are used, and an
        // Asset with empty text is skipped.
        for (int i = 0; i < nodes.getLength(); i++) {
          MediaAsset mediaFile = new MediaAsset();
          Node n = nodes.item(i);
          NamedNodeMap attributes = n.getAttributes();
          if (n.getNodeName().equals("Asset")) {
            mediaFile.mimeType = type;
            Node idAttr = attributes.getNamedItem("id");
            mediaFile.mediaType = (idAttr == null ? null : idAttr.getNodeValue());
            String text = XmlUtils.getNodeText(n);
            if (TextUtils.isEmpty(text)) {
              continue;
            }
            parseMediaFile(mediaFile, attributes, text);
            mediaFiles.add(mediaFile);
          }
        }
      }
    } catch (Exception e) {
      // Any exception, including a non-numeric size from parseMediaFile, throws away the partial
      // list so that null is returned and the next call parses again.
      Logger.logErrorWithException(TAG, e.getMessage(), e);
      mediaFiles = null;
      return null;
    }
    return mediaFiles;
  }

  // The asset text is either a plain URL (size taken from the attributes) or HTML with an <img> tag.
  protected void parseMediaFile(MediaAsset mediaFile, NamedNodeMap
      map, String text) {
    // A missing or empty height or width becomes 0, while a non-numeric value throws
    // NumberFormatException to the caller.
    if (URLUtil.isValidUrl(text)) {
      mediaFile.url = text;
      Node node = map.getNamedItem("height");
      if (node != null && !TextUtils.isEmpty(node.getNodeValue())) {
        mediaFile.height = Integer.parseInt(node.getNodeValue());
      } else {
        mediaFile.height = 0;
      }
      node = map.getNamedItem("width");
      if (node != null && !TextUtils.isEmpty(node.getNodeValue())) {
        mediaFile.width = Integer.parseInt(node.getNodeValue());
      } else {
        mediaFile.width = 0;
      }
    } else {
      // For "<img src='a.png' width=300>", the first find starts at <img and sets url to a.png.
      // The \G anchor lets the next find continue where the last one stopped, which sets width to
      // 300. Attributes absent from the tag leave their fields unchanged, and a repeated attribute
      // overwrites the earlier value.
      Matcher matcher = ATTRIBUTE_PATTERN.matcher(text);
      while (matcher.find()) {
        String htmlAttributeName = matcher.group(2);
        switch (htmlAttributeName) {
          case "width":
            mediaFile.width = Integer.parseInt(matcher.group(4));
            break;
          case "height":
            mediaFile.height = Integer.parseInt(matcher.group(4));
            break;
          case "src":
            mediaFile.url = matcher.group(4);
            break;
        }
      }
    }
  }

  String getRootName() {
    return document.getDocumentElement().getTagName();
  }

  @Nullable
  public String getClickThroughUrl() {
    Logger.debug(TAG, "getClickThroughUrl");

    XPath xPath = XPathFactory.newInstance().newXPath();
    try {
      NodeList list = (NodeList) xPath.evaluate("/Display/Ad/ClickThrough", document, XPathConstants.NODESET);
      String text = null;
      if (list != null) {
        // When several ClickThrough nodes exist, the last node's text wins. No matching node gives
        // null.
        for (int i = 0; i < list.getLength(); i++) {
          text = XmlUtils.getNodeText(list.item(i));
        }

      }
      return text;
    } catch (Exception e) {
      // An XPath failure is logged and null is returned.
      Logger.logErrorWithException(TAG, e.getMessage(), e);
    }
    return null;
  }
}
