/*
 * Central ad coordinator: a process-wide singleton that, once initialized on a worker thread,
 * registers on the default EventBus and resolves a device identifier, then answers banner, native
 * and pulse load events by building ad request arguments and posting result events back on the
 * bus. Static helpers map position string resources to ad size lists and bidding adapters, attach
 * app-version and position targeting, and build banner and interstitial arguments. The subscriber
 * methods receive events only after initialize() has registered the instance, so getInstance
 * followed by initialize must run before any BannerLoadEvent, NativeAdActionEvent or
 * PulseAdActionEvent is posted.
 */
package ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.user.UserProfile;
import com.quabezo.models.events.ad.AdFailedEvent;
import com.quabezo.models.events.ad.AdLoadedEvent;
import com.quabezo.models.events.ad.AppEventEvent;
import com.quabezo.models.events.ad.BannerLoadEvent;
import com.quabezo.models.events.ad.NativeAdActionEvent;
import com.quabezo.models.events.ad.NativeAdLoadedEvent;
import com.quabezo.models.events.ad.NoNativeAdEvent;
import com.quabezo.models.events.ad.PulseAdActionEvent;
import com.quabezo.models.events.ad.PulseClosedEvent;
import com.quabezo.models.events.ad.PulseLoadedEvent;
import com.quabezo.models.events.ad.UUIDComputedEvent;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdListener;
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs;
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs;
import com.gardenor.core.ads.google.dfp.models.EasyDfpInterstitialArgs;
import com.gardenor.core.ads.google.dfp.models.EasyDfpNativeArgs;
import com.gardenor.core.ads.interfaces.EasyBannerListener;
import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter;
import com.gardenor.core.ads.mediation.adapters.EasyMediationInterstitialAdapter;
import com.gardenor.core.ads.mediation.adapters.EasyMediationNativeAdAdapter;
import com.gardenor.core.ads.mediation.models.EasyMediationArgs;
import com.gardenor.core.ads.prebid.adapters.EasyPrebidAdapter;
import com.gardenor.core.ads.pulse.EasyPulseAdState;
import com.gardenor.core.ads.pulse.EasyPulseManager;
import com.gardenor.core.ads.views.EasyBannerContainer;

import app.util.PreferencesManager;

import app.support.DfpPrebidAdapter;
import app.support.NetworkUtil2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.collections.ArraysKt;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class AdManager {

    private static final String TAG = "AdManager";

    /**
     * Position resource ids grouped by slot family; getAdSizes and getPrebidAdapter test whether a
     * given position id is in these arrays, so a position listed in none of them yields no sizes
     * and no adapter.
     */
    private static final int[] bannerPositions = {
            R.string.position_top_banner,
            R.string.position_banner_atf,
            R.string.position_banner_mtf,
            R.string.position_banner_btf,
            R.string.position_footer};
    private static final int[] rectanglePositions = {
            R.string.position_rectangle_atf,
            R.string.position_rectangle_mtf,
            R.string.position_rectangle_btf};
    private static final int[] nativePositions = {
            R.string.position_native,
            R.string.position_native2,
            R.string.position_native_added};
    /**
     * The instance holds only the application context, because the constructor and getInstance
     * both call getApplicationContext, so the static field keeps no activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static AdManager instance;
    /**
     * Guards the one-time initialize() sequence; it is separate from the class monitor that
     * getInstance synchronizes on.
     */
    private static final Object lock = new Object();

    private Context mContext;
    /**
     * Set after registration and the ID fetch so that repeated initialize() calls do not register
     * the subscriber twice, which EventBus rejects with an exception.
     */
    private boolean initialized;

    private AdvertisingIdClient.Info advertisingIdInfo;
    /**
     * Ends up holding the advertising ID, the Android ID or a random UUID, in that order of
     * preference; it stays null until fetchAdvertisingId runs off the main thread.
     */
    private String advertisingId;

    private EasyMediationNativeAdAdapter nativeAdAdapter;
    private EasyPulseManager pulseManager;

    /**
     * Stored state uses the application context, while the given context goes to the native
     * adapter and the pulse manager; getInstance already passes an application context.
     */
    private AdManager(Context context) {
        mContext = context.getApplicationContext();
        nativeAdAdapter = new EasyMediationNativeAdAdapter(context);
        pulseManager = EasyPulseManager.get(context);
    }

    public static void addAppVersionTargeting(EasyDfpArgs.Builder builder) {
        if (builder != null) {
            builder.addCustomTargeting("app_version", "android_5.4.7");
        }
    }

    public static void addAppVersionTargeting(EasyDfpArgs args) {
        if (args != null) {
            args.addCustomTargeting("app_version", "android_5.4.7");
        }
    }

    @SuppressLint("HardwareIds")
    @WorkerThread
    private void fetchAdvertisingId() {
        // Reading the advertising ID blocks on a Play services call, so on the main thread this
        // returns early and leaves advertisingId unset.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Log.w(TAG, "This must not be executed in the main thread.");
            return;
        }
        try {
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            // Reset before each lookup so that an earlier ID is not kept once the user has limited
            // ad tracking.
            advertisingId = null;
            // The ad ID is used only when tracking is not limited; otherwise the empty check below
            // moves on to the Android ID.
            if (advertisingIdInfo != null && !advertisingIdInfo.isLimitAdTrackingEnabled()) {
                advertisingId = advertisingIdInfo.getId();
            }
            if (TextUtils.isEmpty(advertisingId)) {
                // Fall back to the device's Android ID
                advertisingId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // Posted with the advertising or Android ID; when the lookup throws, this step is
            // skipped, and the random UUID below is kept without an event.
            EventBus.getDefault().post(new UUIDComputedEvent(advertisingId));
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | SecurityException e) {
            Log.w(TAG, "Unable to get advertising ID", e);
        }
        // Last resort when both lookups gave null or empty, or the call threw, so after a
        // completed fetch advertisingId is never empty.
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = UUID.randomUUID().toString();
        }
    }

    /**
     * Sizes come from the varargs when given; only an explicit null falls back to the sizes for
     * posRes, because calling with no sizes passes an empty array. Each target whose value is a
     * String or a List becomes custom targeting and other value types are skipped; the app version
     * and the position are then added after the caller's targets.
     */
    public static EasyDfpBannerArgs buildBannerArgs(@NonNull Context context, @StringRes int adUnitRes, @StringRes int posRes, Map<String, Object> targets, boolean criteo, AdSize... sizes) {
        String adUnit = context.getString(adUnitRes);
        EasyDfpBannerArgs args = new EasyDfpBannerArgs(
                context,
                adUnit,
                new AdManagerAdRequest.Builder(),
                sizes != null ? sizes : getAdSizes(context, posRes).toArray(new AdSize[0])
        ).prebidAdapter(new DfpPrebidAdapter(context.getString(R.string.prebid_banner_id)));
        if (criteo) {
            args = args.withCriteo();
        }
        // targets must be non-null because its entry set is iterated without a check.
        for (Map.Entry<String, Object> entry : targets.entrySet()) {
            String targetKey = entry.getKey();
            Object targetValue = entry.getValue();
            if (targetValue instanceof String) {
                args.addCustomTargeting(targetKey, (String) targetValue);
            } else if (targetValue instanceof List) {
                args.addCustomTargeting(targetKey, (List<String>) targetValue);
            }
        }
        addAppVersionTargeting(args);
        args.addCustomTargeting("position", Collections.singletonList(context.getString(posRes)));
        return args;
    }

    /**
     * Synchronized on the class so that concurrent first calls create a single instance; later
     * calls ignore the context argument.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Records which of the three families any position belongs to, stopping early once all three
     * are found, then appends each family's sizes once. Example: positions {position_banner_atf,
     * position_rectangle_mtf} give the tablet or smartphone banner sizes, chosen by
     * R.bool.is_tablet, followed by the pave sizes, with no native sizes.
     */
    public static List<AdSize> getAdSizes(Context context, int... positions) {
        List<AdSize> sizes = new ArrayList<>();
        boolean banners = false;
        boolean rectangles = false;
        boolean natives = false;
        for (int position : positions) {
            banners = banners || ArraysKt.contains(bannerPositions, position);
            rectangles = rectangles || ArraysKt.contains(rectanglePositions, position);
            natives = natives || ArraysKt.contains(nativePositions, position);
            if (banners && rectangles && natives) {
                break;
            }
        }
        if (banners) {
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                sizes.addAll(EasyDfpArgs.defaultTabletBannerAdSizes);
            } else {
                sizes.addAll(EasyDfpArgs.defaultSmartphoneBannerAdSizes);
            }
        }
        if (rectangles) {
            sizes.addAll(EasyDfpArgs.defaultPaveAdSizes);
        }
        if (natives) {
            // Native slots request four fixed sizes plus 300x250 and AdSize.FLUID.
            sizes.addAll(Arrays.asList(
                    new AdSize(320, 50),
                    new AdSize(320, 100),
                    new AdSize(300, 50),
                    new AdSize(300, 100),
                    new AdSize(300, 250),
                    AdSize.FLUID));
        }
        return sizes;
    }

    /**
     * Banner membership wins: if any position is a banner, the banner id is used even when
     * rectangle or native positions are also given, and native positions share the rectangle id.
     * Returns null when no position matches any family.
     */
    public static EasyPrebidAdapter getPrebidAdapter(Context context, int... positions) {
        boolean isBannerPrebid = false;
        boolean isRectanglePrebid = false;
        for (int position : positions) {
            isBannerPrebid = isBannerPrebid || ArraysKt.contains(bannerPositions, position);
            isRectanglePrebid = isRectanglePrebid || ArraysKt.contains(rectanglePositions, position) || ArraysKt.contains(nativePositions, position);
            if (isBannerPrebid && isRectanglePrebid) {
                break;
            }
        }
        if (isBannerPrebid) {
            return new DfpPrebidAdapter(context.getString(R.string.prebid_banner_id));
        } else if (isRectanglePrebid) {
            return new DfpPrebidAdapter(context.getString(R.string.prebid_rectangle_id));
        }
        return null;
    }

    /**
     * Returns a Uri only for the "deeplink" host; any other host gives null.
     */
    public static @Nullable
    Uri parseDeeplink(@NonNull String host, @NonNull String url) {
        if (!"deeplink".equals(host)) {
            return null;
        }
        return Uri.parse(url);
    }

    public static void trackPubClick() {
        TagManager.ga()
                .event(Category.CRM, "Clic_Pub")
                .label("Clic_Pub")
                .tag();
    }

    /**
     * An entryPoint of 1 or 2 picks the notification or browser label, and any other value counts
     * as a classic open unless isAfterBackground is set. Example: entryPoint 0 with
     * isAfterBackground true sends open_from_background. The screen hit also carries online state,
     * login state and two stored preference flags as custom dimensions 2 to 5.
     */
    public static void trackInterstitialScreen(Context context, int entryPoint, boolean isAfterBackground) {
        boolean isOnline = NetworkUtil2.isNetworkConnected(context);

        String dim1 = "open_classic";
        if (entryPoint == 1) {
            dim1 = "open_from_notif";
        } else if (entryPoint == 2) {
            dim1 = "open_from_browser";
        } else {
            if (isAfterBackground) {
                dim1 = "open_from_background";
            }
        }

        // getUserProfile must return non-null here, because isLoggedIn is called on the result
        // without a check.
        UserProfile user = session.SessionManager.getInstance().getUserProfile();
        TagManager.ga().screen("Interstitial").
                customDimens(1, dim1).
                customDimens(2, isOnline ? "open_online" : "open_offline").
                customDimens(3, (user.isLoggedIn() ? "Yes" : "No")).
                customDimens(5, PreferencesManager.getInstance(context).getBoolean("EXCLUSION_FILTER", false) ? "Yes" : "No").
                customDimens(4, PreferencesManager.getInstance(context).getBoolean("NOTIFICATION", true) ? "auth_notifications_on" : "auth_notifications_off").
                tag();
    }

    /**
     * Builds interstitial args with the interstitial position and the app version targeting, and
     * wraps them for mediation. The configured capping, in minutes and 15 when absent, is
     * converted to milliseconds for setIgnoreTimeout. Example: a capping of 10 gives 600000 ms.
     */
    public EasyInterstitialBaseAdapter createInterstitialAdapter(@NonNull Context context, @StringRes int adUnitRes, boolean criteo) {
        EasyDfpInterstitialArgs dfpArgs = new EasyDfpInterstitialArgs(
                context.getString(adUnitRes),
                new AdManagerAdRequest.Builder()
        ).prebidAdapter(new EasyPrebidAdapter(context.getString(R.string.prebid_interstitial_id)));
        dfpArgs.addCustomTargeting("position", context.getString(R.string.position_inter));
        if (criteo) {
            dfpArgs = dfpArgs.withCriteo();
        }
        AdManager.addAppVersionTargeting(dfpArgs);
        EasyMediationArgs args = new EasyMediationArgs(dfpArgs);
        EasyInterstitialBaseAdapter adapter = new EasyMediationInterstitialAdapter(context, args);
        Integer pubI = com.quabezo.models.api.config.Config.getCustomization(context).getInterstitialCapping();
        if(pubI == null) {
            pubI = 15;
        }
        adapter.setIgnoreTimeout(TimeUnit.MINUTES.toMillis(pubI));
        return adapter;
    }

    /**
     * Null until fetchAdvertisingId succeeds. Once set, it may report limited ad tracking while
     * advertisingId holds a fallback value.
     */
    public AdvertisingIdClient.Info getAdvertisingIdInfo() {
        return advertisingIdInfo;
    }

    /**
     * Must be called off the main thread: on the main thread the ID fetch is skipped, but
     * initialized is still set to true, so later calls do not fetch it.
     */
    @WorkerThread
    public void initialize() {
        synchronized (lock) {
            if (!initialized) {
                // Observe events
                EventBus.getDefault().register(this);

                // Fetch the advertising ID and keep it in memory
                fetchAdvertisingId();

                initialized = true;
            }
        }
    }

    /**
     * Delivered on an EventBus background thread. Loads only when a container exists, pageKey is
     * non-zero and the user should see ads; otherwise a BannerFailedEvent is posted at once.
     * pageKey also serves as the ad unit string resource id. Success posts AdLoadedEvent then
     * BannerShownEvent, no fill posts AdFailedEvent then BannerFailedEvent, and errors are only
     * logged, with no failure event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    @SuppressWarnings("unused")
    public final void loadHeaderBanner(BannerLoadEvent event) {
        final EasyBannerContainer banner = event.getBannerContainer();
        int pageKey = event.getPageKey();
        if (banner != null && pageKey != 0 && PremiumManager.getInstance(mContext).shouldShowAds()) {
            banner.loadBanners(new EasyBannerListener() {
                                   @Override
                                   public void onBannerLoaded(View view) {
                                       EventBus.getDefault().post(new AdLoadedEvent(event.getPageKey(), event.getTag()));
                                       EventBus.getDefault().post(new adevents.BannerShownEvent(event));
                                   }

                                   @Override
                                   public void onNoBannerToLoad(@Nullable View view) {
                                       EventBus.getDefault().post(new AdFailedEvent(event.getPageKey(), event.getTag()));
                                       EventBus.getDefault().post(new adevents.BannerFailedEvent(event));
                                   }

                                   @Override
                                   public void onBannerError(View view, Throwable throwable) {
                                       Log.d(TAG, "Banner error : ", throwable);
                                   }

                                   @Override
                                   public void onBannerClicked(View view) {
                                       trackPubClick();
                                   }

                                   @Override
                                   public void onBannerEvent(@NonNull View view, @NonNull String name, @NonNull String info) {
                                       EventBus.getDefault().post(new AppEventEvent.Banner(name, info, event));
                                   }
                               }, new EasyMediationArgs(AdManager.buildBannerArgs(mContext, pageKey,
                            event.getPosition(),
                            event.getTargeting(),
                            event.useCriteo(),
                            event.adsizes)
                    )
            );
        } else {
            EventBus.getDefault().post(new adevents.BannerFailedEvent(event));
        }
    }

    /**
     * Runs on the main thread. Premium state is checked again when an ad arrives, so an ad that
     * arrives after ads stop showing is reported as NoNativeAdEvent. Banner results go through
     * onNativeAdLoaded, so subscribers get both kinds in NativeAdLoadedEvent. A failure for one
     * unit is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public final void loadNativeAd(NativeAdActionEvent event) {
        final EasyNativeAdListener listener = new EasyNativeAdListener<Object>() {
            @Override
            public void onNativeAdLoaded(Object ad) {
                if (PremiumManager.getInstance(mContext).shouldShowAds()) {
                    EventBus.getDefault().post(new NativeAdLoadedEvent(ad, event));
                } else {
                    onNoNativeToLoad();
                }
            }

            @Override
            public void onBannerAdLoaded(View ad) {
                onNativeAdLoaded(ad);
            }

            @Override
            public void onNoNativeToLoad() {
                EventBus.getDefault().post(new NoNativeAdEvent(event));
            }

            @Override
            public void onNativeAdFailed(String unitName, Exception e) {
                Log.w(TAG, "Unable to get ad of type " + unitName, e);
            }

            @Override
            public void onAppEventReceived(@NonNull String name, @NonNull String info) {
                EventBus.getDefault().post(new AppEventEvent.Native(name, info, event));
            }
        };
        nativeAdAdapter.loadNativeAd(event.getNativeArgs(), listener);
    }

    /**
     * Delivered on the posting thread. Builds native args with the pulse position and the app
     * version, then hands them to the pulse manager, whose listener turns a loaded ad or a close
     * into PulseLoadedEvent or PulseClosedEvent carrying the original event.
     */
    @Subscribe
    public void loadPulseAd(@NonNull final PulseAdActionEvent event) {
        // Create DFP args
        EasyDfpArgs.Builder builder = new EasyDfpNativeArgs.Builder(event.getAdUnit())
                .addCustomTargeting("position", mContext.getString(R.string.position_pulse));
        addAppVersionTargeting(builder);

        // Request native ad from mediation
        EasyMediationArgs mediationArgs = new EasyMediationArgs(builder.build());
        EasyPulseManager.Listener<NativeAd> nativeAdListener = new EasyPulseManager.Listener<NativeAd>() {
            @Override
            public void onLoaded(@NonNull EasyPulseAdState.Ad<NativeAd> adState) {
                EventBus.getDefault().post(new PulseLoadedEvent(event, adState));
            }

            @Override
            public void onClosed() {
                EventBus.getDefault().post(new PulseClosedEvent(event));
            }
        };
        pulseManager.requestPulseNativeAd(mediationArgs, nativeAdListener);
    }
}
