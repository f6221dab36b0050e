/*
 * Parses a Display document with DisplayModelFactory and reads the resulting DisplayModel. The
 * asset url and size come from the img tag inside the Asset's CDATA. The creative's type attribute
 * becomes the asset's mimeType. The click-through is read from the ad. Tracking events are keyed
 * by event name, with the offset joined after a dash. Of the three Tracking elements, only two are
 * expected in the map.
 */
package ads.display;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;

import adcontent.MediaAsset;
import adcontent.TrackingEvent;
import adparse.ParseStatus;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayModelFactoryTest {

    /**
     * The "hover" Tracking is the one that the size assertion below expects to be left out.
     */
    private static final String DISPLAY = "<Display><Ad>"
            + "<ClickThrough>https://brand.example/</ClickThrough>"
            + "<TrackingEvents>"
            + "<Tracking event=\"open-expand\">https://t.example/expand</Tracking>"
            + "<Tracking event=\"visible\" offset=\"50\">https://t.example/v50</Tracking>"
            + "<Tracking event=\"hover\">https://t.example/unknown</Tracking>"
            + "</TrackingEvents>"
            + "<Creatives><Creative type=\"parallax\">"
            + "<Asset id=\"main\"><![CDATA[<img src=\"https://i.example/a.png\" width=\"300\" height=\"250\">]]></Asset>"
            + "</Creative></Creatives></Ad></Display>";

    @Test
    public void htmlAssetAndTrackingEventsAreRead() {
        // Renderer built on default DisplayMetrics, with nothing set.
        DisplayModelFactory factory = new DisplayModelFactory(new DisplayRenderer(new DisplayMetrics()));

        // ParseStatus.None is the status expected from a parse that succeeds.
        assertEquals(ParseStatus.None, factory.parse(DISPLAY));
        DisplayModel model = (DisplayModel) factory.getParsedAd();

        // The creative's type is kept as the asset's kind; the size comes from the <img> tag.
        MediaAsset asset = model.getSelectedAsset();
        assertEquals("https://i.example/a.png", asset.url);
        assertEquals("parallax", asset.mimeType);
        assertEquals(300, asset.width);
        assertEquals(250, asset.height);
        assertEquals("https://brand.example/", model.getClickThroughUrl());

        // Events are keyed by their wire name, with a numeric offset appended as written.
        HashMap<String, TrackingEvent> events = model.getTrackingEvents(null);
        assertEquals(Arrays.asList("https://t.example/expand"), events.get("open-expand").getUrls());
        // event "visible" with offset "50" is keyed "visible-50".
        assertEquals(Arrays.asList("https://t.example/v50"), events.get("visible-50").getUrls());
        // Only the two recognized events remain; "hover" adds no entry.
        assertEquals(2, events.size());
    }
}
