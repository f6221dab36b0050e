package xmlutil;

import androidx.annotation.Nullable;

import org.w3c.dom.Node;

/**
 * Reading text out of DOM nodes.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /** The node's text (CDATA included), trimmed; null for a null node. */
    @Nullable
    public static String getNodeText(@Nullable Node node) {
        if (node == null) {
            return null;
        }
        String text = node.getTextContent();
        return text == null ? null : text.trim();
    }
}
