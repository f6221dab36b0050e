/*
 * Reads a one-ad VAST document with a Jackson XmlMapper set up without list wrapper elements. It
 * then checks the parameters decoded from the ad's AdParameters text: no thumb, a title, a movie
 * title and an id. The video element inside the CDATA is written with entities, so
 * getAdParametersContent must decode that text itself to reach the attributes.
 */
package com.gardenor.core.player.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A post-roll VAST ad's parameters give its title, film title and Dailymotion id; one it lacks stays null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdParametersTest {

    /**
     * Because CDATA keeps the entities unexpanded, the parser sees acvisionvideo= followed by an
     * entity-escaped video element with videoTitle, refTitle and dailymotionId attributes and no
     * thumb.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><Creatives><Creative><Linear>"
            + "<AdParameters><![CDATA[acvisionvideo=&lt;video videoTitle=&quot;Film Trailer&quot; refTitle=&quot;Film&quot;"
            + " dailymotionId=&quot;x8abc&quot;/&gt;]]></AdParameters>"
            + "<MediaFiles><MediaFile><![CDATA[https://cdn.example.com/trailer.mp4]]></MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives></InLine></Ad></VAST>";

    @Test
    public void adWithoutThumbHasNoThumb() throws Exception {
        // Read as PlayerFragment.fetchPostRollSources reads the feed.
        XmlMapper xmlMapper = new XmlMapper(new JacksonXmlModule() {{ setDefaultUseWrapper(false); }});
        // Any element or attribute VastModel has no field for is skipped instead of failing the
        // read.
        xmlMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Fields of any visibility bind directly, so private fields need no setters.
        xmlMapper.setVisibility(VisibilityChecker.Std.defaultInstance().withFieldVisibility(JsonAutoDetect.Visibility.ANY));
        VastModel model = xmlMapper.readValue(VAST, VastModel.class);

        // Index 0 selects the first entry; this document holds a single ad with a single creative.
        AdParameters params = model.getAdParametersContent(0);

        // Null because the video element carries no thumb attribute.
        assertNull(params.getThumb());
        // The title comes from videoTitle and the movie title from refTitle.
        assertEquals("Film Trailer", params.getTitle());
        assertEquals("Film", params.getMovieTitle());
        assertEquals("x8abc", params.getDailymotionId());
    }
}
