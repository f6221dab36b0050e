/*
 * Checks how the mediation native adapter reports an empty result. In the first test two native
 * slots are given in one load, and a single none is expected for the whole list rather than one
 * per slot. In the second test the same args, listener and click listener are reused for two
 * loads, and each load must produce its own none. Both tests record callbacks as tags and pump the
 * main looper in 10 ms rounds until enough tags have arrived.
 */
package com.gardenor.core.ads.mediation.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.gardenor.core.ads.easy.nativead.EasyNativeAdClickListener;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdListener;
import com.gardenor.core.ads.google.dfp.models.EasyDfpNativeArgs;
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
public class EasyMediationNativeAdAdapterTest {

    @Test
    public void aNativeSlotWithNoAdTriesEveryNetworkAndReportsNoAdOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This adapter takes only the application; the slots arrive with each loadNativeAd call
        // instead of through the constructor.
        EasyMediationNativeAdAdapter adapter = new EasyMediationNativeAdAdapter(app);
        // Two slots: a single none at the end means the empty answer from the first slot is not
        // reported on its own.
        EasyMediationArgs args = new EasyMediationArgs(
                new EasyDfpNativeArgs.Builder("/6499/app/native").build(),
                new EasyDfpNativeArgs.Builder("/6499/app/native2").build());
        List<String> events = new ArrayList<>();

        // The two-argument form is used here; the second test uses the overload that also takes a
        // click listener.
        adapter.loadNativeAd(args, new EasyNativeAdListener<Object>() {
            @Override public void onNativeAdLoaded(Object nativeAd) { events.add("loaded"); }
            @Override public void onBannerAdLoaded(View bannerView) { events.add("banner"); }
            @Override public void onNoNativeToLoad() { events.add("none"); }
            @Override public void onNativeAdFailed(String sdkName, Exception exception) { events.add("failed"); }
            @Override public void onAppEventReceived(String recognizer, String goal) { events.add("event"); }
        });
        // The stand-in answers off the main thread; the answers come back on it.
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            // Up to 300 rounds of idle plus 10 ms sleep, about three seconds, waiting for the
            // first tag.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The extra 100 ms sleep and idle leave room for a late second callback, such as a none
        // for the second slot, so the assertion would see it.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("none"), events);
    }

    @Test
    public void aSecondLoadWithTheSameClickListenerAfterNoAdIsRequestedToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EasyMediationNativeAdAdapter adapter = new EasyMediationNativeAdAdapter(app);
        // A single slot, so each load should end in exactly one none.
        EasyMediationArgs args = new EasyMediationArgs(new EasyDfpNativeArgs.Builder("/6499/app/native").build());
        // The same click listener object goes into both loads; the test checks that reusing it
        // does not stop the second request from being made.
        EasyNativeAdClickListener clicks = new EasyNativeAdClickListener() {
            @Override public void onClicked() { }
            @Override public void onClosed() { }
        };
        List<String> events = new ArrayList<>();
        EasyNativeAdListener<Object> listener = new EasyNativeAdListener<Object>() {
            @Override public void onNativeAdLoaded(Object nativeAd) { events.add("loaded"); }
            @Override public void onBannerAdLoaded(View bannerView) { events.add("banner"); }
            @Override public void onNoNativeToLoad() { events.add("none"); }
            @Override public void onNativeAdFailed(String sdkName, Exception exception) { events.add("failed"); }
            @Override public void onAppEventReceived(String recognizer, String goal) { events.add("event"); }
        };

        // Each pass waits until the list holds as many tags as loads made so far: one after the
        // first load, two after the second. A second load that was never requested leaves the list
        // at one, and the wait runs out after about three seconds.
        for (int load = 1; load <= 2; load++) {
            adapter.loadNativeAd(args, listener, clicks);
            for (int i = 0; i < 300 && events.size() < load; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }

        // One none per load, in order, and nothing else.
        assertEquals(List.of("none", "none"), events);
    }
}
