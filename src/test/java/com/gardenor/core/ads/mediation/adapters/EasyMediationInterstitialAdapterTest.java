/*
 * Checks that the mediation interstitial adapter, given one Ad Manager interstitial slot, ends an
 * unfilled request with onNoInterstitialToLoad and with no other listener call. The test records
 * each listener callback as a short tag in a list. It then pumps the Robolectric main looper until
 * a first tag appears, flushes once more, and compares the whole list.
 */
package com.gardenor.core.ads.mediation.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.gardenor.core.ads.google.dfp.models.EasyDfpInterstitialArgs;
import com.gardenor.core.ads.interstitial.interfaces.EasyInterstitialListener;
import com.gardenor.core.ads.mediation.models.EasyMediationArgs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyMediationInterstitialAdapterTest {

    @Test
    public void anUnfilledSplashInterstitialEndsInNoInterstitialWithoutFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The args wrap a single interstitial slot, and the application is passed both here and
        // again to loadInterstitial.
        EasyMediationInterstitialAdapter adapter = new EasyMediationInterstitialAdapter(app,
                new EasyMediationArgs(new EasyDfpInterstitialArgs("/6499/app/home/interstitial", new AdManagerAdRequest.Builder())));
        // Tags are appended in callback order, so the final equality also catches a second
        // callback arriving after none.
        List<String> events = new ArrayList<>();

        adapter.loadInterstitial(app, new EasyInterstitialListener() {
            @Override public void onInterstitialLoaded() { events.add("loaded"); }
            @Override public void onInterstitialClicked() { events.add("clicked"); }
            @Override public void onInterstitialDismissed(int reason) { events.add("dismissed"); }
            @Override public void onInterstitialFailed(Exception e) { events.add("failed"); }
            @Override public void onNoInterstitialToLoad() { events.add("none"); }
            @Override public Boolean canShowInterstitial() { return true; }
            @Override public void onAppEventReceived(String name, String data) { events.add("event"); }
        });
        // The request is completed off the main thread; the answers come back on it.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            // Each round runs every task posted to the main looper so far, then sleeps 10 ms so
            // the request can progress; 200 rounds bound the wait at about two seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle delivers anything posted just after the first tag, so an extra callback
        // shows up in the list.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one none tag is expected; loaded, failed or a repeated none would each change
        // the list.
        assertEquals(List.of("none"), events);
    }
}
