/*
 * Sets up the Android process at launch and reports how the app was opened. onCreate runs quick
 * main-thread setup: Realm configuration, the default EventBus, and the player, ads and lifecycle
 * observers. On non-TV devices it also sets up consent, push and in-app messaging hooks. It then
 * starts a worker thread that runs the static initialize, checks the saved session, loads local
 * stores, builds launcher shortcuts and finally posts a sticky InitFinishedEvent. OpenStateManager
 * turns process starts, ApplicationOpenedEvent and ShortcutEvent into analytics tags, holding back
 * open analytics raised before initialize has finished and replaying them on InitFinishedEvent.
 */
package com.quabezo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.batch.android.Batch;
import com.batch.android.BatchActivityLifecycleHelper;
import com.batch.android.BatchDeeplinkInterceptor;
import com.batch.android.BatchInAppMessage;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.metrics.Trace;
import com.quabezo.api.tagging.WarnerTagManager;
import com.quabezo.api.utils.Favorites;
import com.quabezo.api.utils.ReadStore;
import com.quabezo.api.utils.SuggestionsHelper;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.user.User;
import com.quabezo.models.api.user.UserProfile;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.activity.SplashActivity;
import com.quabezo.ui.appwidget.UpdateWidgetReceiver;
import com.quabezo.util.premium.PremiumDownloadManager;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.logging.LogForwardUtil;
import com.gardenor.analytics.logging.Logging;
import com.gardenor.core.appprofile.EasyAppProfileManager;
import com.gardenor.performance.EasyStartTimingMeasureManager;
import com.gardenor.util.application.AppsUtil;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.network.ConnectivityUtil;
import com.gardenor.util.thread.ThreadUtil;

import events.BackgroundStateEvent;
import events.InitFinishedEvent;
import events.UserChangedEvent;

import app.data2.ApiFactory;
import app.data2.ApiRequestHandler;
import app.review.InAppReviewManager;
import app.support.ConsentManager;
import support.PrngFixes;
import app.support.SubscriberIndex;
import app.support.WebViewUtil;
import app.util.NotificationChannelHelper;
import app.util.PreferencesManager;

import ads.AdManager;

import deeplink.Navigator;
import deeplink.OpenDestination;

import tagging.WarnerSdk;

import kotlin.Unit;

import io.didomi.sdk.Didomi;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import database.JVRealmMigration;

import security.SecurityProviderHelper;

import okhttp3.Cookie;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.greenrobot.eventbus.ThreadMode;

import player.api.PlayerManager;

import session.SessionManager;

import tracing.GameTabs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide Application; its statics give other code access to the application context and
 * instance without a Context parameter.
 */
public class JVApplication extends MultiDexApplication {

    /**
     * Holds the Application itself, which lives as long as the process, so the static-context lint
     * warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    // Packages of related apps checked for installation when the app is opened
    private static final String[] sisterAppPackages = new String[]{
        "com.c4mprod.purepeople",
        "com.gardenor.puretrend",
        "com.gardenor.purebreak",
        "com.gardenor.terrafemina",
        "com.allocine.androidapp",
        "com.enki.Enki750g",
        "com.gardenor.puremedia",
        "com.spotify.music",
    };

    /**
     * Set to true only as the last step of initialize; OpenStateManager reads it to decide whether
     * open analytics are sent now or deferred.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Volatile so the unsynchronized check in sendOpenEvents sees a write made inside the
     * synchronized initWarnerTags on the worker thread.
     */
    private volatile boolean warnerTagsInitialized;

    private Activity currentActivity;

    /**
     * Assigned in onCreate, so getInstance returns null for code that runs earlier.
     */
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    /**
     * Runs its body at most once per successful pass: the method lock serializes callers and the
     * flag makes later calls return at once. Because the flag is set last, a step that throws
     * leaves it false and the next call repeats every step from the start.
     */
    public static synchronized void initialize(Context context) {
        if (initialized.get()) {
            return;
        }

        // Update security providers before creating the HTTP client
        try {
            // A provider install failure is only printed, and startup continues with whatever
            // security provider is already present.
            SecurityProviderHelper.installProvider(context);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Same UI-mode check as isTelevision, but from the passed context; on a TV the session
        // manager is never initialized here.
        final boolean television = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

        //Init config
        Config.loadCached(context);

        // One OkHttpClient is shared by the API service and the request handler built from it.
        final OkHttpClient okHttpClient = ApiFactory.createHttpClient(context);
        final ApiRequestHandler apiRequestHandler = new ApiRequestHandler(context, ApiFactory.createApiService(context, okHttpClient), okHttpClient);

        // Register the API request handler on the event bus
        EventBus.getDefault().register(apiRequestHandler);

        if (!television) {
            SessionManager.getInstance().init(context);
        }

        // Everything between here and the loadCached call above sees the cached configuration; the
        // fresh load only starts after the handler is on the bus.
        Config.load();

        EasyAppProfileManager.get(context).requestFreshProfile();

        initialized.set(true);
    }

    /**
     * Carries the id of a launcher shortcut; onShortcutOpened matches it against fixed strings,
     * and an unknown id produces no tag.
     */
    public static class ShortcutEvent {
        private String shortcutId;

        public ShortcutEvent(String shortcutId) {
            this.shortcutId = shortcutId;
        }
    }

    /**
     * EventBus posts a SubscriberExceptionEvent when a subscriber throws; this handler forwards
     * the throwable to Crashlytics on a background thread.
     */
    public static class EventBusErrorHandler {

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public final void onEventBusError(SubscriberExceptionEvent event) {
            FirebaseCrashlytics.getInstance().recordException(event.throwable);
        }
    }


    /**
     * Callback for the start-timing manager: records the measured start time as the
     * "Full_Start_Time" metric on the APP_START trace. Both helpers return Unit to fit Kotlin
     * function types.
     */
    private Unit traceAppStart(Long appStartTime) {
        GameTabs.APP_START.withTrace(trace -> putStartTimeMetric(appStartTime, trace));
        return Unit.INSTANCE;
    }

    private static Unit putStartTimeMetric(Long appStartTime, Trace t) {
        t.putMetric("Full_Start_Time", appStartTime);
        return Unit.INSTANCE;
    }

    /**
     * Installed as the analytics logging sink, so analytics log lines end up in the Crashlytics
     * log attached to crash reports.
     */
    private static void logCrashlytics(String string) {
        FirebaseCrashlytics.getInstance().log(string);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The manifest's providers (androidx.startup's initializers) run before onCreate and some
        // read appContext, so it is set as soon as the application has its context.
        appContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the value set in attachBaseContext with the application context once onCreate
        // runs.
        appContext = getApplicationContext();
        instance = this;

        EasyStartTimingMeasureManager.INSTANCE.configureCustomStartTimeMeasure(this, (appStartTime) -> traceAppStart(appStartTime));

        TagManager.setAnalyticsLogging(JVApplication::logCrashlytics);

        Realm.init(this);

        // Realm files on disk with a lower schema version are upgraded through JVRealmMigration
        // when first opened with this configuration.
        RealmConfiguration.Builder configBuilder = new RealmConfiguration.Builder()
            .schemaVersion(8);
        configBuilder.migration(new JVRealmMigration());
        RealmConfiguration config = configBuilder.build();

        // The worker thread below relies on this default configuration through
        // Realm.getDefaultInstance.
        Realm.setDefaultConfiguration(config);

        // Special actions we have to take on a TV
        final boolean tv = isTelevision();

        // installDefaultEventBus throws if a default bus already exists, so this must come before
        // every EventBus.getDefault() call in the process. Events without subscribers are neither
        // logged nor reposted as NoSubscriberEvent.
        EventBus.builder()
            .addIndex(new SubscriberIndex())
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .installDefaultEventBus();
        EventBus.getDefault().register(new EventBusErrorHandler());

        try {
            // A failure here is logged and startup goes on.
            PrngFixes.apply();
        } catch (Exception e) {
            Log.e("JVApplication", "Unable to apply PRNG fixes", e);
        }

        // A saved "ANALYTICS_SERVER" preference overrides the host from resources.
        LogForwardUtil.setHost(Logging.INSTANCE, PreferencesManager.getInstance(this).getString("ANALYTICS_SERVER", getString(R.string.analytics_logging_address_server)));

        // On a TV, notification channels, consent and all Batch setup are skipped.
        if (!tv) {
            NotificationChannelHelper.createChannels(this);

            // DIDOMI
            try {
                // Any exception from consent setup is recorded in Crashlytics and does not stop
                // the rest of onCreate.
                ConsentManager manager = ConsentManager.INSTANCE;
                manager.init(this);
                // trick: we ask to the manager to call onDidomiReady.
                // Didomi run onDidomiReady when it's ready
                Didomi.getInstance().onReady(manager::onDidomiReady);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Set Batch's configuration
            Batch.setConfig(new com.batch.android.Config(getString(R.string.batch_key)));
            // Lets Batch follow activity lifecycles; it is registered alongside ActivityTracker,
            // not instead of it.
            registerActivityLifecycleCallbacks(new BatchActivityLifecycleHelper());

            Batch.Push.setSmallIconResourceId(R.drawable.ic_notif);

            //in app messaging
            Batch.Actions.setDeeplinkInterceptor(new BatchDeeplinkInterceptor() {

                // A notification-permission link is returned as the navigator's own intent when it
                // can build one. Any other link, or a null result, falls through to SplashActivity
                // carrying the link as data and origin "notification". NEW_TASK is needed because
                // the given context need not be an activity.
                @Override
                public Intent getIntent(@NonNull Context context, @NonNull String originalDeeplinkUrl) {
                    Uri deeplinkUri = Uri.parse(originalDeeplinkUrl);
                    Intent intent = null;

                    // Handle Notif Permission
                    if (Navigator.resolveRoute(deeplinkUri) == OpenDestination.NOTIFPERMISSION) {
                        intent = Navigator.buildIntentFromUriSafe(context, deeplinkUri);
                        if (intent != null) {
                            return intent;
                        }
                    }

                    // Handle other deeplinks
                    intent = new Intent(JVApplication.this, SplashActivity.class);
                    intent.putExtra("origin", "notification");
                    intent.setData(deeplinkUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }

                @Override
                public TaskStackBuilder getTaskStackBuilder(@NonNull Context context, @NonNull String deeplinkUrl) {
                    TaskStackBuilder builder;
                    Uri deeplinkUri = Uri.parse(deeplinkUrl);

                    // Handle Notif Permission
                    if (Navigator.resolveRoute(deeplinkUri) == OpenDestination.NOTIFPERMISSION) {
                        Intent intent = Navigator.buildIntentFromUriSafe(context, deeplinkUri);
                        if (intent != null) {
                            return TaskStackBuilder.create(context).addNextIntent(intent);
                        }
                    }

                    // Handle other deeplinks
                    builder = TaskStackBuilder.create(context);

                    builder.addParentStack(MainActivity.class);

                    Intent intent = new Intent(JVApplication.this, SplashActivity.class);
                    intent.setData(deeplinkUri);
                    intent.putExtra("origin", "notification");

                    builder.addNextIntent(intent);

                    return builder;
                }
            });

            Batch.Messaging.setLifecycleListener(new Batch.Messaging.LifecycleListener2() {

                @Override
                public void onBatchMessageClosed(@Nullable String messageIdentifier) {

                }

                @Override
                public void onBatchMessageShown(@Nullable String messageIdentifier) {

                }

                // Only payloads with a "rating" key flag an in-app review as needed and return
                // true; every other message returns false.
                @Override
                public boolean onBatchInAppMessageReady(@NonNull BatchInAppMessage message) {
                    // If customPayload has rating, this is a send rating message so we need to show IAR flows
                    if (message.getCustomPayload().has("rating")) {
                        // Integration BATCH with IAR
                        InAppReviewManager.Companion.getInstance(JVApplication.this)
                            .setReviewNeeded();

                        return true;
                    }

                    return false;
                }
            });

        }

        // Init player
        PlayerManager.initialize(this);
        PlayerManager.setDebugEnabled(false);

        // Enable activity tracker
        registerActivityLifecycleCallbacks(new ActivityTracker());

        // Registered on the bus for open, shortcut and init events and on the process lifecycle
        // for onStart/onStop, before the worker thread starts, so it is already subscribed when
        // InitFinishedEvent is posted.
        OpenStateManager openStateManager = new OpenStateManager();
        EventBus.getDefault().register(openStateManager);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(openStateManager);

        // Initialize ad manager
        AdManager.getInstance(this).initialize();

        // Create a new thread to initialize the application resources.
        Thread thread = new Thread(new Runnable() {
            // Order matters: the realm opened first feeds the three loaders, initialize sets the
            // flag before InitFinishedEvent is posted, and the realm is closed only after its last
            // use.
            @Override
            public void run() {
                //Pre-heat realm to create the default.realm file if it doesn't exist
                Realm realm = Realm.getDefaultInstance();

                //Init Warner tags
                initWarnerTags();

                // Sets initialized to true; any open state deferred before this point is replayed
                // when InitFinishedEvent is posted at the end of this run.
                JVApplication.initialize(JVApplication.this);

                EventBus.getDefault().register(new WebViewUtil.CookieChangeSubscriber(JVApplication.this));
                // Cookie flushing is posted to the main thread rather than run on this worker
                // thread.
                ThreadUtil.postInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        WebViewUtil.flushCookies(JVApplication.this);
                    }
                });

                SessionManager sessionManager = SessionManager.getInstance();
                UserProfile profile = sessionManager.getProfile();
                Cookie cookie = profile.getCookie();
                boolean isConnected = profile.isLoggedIn();

                // If session cookie expired, disconnect!
                if (isConnected && cookie != null && cookie.expiresAt() < System.currentTimeMillis()) {
                    sessionManager.logout(JVApplication.this);
                    isConnected = false;
                } else if (isConnected && cookie != null) {
                    EventBus.getDefault().post(new UserProfile.CookieChangedEvent(cookie));
                }

                // After the expiry check, so an expired session reports connected = false and sets
                // no user id.
                FirebaseCrashlytics.getInstance().setCustomKey("connected", isConnected);

                if (isConnected) {
                    User user = profile.getUser();
                    if (user != null)
                        FirebaseCrashlytics.getInstance().setUserId(Integer.toString(user.getId()));
                }

                PremiumManager.getInstance(JVApplication.this);
                PremiumDownloadManager premiumDownloadManager = PremiumDownloadManager.getInstance(JVApplication.this);
                premiumDownloadManager.stopDownloadService(JVApplication.this);


                //Suggestions
                SuggestionsHelper.getInstance().load(JVApplication.this, realm);

                //Read store
                ReadStore.getInstance().load(JVApplication.this, realm);

                //Favorites
                Favorites.getInstance().load(JVApplication.this, realm);

                // ShortcutManager only exists from API 25 (N_MR1).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    updateShortcuts();
                }

                // Update widget
                UpdateWidgetReceiver.requestUpdate(JVApplication.this);

                EasyAppProfileManager.get(JVApplication.this);

                // Posted last, after initialize has returned and every local store has loaded.
                EventBus.getDefault().postSticky(new InitFinishedEvent());
                // A Realm instance is bound to its thread, so it is closed here on the thread that
                // opened it.
                realm.close();
            }
        });
        thread.start();
    }

    protected boolean isTelevision() {
        return ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType()
            == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Returns the last activity passed to onActivityStarted, or null before any activity has
     * started.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Chooses a typed array of shortcut definitions from the login state. Each entry points to a
     * nested array: index 0 is the id and path, index 1 the short label, index 2 the icon
     * resource. All shortcuts are rebuilt as dynamic shortcuts opening SplashActivity.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    @SuppressLint("ResourceType")
    private void updateShortcuts() {
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

        int arrayResource;
        if (SessionManager.getInstance().getProfile().isLoggedIn()) {
            arrayResource = R.array.connected_shortcuts;
        } else {
            arrayResource = R.array.unconnected_shortcuts;
        }

        TypedArray shortcutArrays = getResources().obtainTypedArray(arrayResource);

        int shortcutsLength = shortcutArrays.length();
        List<ShortcutInfo> shortcuts = new ArrayList<>(shortcutsLength);

        for (int i = 0; i < shortcutsLength; i++) {
            TypedArray shortcutData = getResources().obtainTypedArray(shortcutArrays.getResourceId(i, 0));

            Uri actionUri = new Uri.Builder()
                .scheme("quabezo")
                .authority("shortcut")
                .appendPath(shortcutData.getString(0))
                .build();
            Intent shortcutIntent = new Intent("com.quabezo.shortcut")
                .setData(actionUri)
                .setComponent(new ComponentName(this, SplashActivity.class));

            ShortcutInfo shortcut = new ShortcutInfo.Builder(this, shortcutData.getString(0))
                .setIntent(shortcutIntent)
                .setShortLabel(shortcutData.getString(1))
                .setIcon(Icon.createWithResource(this, shortcutData.getResourceId(2, 0)))
                .build();
            shortcuts.add(shortcut);

            // Each nested TypedArray is recycled inside the loop, and the outer one after it.
            shortcutData.recycle();
        }

        shortcutArrays.recycle();

        // Replaces the whole dynamic set, so shortcuts missing from the newly chosen array are
        // removed.
        shortcutManager.setDynamicShortcuts(shortcuts);

        // After the first build the application subscribes to UserChangedEvent; the isRegistered
        // check avoids the exception EventBus throws on a second registration of the same object.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Rebuilds shortcuts when the user changes, so login and logout switch between the connected
     * and unconnected arrays.
     */
    @Subscribe
    public final void onUserChanged(UserChangedEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            updateShortcuts();
        }
    }

    /**
     * Source codes 1 to 6 map to named open states in sendOpenEvents; any other value counts as an
     * ordinary open.
     */
    public static class ApplicationOpenedEvent {
        private int source;

        public ApplicationOpenedEvent(int source) {
            this.source = source;
        }
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            // Sets a Crashlytics custom key naming the resumed activity's class.
            if (activity != null) {
                FirebaseCrashlytics.getInstance().setCustomKey("Current activity", activity.getClass().getSimpleName());
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            JVApplication.this.currentActivity = activity;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Synchronized so the worker thread and the open-event path cannot both run the SDK setup; the
     * flag makes later calls no-ops.
     */
    protected synchronized void initWarnerTags() {
        if (!warnerTagsInitialized) {
            WarnerSdk.initialize(this, "tracking.example", false);
            // Get the tracker
            WarnerTagManager.getInstance(this);
            warnerTagsInitialized = true;
        }
    }

    //Lifecycle observer for open states
    public class OpenStateManager implements DefaultLifecycleObserver {

        /**
         * Set from each ApplicationOpenedEvent and reset to 0 on every return from background.
         */
        private int openSource = 0;

        //Keeps track of whether the app actually went to background
        private final AtomicBoolean stopped = new AtomicBoolean(false);

        /**
         * Holds at most one deferred open (first = online, second = open state); a later deferral
         * overwrites an earlier one.
         */
        private Pair<Boolean, String> pendingOpenState;

        /**
         * Posts the open tags right away; only the analytics event from sendOpenAnalytics can be
         * deferred until initialization ends.
         */
        private void sendOpenEvents(boolean fromBackground) {
            //Init Warner tags
            if (!warnerTagsInitialized) {
                initWarnerTags();
            }

            final Context context = JVApplication.this;

            final boolean online = ConnectivityUtil.isNetworkConnected(context.getApplicationContext());

            final PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
            final boolean exclusionFilter = preferencesManager.getBoolean("EXCLUSION_FILTER", false);

            //Send open tag
            new TagEvent("open", "from", fromBackground ? "background" : "kill").post();
            new TagEvent("open", "network", online ? "online" : "offline").post();
            // The extra "notification" tag is posted only for source 1.
            if (openSource == 1) {
                new TagEvent("open", "notification", "").post();
            }
            new TagEvent("open", "my_device", exclusionFilter ? "enabled" : "disabled").post();

            final String openState;

            // Example: source 3 gives "open_from_suggestions". Source 0 gives
            // "open_from_background" when called from onStart and "open_classic" from
            // onApplicationOpened.
            switch (openSource) {
                case 1:
                    //notification
                    openState = "open_from_notif";
                    break;
                case 2:
                    //browser
                    openState = "open_from_browser";
                    break;
                case 3:
                    //suggestion
                    openState = "open_from_suggestions";
                    break;
                case 4:
                    //shortcut
                    openState = "open_from_shortcut";
                    break;
                case 5:
                    //widget
                    openState = "open_from_widget";
                    break;
                case 6:
                    //appIndexing
                    openState = "open_from_app_indexing";
                    break;
                default:
                    if (fromBackground) {
                        openState = "open_from_background";
                    } else {
                        openState = "open_classic";
                    }
            }

            // Shares a lock with the synchronized onInitFinished. A pending state stored after
            // seeing the flag false is therefore always in place before the replay reads it, since
            // InitFinishedEvent is posted only after the flag is set.
            synchronized (this) {
                if (initialized.get()) {
                    sendOpenAnalytics(online, openState);
                } else {
                    pendingOpenState = new Pair<>(online, openState);
                }
            }

        }

        /**
         * Sends one "Open_app" UX event: dimension 1 is the open state, 2 the network, 3 the login
         * state, 5 the exclusion filter, 4 the notification preference (default on), 41 the
         * excluded machines, 60 premium, followed by the premium manager's own dimensions.
         */
        private void sendOpenAnalytics(boolean online, String openState) {

            final Context context = JVApplication.this;

            final SessionManager sessionManager = SessionManager.getInstance();
            final UserProfile profile = sessionManager.getProfile();

            final PreferencesManager preferencesManager = PreferencesManager.getInstance(context);

            //ANALYTICS
            TagManager.ga().event(Category.UX, "Open_app")
                .label("Open")
                .customDimens(1, openState)
                .customDimens(2, online ? "open_online" : "open_offline")
                .customDimens(3, profile.isLoggedIn() ? "Yes" : "No")
                .customDimens(5, preferencesManager.getBoolean("EXCLUSION_FILTER", false) ? "Yes" : "No")
                .customDimens(4, preferencesManager.getBoolean("NOTIFICATION", true) ? "auth_notifications_on" : "auth_notifications_off")
                .customDimens(41, profile.getCustomDimFormattedExcludedMachines())
                .customDimens(60, !PremiumManager.getInstance(getApplicationContext()).isPremium() ? "No" : "Yes")
                .customDimens(PremiumManager.getInstance(JVApplication.this).getAnalyticsDimensions())
                .tag();

            Bundle bundle = new Bundle();

            bundle.putBoolean("app_jv_is_logged", profile.isLoggedIn());

            // Collects the packages from sisterAppPackages that are installed on the device.
            List<String> installedSisterApps = new ArrayList<>();
            for (String packageName : sisterAppPackages) {
                if (AppsUtil.isAppInstalled(context, packageName)) {
                    installedSisterApps.add(packageName);
                }
            }
            bundle.putStringArray("app_jv_appinstall", IterUtil.toArray(installedSisterApps, String.class));

            bundle.putBoolean("app_jv_isnotification_subscribed", preferencesManager.getBoolean("NOTIFICATION", true));
        }

        /**
         * Cold-open path: records the source and sends the open events with fromBackground false.
         */
        @Subscribe
        public final void onApplicationOpened(ApplicationOpenedEvent event) {
            openSource = event.source;
            sendOpenEvents(false);
        }

        /**
         * Replays the deferred open state, if any, then clears it so it is sent once.
         */
        @Subscribe
        public final synchronized void onInitFinished(InitFinishedEvent event) {
            Pair<Boolean, String> pendingOpenState = this.pendingOpenState;

            if (pendingOpenState != null) {
                sendOpenAnalytics(pendingOpenState.first, pendingOpenState.second);
                this.pendingOpenState = null;
            }
        }

        /**
         * Maps a shortcut id to a label, e.g. "mygames" gives "Fav_Games". An unknown id gives
         * null, which TextUtils.isEmpty treats as empty, so nothing is sent. Unlike
         * sendOpenAnalytics, no open-state or premium yes/no dimension is set.
         */
        @Subscribe
        public final void onShortcutOpened(ShortcutEvent event) {
            final Context context = JVApplication.this;

            final String openState;

            switch (event.shortcutId) {
                case "forum":
                    openState = "Forums";
                    break;
                case "search":
                    openState = "Rechercher";
                    break;
                case "mygames":
                    openState = "Fav_Games";
                    break;
                case "mytopics":
                    openState = "Fav_Topics";
                    break;
                case "myforums":
                    openState = "Fav_Forums";
                    break;
                case "tests":
                    openState = "Tests";
                    break;
                default:
                    openState = null;
            }

            if (!TextUtils.isEmpty(openState)) {
                final boolean online = ConnectivityUtil.isNetworkConnected(context.getApplicationContext());

                final SessionManager sessionManager = SessionManager.getInstance();
                final UserProfile profile = sessionManager.getProfile();

                final PreferencesManager preferencesManager = PreferencesManager.getInstance(context);

                //ANALYTICS
                TagManager.ga().event(Category.UX, "Open_app")
                    .label(openState)
                    .customDimens(2, online ? "open_online" : "open_offline")
                    .customDimens(3, profile.isLoggedIn() ? "Yes" : "No")
                    .customDimens(5, preferencesManager.getBoolean("EXCLUSION_FILTER", false) ? "Yes" : "No")
                    .customDimens(4, preferencesManager.getBoolean("NOTIFICATION", true) ? "auth_notifications_on" : "auth_notifications_off")
                    .customDimens(41, profile.getCustomDimFormattedExcludedMachines())
                    .customDimens(PremiumManager.getInstance(JVApplication.this).getAnalyticsDimensions())
                    .tag();
            }
        }

        /**
         * Runs on each process start. The compareAndSet succeeds only after onStop, so the first
         * launch is skipped and each return from background sends one set of open events plus a
         * BackgroundStateEvent.
         */
        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
            if (stopped.compareAndSet(true, false)) {
                openSource = 0;
                sendOpenEvents(true);

                EventBus.getDefault().post(new BackgroundStateEvent(BackgroundStateEvent.State.WENT));
            }
        }

        /**
         * Marks that the process went to background, arming the next onStart.
         */
        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            stopped.set(true);
        }
    }
}
