/*
 * Checks that a banner slot whose ad request yields no ad calls only onNoBannerToLoad and leaves
 * its banner view hidden. The listener records one fixed name per callback into a list. The test
 * pumps the main looper until something is recorded or about two seconds pass, then asserts on the
 * list and on the view's visibility.
 */
package com.quabezo.ui.widget.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs;
import com.gardenor.core.ads.interfaces.EasyBannerListener;
import com.quabezo.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BannerContainerTest {

    @Test
    public void aBannerSlotWithNoAdEndsHiddenAndReportsNoBannerWithoutError() throws Exception {
        BannerContainer container = new BannerContainer(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        // Each callback appends a distinct name, so the list records both the order and the count
        // of calls. An extra loaded or error call would therefore fail the assertion below.
        EasyBannerListener listener = new EasyBannerListener() {
            @Override public void onBannerLoaded(View view) { events.add("loaded"); }
            @Override public void onNoBannerToLoad(View view) { events.add("none"); }
            @Override public void onBannerError(View view, Throwable error) { events.add("error"); }
            @Override public void onBannerClicked(View view) { events.add("clicked"); }
            @Override public void onBannerEvent(View view, String name, String data) { events.add("event"); }
        };

        container.loadBanners(listener, new EasyDfpBannerArgs(container.getContext(), "/6499/app/banner",
                new AdManagerAdRequest.Builder(), AdSize.BANNER));
        // The request is built off the main thread, then the answer comes back on it.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            // This loop runs at most 200 rounds of idling the main looper plus a 10 ms sleep,
            // about 2 s in all. It stops as soon as any callback has been recorded.
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the background request time to finish before the looper is idled
            // again.
            Thread.sleep(10);
        }

        // Comparing the whole list, not just checking that it contains "none", also rules out a
        // second callback such as an error after the no-ad report.
        assertEquals(List.of("none"), events);
        View banner = container.findViewById(R.id.easy_dfp_banner);
        // GONE, not merely INVISIBLE, is expected, so the empty slot takes no layout space.
        assertTrue(banner.getVisibility() == View.GONE);
    }
}
