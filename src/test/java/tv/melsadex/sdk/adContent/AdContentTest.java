/*
 * Builds a VideoAdContent on a controller whose every method returns null, then calls reset
 * followed by releaseAd. The test passes when neither call throws.
 */
package tv.melsadex.sdk.adContent;

import android.app.Application;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import controller.AdController;
import melsadex.adplayback.VideoAdContent;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdContentTest {

    /**
     * The publisher's releaseAd resets its video ad, then releases the container, whose
     * releaseResources calls releaseAd on that same content.
     */
    @Test
    public void aVideoAdResetByThePublisherCanThenBeReleased() {
        VideoAdContent content = new VideoAdContent(RuntimeEnvironment.getApplication(), new MelsadexConfiguration());
        // Every method of this proxy returns null. If the content called a controller method with
        // a primitive return type, the proxy would throw a NullPointerException on unboxing.
        content.setController((AdController) Proxy.newProxyInstance(AdController.class.getClassLoader(),
                new Class<?>[]{AdController.class}, (proxy, method, args) -> null));

        content.reset();
        // releaseAd runs on content already reset, so it has to cope with whatever state reset
        // left behind.
        content.releaseAd();
    }
}
