/*
 * Resolves a VAST response into one parsed ad. parseDocument loops, fetching each Wrapper's
 * VASTAdTagURI and parsing the reply, until a document has no tag URI. It then builds the model
 * from that document and the wrappers passed on the way. Each failure stops the loop, stores a
 * partial model in parsedAd and returns a status naming the cause. All requests share one lazily
 * built OkHttpClient.
 */
package vast;

import androidx.annotation.Nullable;

import org.w3c.dom.Document;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.xpath.XPathFactory;

import adparse.AdParser;
import adparse.AdRenderer;
import adparse.ParseStatus;
import adparse.ParsedAd;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import vasttracking.VastParsedAd;

/**
 * Parses a VAST document. A Wrapper is followed to the document its VASTAdTagURI names, up to
 * MAX_WRAPPERS deep; the wrappers' tracking counts with the InLine ad's.
 */
public class VastPicker extends AdParser {

    /**
     * Six chained wrappers fail: the sixth is added, the size becomes 6 > 5, and
     * ExceededWrapperLimit is returned.
     */
    static final int MAX_WRAPPERS = 5;
    private static final long TIMEOUT_SECONDS = 5;

    private static OkHttpClient client;

    public VastPicker(AdRenderer renderer) {
        super(renderer);
    }

    @Override
    protected ParseStatus parseDocument(Document document) {
        List<Document> wrappers = new ArrayList<>();
        while (true) {
            // A root other than VAST, whether in the first document or a fetched one, ends with
            // SchemaValidation and the wrappers gathered so far.
            if (!"VAST".equals(document.getDocumentElement().getTagName())) {
                parsedAd = new VastParsedAd(document, wrappers);
                return ParseStatus.SchemaValidation;
            }
            String tagUri = wrapperTagUri(document);
            if (tagUri == null) {
                break;
            }
            wrappers.add(document);
            if (wrappers.size() > MAX_WRAPPERS) {
                // The current document is the last wrapper entry, so subList leaves it out rather
                // than count it twice.
                parsedAd = new VastParsedAd(document, wrappers.subList(0, wrappers.size() - 1));
                return ParseStatus.ExceededWrapperLimit;
            }
            String next;
            try {
                next = fetch(tagUri);
            } catch (InterruptedIOException e) {
                parsedAd = new VastParsedAd(document, wrappers.subList(0, wrappers.size() - 1));
                return ParseStatus.Timeout;
            } catch (IOException | IllegalArgumentException e) {
                parsedAd = new VastParsedAd(document, wrappers.subList(0, wrappers.size() - 1));
                return ParseStatus.XmlOpenOrDead;
            }
            Document nextDocument = next == null ? null : readDocument(next);
            if (nextDocument == null) {
                parsedAd = new VastParsedAd(document, wrappers.subList(0, wrappers.size() - 1));
                // No body or an unsuccessful status gives XmlOpenOrDead; a body that readDocument
                // cannot turn into a Document gives XmlParse.
                return next == null ? ParseStatus.XmlOpenOrDead : ParseStatus.XmlParse;
            }
            document = nextDocument;
        }
        return parseDocumentWith(new VastParsedAd(document, wrappers));
    }

    private ParseStatus parseDocumentWith(ParsedAd model) {
        parsedAd = model;
        // validate here always returns true, so this yields None with the selected asset set.
        return validate(model, renderer) ? ParseStatus.None : ParseStatus.SchemaValidation;
    }

    @Override
    protected ParsedAd createModel(Document document) {
        return new VastParsedAd(document, new ArrayList<Document>());
    }

    /** Picks the media file for the screen; a VAST ad with no usable file is reported later (403). */
    @Override
    protected boolean validate(ParsedAd parsedAd, AdRenderer renderer) {
        parsedAd.setSelectedAsset(renderer.pickAsset(parsedAd.getMediaAssets()));
        return true;
    }

    @Nullable
    private static String wrapperTagUri(Document document) {
        try {
            // XPath returns the text of the first matching node, or an empty string when none
            // matches; a blank URI, like any evaluation error, ends the chain.
            String uri = XPathFactory.newInstance().newXPath().evaluate("/VAST/Ad/Wrapper/VASTAdTagURI", document).trim();
            return uri.isEmpty() ? null : uri;
        } catch (Exception e) {
            return null;
        }
    }

    /** The body of a successful GET; null for any other status. */
    @Nullable
    private static String fetch(String url) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = httpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        }
    }

    /** The client of the SDK's VAST requests (wrappers, media checks), with short timeouts. */
    public static synchronized OkHttpClient httpClient() {
        // Synchronized so concurrent first calls build only one client; ResponseValidator reuses
        // it for HEAD checks.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
