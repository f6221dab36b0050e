/*
 * Feeds a VAST document of kind "VastXml" to AdContentDataFactory and loads it under Robolectric.
 * The callback records every result. The ad's only MediaFile sits on a host under the reserved
 * .invalid domain. The test expects exactly one error, "XmlError 400". It also expects exactly one
 * tracking hit: the ad's Error url, with [ERRORCODE] filled by 400 and [PID] by "p42", the first
 * factory argument.
 */
package adcontent;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.melsadex.adserver.parser.json.JsonAdData;
import tv.melsadex.utils.MelsadexError;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastAdContentDataTest {

    /** An ad whose only media file is on a host that does not exist. */
    private static final String VAST = "<VAST version=\"3.0\"><Ad><InLine>"
            + "<Error>https://t.example/err?code=[ERRORCODE]&amp;pid=[PID]</Error>"
            + "<Creatives><Creative><Linear><Duration>00:00:10</Duration>"
            + "<MediaFiles><MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">https://media.invalid/ad.mp4</MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives></InLine></Ad></VAST>";

    @Test
    public void unreachableMediaFileIsReportedToTheAdsErrorUrlAsCode400() {
        Context context = RuntimeEnvironment.getApplication();
        // Every url passed to onTrackingUrl, in call order.
        final List<String> hits = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        AdContentData data = AdContentDataFactory.createAdContent("p42", new JsonAdData("VastXml", VAST, null),
                new AdContentCallback() {
                    @Override
                    public void onAdLoading() {
                    }

                    @Override
                    public void onAdAvailable() {
                        // A success is written into the error list, so an ad that loads makes the
                        // first assertion fail.
                        errors.add("available");
                    }

                    @Override
                    public void onAdError(MelsadexError melsadexError) {
                        // Error name and additional error, joined as in "XmlError 400".
                        errors.add(melsadexError.name() + " " + melsadexError.getAdditionalError());
                    }

                    @Override
                    public void onTrackingUrl(String trackingURL) {
                        hits.add(trackingURL);
                    }
                });

        // The assertions follow with no waiting, so the error and the hit must be reported before
        // loadAd returns.
        data.loadAd(context);

        assertEquals(Arrays.asList("XmlError 400"), errors);
        // The &amp; in the XML reads as a plain & in the url.
        assertEquals(Arrays.asList("https://t.example/err?code=400&pid=p42"), hits);
    }
}
