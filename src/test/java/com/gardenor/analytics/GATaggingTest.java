/*
 * Sets up the analytics components in the order the start-up initializers use. It sends an event
 * tag and a screen tag through TagManager.ga(). Then it reads the hits sent by the tracker for the
 * first id in core_analytics_ga_trackers. Two hits are expected in send order, checked by key: &t
 * for the hit type, &ec, &ea and &el for the event, &cd for the screen name, and &cdN for custom
 * dimension N.
 */
package com.gardenor.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.gardenor.analytics.components.ComponentRegistrar;
import com.gardenor.analytics.ga.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/**
 * GA tags, built as the screens build them, reach the main tracker with their category, action,
 * label and custom dimensions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GATaggingTest {

    @Test
    public void screenEventReachesTheMainTrackerWithItsDimensions() {
        Context context = RuntimeEnvironment.getApplication();
        // What the start-up initializers do: find the components, then set them up.
        ComponentRegistrar.INSTANCE.discoverComponents(context);
        // Components are discovered first, then AnalyticsInitializer sets them up.
        new AnalyticsInitializer().create(context);

        // Custom dimension 3 is expected back under &cd3.
        TagManager.ga().event(Category.E_COMMERCE, "Premium")
                .label("Offline_Video_Read")
                .customDimens(3, "Yes")
                .tag();
        // The screen name comes back as &cd and dimension 1 as &cd1.
        TagManager.ga().screen("Home").customDimens(1, "open_online").tag();

        // The tracker is fetched by the same id the tags are expected to reach.
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(context)
                .newTracker(context.getResources().getStringArray(R.array.core_analytics_ga_trackers)[0])
                .getSentHits();
        // Exactly two hits: the event first, then the screen.
        assertEquals(2, hits.size());
        Map<String, String> event = hits.get(0);
        assertEquals("event", event.get("&t"));
        assertEquals(Category.E_COMMERCE.categoryName, event.get("&ec"));
        assertEquals("Premium", event.get("&ea"));
        assertEquals("Offline_Video_Read", event.get("&el"));
        assertEquals("Yes", event.get("&cd3"));
        Map<String, String> screen = hits.get(1);
        assertEquals("screenview", screen.get("&t"));
        assertEquals("Home", screen.get("&cd"));
        assertEquals("open_online", screen.get("&cd1"));
    }
}
