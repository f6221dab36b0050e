/*
 * Turns ad text into a DOM document, hands it to the subclass's createModel, then has validate
 * check the model against the renderer. parse returns the first failure as a ParseStatus:
 * XmlOpenOrDead for blank text, XmlParse for unreadable text, SchemaValidation for a failed check,
 * or None when all pass.
 */
package adparse;

import androidx.annotation.Nullable;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import logging.Logger;

/**
 * Parses an ad document into a ParsedAd and checks it against the renderer. The parsed ad is
 * kept even when the check fails, so its error urls can still be tracked.
 */
public abstract class AdParser {

    protected final AdRenderer renderer;
    @Nullable
    protected ParsedAd parsedAd;

    public AdParser(AdRenderer renderer) {
        this.renderer = renderer;
    }

    protected abstract ParsedAd createModel(Document document);

    protected abstract boolean validate(ParsedAd parsedAd, AdRenderer renderer);

    public ParseStatus parse(@Nullable String content) {
        // Cleared first, so after blank or unreadable text getParsedAd gives null rather than the
        // previous call's ad.
        parsedAd = null;
        // Text of only whitespace counts as no document.
        if (content == null || content.trim().isEmpty()) {
            return ParseStatus.XmlOpenOrDead;
        }
        Document document = readDocument(content);
        if (document == null) {
            return ParseStatus.XmlParse;
        }
        return parseDocument(document);
    }

    protected ParseStatus parseDocument(Document document) {
        parsedAd = createModel(document);
        if (!validate(parsedAd, renderer)) {
            return ParseStatus.SchemaValidation;
        }
        return ParseStatus.None;
    }

    /** The document, or null when the text is not well-formed XML. */
    @Nullable
    protected static Document readDocument(String content) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            // Each feature is tried on its own, so a parser lacking one still parses with the
            // others; external entities and DTDs stay unloaded.
            trySetFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
            trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
            trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
            trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Trimmed, since an XML declaration must be at the very start and leading whitespace
            // would make the parse fail.
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(content.trim())));
        } catch (Exception e) {
            Logger.debug("AdParser", "Unreadable ad document: " + e.getMessage());
            return null;
        }
    }

    private static void trySetFeature(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            Logger.debug("AdParser", "Parser feature not supported: " + feature);
        }
    }

    @Nullable
    public ParsedAd getParsedAd() {
        return parsedAd;
    }
}
