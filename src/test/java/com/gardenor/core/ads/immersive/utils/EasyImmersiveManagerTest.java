/*
 * Saves a campaigns document in the "easy_immersive" preferences and sets up the analytics
 * components, TagManager and WorkManager. The manager is then obtained, and the test polls
 * isInitialized every 10 ms, up to 500 times, about five seconds. Campaign 3 ended long ago and
 * must have no dimensions. Campaign 12 ends an hour from now; its name and its second panel's
 * bottom asset type must be found in the dimensions. No targeting value is expected, since nothing
 * has been downloaded.
 */
package com.gardenor.core.ads.immersive.utils;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.gardenor.analytics.AnalyticsInitializer;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.components.ComponentRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The saved campaigns document read at start: an ad whose period has ended is dropped; a running
 * one is kept, and its name and its panels' child page types go into the analytics dimensions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyImmersiveManagerTest {

    @Test
    public void savedCampaignsKeepOnlyRunningAds() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The analytics setup comes first, in the same order as the start-up initializers.
        ComponentRegistrar.INSTANCE.discoverComponents(context);
        new AnalyticsInitializer().create(context);
        TagManager.init(context);
        // WorkManager is initialized by hand with a default configuration before the manager is
        // created.
        WorkManager.initialize(context, new Configuration.Builder().build());
        // Period ends are in seconds: now plus 3600 is one hour ahead, while campaign 3's end of 1
        // is long past.
        long end = System.currentTimeMillis() / 1000 + 3600;
        // commit writes synchronously, so the document is stored before the manager is obtained.
        context.getSharedPreferences("easy_immersive", Context.MODE_PRIVATE).edit().putString("json",
            "{\"ads\": [{\"id\": 3, \"name\": \"Finie\", \"period\": {\"end\": 1, \"lastModified\": 1}, \"panels\": []},"
                + " {\"id\": 12, \"name\": \"Rentrée\", \"period\": {\"end\": " + end + ", \"lastModified\": 1}, \"panels\": ["
                + "{\"mediaUrl\": \"https://cdn.example/a.mp4\", \"bottomAsset\": {\"type\": \"video\", \"url\": \"https://cdn.example/b.mp4\"}},"
                + "{\"mediaUrl\": \"https://cdn.example/c.mp4\", \"bottomAsset\": {\"type\": \"test\"}}]}]}").commit();

        EasyImmersiveManager manager = EasyImmersiveManager.get(context);
        // At most 500 polls of 10 ms each, about five seconds, before the assertion below decides.
        for (int i = 0; i < 500 && !EasyImmersiveManager.isInitialized(); i++) {
            Thread.sleep(10);
        }

        assertTrue(EasyImmersiveManager.isInitialized());
        // Custom dimension 3 carries the campaign's name.
        assertEquals("Rentrée", manager.getCustomDimens(12).get(3));
        // Panel index 1 is the second panel; dimension 4 holds its bottom asset's type.
        assertEquals("test", manager.getChildCustomDims(12, 1).get(4));
        // The ended campaign was dropped, so it has no name in dimension 3.
        assertNull(manager.getCustomDimens(3).get(3));
        // Nothing is downloaded yet, so no ad is offered for targeting.
        assertNull(manager.getWebediadsTarget());
    }
}
