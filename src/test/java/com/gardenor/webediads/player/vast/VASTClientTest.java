/*
 * Feeds VAST text through VASTClient and checks what it hands to its response callback. Recorder
 * stands in for the callback and keeps the model or the exception, whichever arrives. run drives
 * the client's two steps in order on the test thread. One test walks the parsed model of a two-ad
 * document field by field, one checks that parsing it logs nothing under the ErrorReporter tag,
 * and one checks that text which is not VAST ends in an IOException and no model.
 */
package com.gardenor.webediads.player.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import tracking.TrackingEvent;
import vast.ErrorUrlBuilder;
import vastmodel.VastAdModel;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VASTClientTest {

    /**
     * Ad 0 carries only an impression. Ad 42 is a full linear ad: two MediaFiles that differ only
     * in delivery, a progress tracker and an extension. The document and ad 42 each have an Error
     * URL with an [ERRORCODE] placeholder.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Error>https://t.test/doc?e=[ERRORCODE]</Error>"
            + "<Ad id=\"0\"><InLine><Impression>https://t.test/black</Impression></InLine></Ad>"
            + "<Ad id=\"42\"><InLine><AdTitle>Trailer</AdTitle>"
            + "<Impression><![CDATA[https://t.test/imp]]></Impression><Error>https://t.test/ad?e=[ERRORCODE]</Error>"
            + "<Creatives><Creative><Linear skipoffset=\"00:00:05\"><Duration>00:00:30</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">https://t.test/start</Tracking>"
            + "<Tracking event=\"progress\" offset=\"00:00:10\">https://t.test/p10</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>https://shop.test/</ClickThrough></VideoClicks>"
            + "<MediaFiles><MediaFile delivery=\"streaming\" type=\"video/mp4\" width=\"640\">https://v.test/s.mp4</MediaFile>"
            + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\">https://v.test/a.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives>"
            + "<Extensions><Extension><CallToAction>Buy</CallToAction></Extension></Extensions>"
            + "</InLine></Ad></VAST>";

    /**
     * Keeps the last result of either callback; the tests check that the other field stays null.
     */
    private static class Recorder implements VASTClient.Response {
        VastAdModel model;
        Exception error;

        @Override
        public void onVASTError(Exception e) {
            error = e;
        }

        @Override
        public void onVASTSuccess(VastAdModel vastAdModel) {
            model = vastAdModel;
        }
    }

    private static Recorder run(String input) {
        Recorder recorder = new Recorder();
        VASTClient client = new VASTClient(recorder);
        // Calling doInBackground and then onPostExecute directly, rather than starting the task,
        // leaves the outcome in the recorder when run returns.
        client.onPostExecute(client.doInBackground(input));
        return recorder;
    }

    @Test
    public void parsesTheAdsOfAVastDocument() {
        Recorder recorder = run(VAST);
        VastAdModel model = recorder.model;
        assertNull(recorder.error);
        // Only ad 42 is counted; ad 0's impression comes back through getHitUrls instead.
        assertEquals(1, model.getAdCount());
        assertEquals(Collections.singletonList("https://t.test/black"), model.getHitUrls());

        assertTrue(model.hasNextAd());
        model.moveToNextAd();
        assertFalse(model.hasNextAd());
        assertEquals("42", model.getId());
        assertEquals("Trailer", model.getAd().getTitle());
        assertEquals("Buy", model.getAdInfo().getCallToAction());
        // The progressive file is chosen over the streaming one, though both are mp4 at width 640.
        assertEquals("https://v.test/a.mp4", model.selectMediaFile(RuntimeEnvironment.getApplication()).getUrl());
        // The skipoffset 00:00:05 becomes 5000 milliseconds, while the progress offset below stays
        // as its text.
        assertEquals(5000, model.getSkipOffset().getTime());
        assertEquals(Collections.singletonList("https://t.test/imp"), model.getImpressionUrls());
        assertEquals(Collections.singletonList("https://t.test/start"), model.getTrackingUrls(TrackingEvent.start));
        assertEquals("00:00:10", model.getProgressTrackingEvents().getProgressions().get(0).getOffset());
        assertEquals("https://shop.test/", model.getClickThroughUrl());
        // 403 fills the placeholder in both URLs: ad 42's own comes first, then the document's.
        assertEquals(Arrays.asList("https://t.test/ad?e=403", "https://t.test/doc?e=403"),
                ErrorUrlBuilder.build(model.getErrorUrls(), 403));
    }

    @Test
    public void aGoodAdReportsNoError() {
        run(VAST);
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").isEmpty());
    }

    @Test
    public void anAnswerThatIsNoVastIsAnError() {
        Recorder recorder = run("Video player dfp preroll url quabezo.com video_description 1");
        assertNull(recorder.model);
        assertTrue(recorder.error instanceof java.io.IOException);
    }
}
