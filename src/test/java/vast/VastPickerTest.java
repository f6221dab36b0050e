/*
 * Feeds VAST 3.0 XML to a VastPicker whose renderer knows a 720 by 1280 screen. It checks the
 * parsed ad's chosen media file, click, impression and error URLs, skip offset and tracking map.
 * It also checks the status codes returned for empty, unclosed and non-VAST documents.
 */
package vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;

import adcontent.TrackingEvent;
import adparse.ParseStatus;
import timeutil.TimeUtils;
import vasttracking.VastParsedAd;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastPickerTest {

    /**
     * Holds one inline ad with a 20 s linear creative, skippable at 5 s. It has four tracking
     * entries, one of them an event name the map is expected to drop, and three media files: an
     * mp4 640 wide, an mp4 1920 wide and an flv 1280 wide.
     */
    private static final String INLINE = "<VAST version=\"3.0\"><Ad id=\"7\"><InLine>"
            + "<Impression><![CDATA[https://t.example/imp]]></Impression>"
            + "<Error>https://t.example/err?c=[ERRORCODE]</Error>"
            + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:20</Duration>"
            + "<TrackingEvents>"
            + "<Tracking event=\"start\">https://t.example/start</Tracking>"
            + "<Tracking event=\"progress\" offset=\"25%\">https://t.example/p25</Tracking>"
            + "<Tracking event=\"progress\" offset=\"00:00:15\">https://t.example/p15</Tracking>"
            + "<Tracking event=\"acceptInvitationLinear\">https://t.example/unknown</Tracking>"
            + "</TrackingEvents>"
            + "<VideoClicks><ClickThrough>https://brand.example/</ClickThrough></VideoClicks>"
            + "<MediaFiles>"
            + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">https://m.example/small.mp4</MediaFile>"
            + "<MediaFile type=\"video/mp4\" width=\"1920\" height=\"1080\">https://m.example/big.mp4</MediaFile>"
            + "<MediaFile type=\"video/x-flv\" width=\"1280\" height=\"720\">https://m.example/a.flv</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    /**
     * Only the pixel sizes are set; density and the other metrics keep their defaults.
     */
    private static DisplayMetrics screen(int width, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = width;
        metrics.heightPixels = height;
        return metrics;
    }

    @Test
    public void inlineAdGivesTheFittingMediaFileItsTrackingAndItsSkipOffset() {
        // The screen is portrait, so its longer side is the 1280 px height.
        VastPicker picker = new VastPicker(new VastRenderer(screen(720, 1280)));

        assertEquals(ParseStatus.None, picker.parse(INLINE));
        VastParsedAd ad = (VastParsedAd) picker.getParsedAd();
        // Against the 1280 px longer side, the 640 and 1920 mp4 files are both 640 px off. The
        // test expects the 640-wide one, listed first, to take the tie, while the flv, an exact
        // 1280, loses.
        assertNotNull(ad);

        // A playable mp4 whose width is the closest to the screen's longer side; flv is never chosen.
        assertEquals("https://m.example/small.mp4", ad.getMediaUrl());
        assertEquals("https://brand.example/", ad.getCreative().getClickThroughUrl());
        assertEquals(Arrays.asList("https://t.example/imp"), ad.getCreative().getImpressionUrls());
        assertEquals(Arrays.asList("https://t.example/err?c=[ERRORCODE]"), ad.getErrorUrls());
        // The duration 00:00:20 is parsed, and the skip offset 00:00:05 is resolved against it.
        // The expected 5000 shows that the resolved offset is in milliseconds.
        assertEquals(5000, TimeUtils.parseOffset(TimeUtils.parseTime(ad.getDuration()), ad.getSkipOffset()));

        // Progress events are keyed by their offset in seconds, a percentage taken of the duration.
        HashMap<String, TrackingEvent> events = ad.getTrackingEvents(null);
        assertEquals(Arrays.asList("https://t.example/start"), events.get("start").getUrls());
        // 25% of the 20 s duration is 5 s, which gives the key progress-5.
        assertEquals(Arrays.asList("https://t.example/p25"), events.get("progress-5").getUrls());
        // An offset given as a clock time, 00:00:15, becomes 15 s directly, giving progress-15.
        assertEquals(Arrays.asList("https://t.example/p15"), events.get("progress-15").getUrls());
        // Three keys remain, start and the two progress entries, so the acceptInvitationLinear
        // tracking is not kept.
        assertEquals(3, events.size());
    }

    @Test
    public void theVideoFileClosestToTheScreenWinsOverACloserVpaidCreative() {
        VastPicker picker = new VastPicker(new VastRenderer(screen(720, 1280)));

        // This test inserts a VPAID script exactly 1280 wide and a 1200-wide mp4 ahead of the flv.
        // The fit mp4 is 80 px off against 640 for the others. The VPAID file is closer still, yet
        // the test expects the mp4, so a video file wins over a VPAID creative.
        assertEquals(ParseStatus.None, picker.parse(INLINE.replace("<MediaFile type=\"video/x-flv\"",
                "<MediaFile type=\"application/javascript\" apiFramework=\"VPAID\" width=\"1280\" height=\"720\">https://m.example/ad.js</MediaFile>"
                        + "<MediaFile type=\"video/mp4\" width=\"1200\" height=\"675\">https://m.example/fit.mp4</MediaFile>"
                        + "<MediaFile type=\"video/x-flv\"")));
        assertEquals("https://m.example/fit.mp4", ((VastParsedAd) picker.getParsedAd()).getMediaUrl());
    }

    @Test
    public void brokenOrEmptyDocumentsAreReported() {
        VastPicker picker = new VastPicker(new VastRenderer(screen(720, 1280)));

        // Empty input gives XmlOpenOrDead, unclosed tags give XmlParse, and well-formed XML whose
        // root is not VAST gives SchemaValidation.
        assertEquals(ParseStatus.XmlOpenOrDead, picker.parse(""));
        assertEquals(ParseStatus.XmlParse, picker.parse("<VAST><Ad>"));
        // A failed parse leaves no parsed ad behind.
        assertNull(picker.getParsedAd());
        assertEquals(ParseStatus.SchemaValidation, picker.parse("<Display/>"));
    }
}
