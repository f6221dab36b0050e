/*
 * Initializes Didomi, refuses all consent, and then runs EasyAdMobInterstitialLoader.load on an
 * unconfined coroutine while the main looper is idled. It checks that the job completed. It also
 * checks that the AdRequest.Builder held by the test now builds requests whose AdMobAdapter extras
 * carry npa set to "1".
 */
package com.gardenor.core.ads.google.admob.loaders

import android.app.Application
import android.os.Looper
import com.gardenor.core.ads.google.admob.models.EasyAdMobArgs
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import io.didomi.sdk.Didomi
import io.didomi.sdk.DidomiInitializeParameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EasyAdMobInterstitialLoaderTest {

    @Test
    fun aLoadWithConsentWithheldAsksForNonPersonalizedAds() {
        val app = RuntimeEnvironment.getApplication()
        // Didomi must be initialized before the refusal below can be recorded.
        Didomi.getInstance().initialize(app, DidomiInitializeParameters("key"))
        Didomi.getInstance().setUserDisagreeToAll()
        val builder = AdRequest.Builder().addKeyword("games")
        val loader = EasyAdMobInterstitialLoader(app, EasyAdMobArgs("/6499/example/interstitial", builder))

        // Dispatchers.Unconfined starts load on this thread and runs it up to its first
        // suspension.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { loader.load() }
        // Idling the main looper runs the tasks queued there, so load can finish before the check.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(job.isCompleted)
        // The args add the non-personalized flag to their own builder when they build the request.
        assertEquals("1", builder.build().getNetworkExtrasBundle(AdMobAdapter::class.java)?.getString("npa"))
    }
}
