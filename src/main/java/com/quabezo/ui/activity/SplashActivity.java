/*
 * Keeps the system splash screen up while app start-up finishes and an interstitial ad may be
 * shown, then opens the right first screen. Lifecycle callbacks are passed on to a splash
 * delegate, which is created once and shared. A sticky InitFinishedEvent marks the single splash
 * step as successful. The delegate's onPostCreate runs only after both this activity's
 * onPostCreate and that event, whichever comes second, with initLock guarding the handover.
 * goToNext builds the task stack from the current intent and preferences, and FinishSplashEvent
 * closes any other live splash instance.
 */
package com.quabezo.ui.activity;

import events.InitFinishedEvent;

import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.Lifecycle;

import app.base.BaseRealmActivity;
import app.util.PreferencesManager;

import com.batch.android.Batch;
import com.batch.android.BatchPushPayload;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.metrics.Trace;
import com.quabezo.JVApplication;
import com.quabezo.R;
import com.quabezo.models.events.ad.AdFailedEvent;
import com.quabezo.ui.fragment.headless.CustomTabsHelperFragment;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter;
import com.gardenor.core.splash.delegates.EasySplashActivityDelegate;
import com.gardenor.core.splash.interfaces.IEasySplashActivity;
import com.gardenor.performance.ColdStartInfoReceiver;
import com.gardenor.util.collection.IterUtil;

import ads.AdManager;

import deeplink.Navigator;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tracing.GameTabs;
import tracing.TraceUtil;

import app.review.InAppReviewManager;

public class SplashActivity extends BaseRealmActivity implements IEasySplashActivity, ColdStartInfoReceiver {

    /**
     * Static, so one lock is shared by every instance; it guards the initEnded/pendingPostCreate
     * handshake.
     */
    private static final Object initLock = new Object();

    private EasySplashActivityDelegate splashDelegate;

    private boolean initEnded;
    /**
     * Set when onPostCreate ran before init ended, so onInitEnded can forward the deferred
     * onPostCreate instead of dropping it.
     */
    private boolean pendingPostCreate;

    /**
     * Only true if onCreatedFromColdStart runs before onCreate; otherwise startTrace stays null
     * and every trace attribute write below is skipped.
     */
    private boolean coldStartReceived = false;
    private Trace startTrace = null;

    @NonNull
    private TaskStackBuilder createTaskStack() {
        final TaskStackBuilder builder = TaskStackBuilder.create(this);
        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        final PreferencesManager sharedPreferences = PreferencesManager.getInstance(this);

        // A missing FIRST_LAUNCH key counts as a first launch; this method never sets it to false.
        final boolean firstLaunch = sharedPreferences.getBoolean("FIRST_LAUNCH", true);
        // The contains check keeps the first timestamp when the welcome flow is reached again
        // before FIRST_LAUNCH is cleared.
        if (firstLaunch && !sharedPreferences.contains("FIRST_LAUNCH_TIMESTAMP")) {
            sharedPreferences.putLong("FIRST_LAUNCH_TIMESTAMP", System.currentTimeMillis());
        }

        // On first launch, push payloads and deep links are not forwarded; only the welcome screen
        // is started.
        if (firstLaunch) {
            intent.setComponent(new ComponentName(this, WelcomeActivity.class));
            builder.addNextIntent(intent);
        } else {
            final UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            final boolean isTv = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

            if (isTv) {
                // Go to tv main activity
                intent.setComponent(new ComponentName(this, com.quabezo.ui.tv.activity.MainActivity.class));
            } else {
                // Go to main activity
                intent.setComponent(new ComponentName(this, MainActivity.class))
                        .putExtra("firstLaunch", false);
            }

            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("batchPushPayload")) {
                try {
                    // Parsing serves as a check. Extras are copied to the main screen only if the
                    // Batch payload parses; on failure the error is logged and the main screen
                    // opens without them.
                    BatchPushPayload.payloadFromBundle(getIntent().getExtras());
                    intent.putExtras(getIntent().getExtras());
                } catch (BatchPushPayload.ParsingException e) {
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                    e.printStackTrace();
                }
            }

            builder.addNextIntent(intent);

            // The deep link is added after the main screen, so backing out of the link's screen
            // lands on the main screen.
            if (getIntent().getData() != null) {
                final Intent intentDeeplink = new Intent(this, UriHandlerActivity.class);
                intentDeeplink.setData(getIntent().getData());
                builder.addNextIntent(intentDeeplink);
            }
        }

        return builder;
    }

    /**
     * Lazily creates the delegate under the instance monitor, so all callers get the same object.
     */
    private synchronized EasySplashActivityDelegate getSplashDelegate() {
        if (splashDelegate == null) {
            splashDelegate = new EasySplashActivityDelegate(this);
        }
        return splashDelegate;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (coldStartReceived) {
            Log.d("perfimpl", "app start");
            startTrace = GameTabs.APP_START.startTrace((t) -> configureTrace(t));
        }

        // The splash screen is installed before super.onCreate, and the keep condition always
        // holds, so the system splash stays until this activity goes away.
        final SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        splashScreen.setKeepOnScreenCondition(SplashActivity::shouldKeepSplashOnScreen);

        super.onCreate(savedInstanceState);
        PremiumManager.getInstance(this).onSessionStarted();
        getSplashDelegate().onCreate(this, savedInstanceState);

        String shortcut = null;
        if (getIntent().getData() != null && "quabezo".equals(getIntent().getData().getScheme()) &&
                "shortcut".equals(getIntent().getData().getAuthority()) &&
                !IterUtil.isEmpty(getIntent().getData().getPathSegments())) {
            shortcut = getIntent().getData().getPathSegments().get(0);
        }

        setContentView(R.layout.activity_splash);
        // Batch in-app messages stay suppressed while the splash is alive; onDestroy turns this
        // off again.
        Batch.Messaging.setDoNotDisturbEnabled(true);

        // Which origin opened the app
        int origin = 0;
        // Origin codes: 1 for a notification, 4 for a shortcut, 0 otherwise. Notification is
        // checked first, so it wins when both apply.
        if (getIntent().hasExtra("origin") && getIntent().getStringExtra("origin").equals("notification")) {
            origin = 1;
        } else if (!TextUtils.isEmpty(shortcut)) {
            origin = 4;
        }

        // Indicate app opening
        EventBus.getDefault().post(new JVApplication.ApplicationOpenedEvent(origin));

        // Indicate finishing splash (for other splash activities), and ignore future events to this one
        EventBus.getDefault().post(new FinishSplashEvent(hashCode()));

        CustomTabsHelperFragment.attachTo(this);

        InAppReviewManager.Companion.displayInAppReviewIfNecessary(this);
    }

    @Override
    public void onCreatedFromColdStart() {
        Log.d("perfimpl", "cold start");
        coldStartReceived = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Batch.Messaging.setDoNotDisturbEnabled(false);
        getSplashDelegate().onDestroy();
    }

    @Override
    public boolean canLaunchInterstitial() {
        return PremiumManager.getInstance(this).shouldShowAds();
    }

    @Override
    public Boolean canShowInterstitial() {
        // Interstitials may only be displayed while the activity is resumed.
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    @Override
    public EasyInterstitialBaseAdapter getInterstitialAdapter() {
        // Premium users get no adapter, since null is returned.
        if (PremiumManager.getInstance(this).shouldShowAds()) {
            return AdManager.getInstance(this).createInterstitialAdapter(
                    this,
                    R.string.games_home_inter,
                    true
            );
        }
        return null;
    }

    @Override
    public void onInterstitialLoaded() {
        if (startTrace != null) {
            startTrace.putAttribute("Interstitial_Displayed", "Yes");
        }

        AdManager.trackInterstitialScreen(this, 0, false);
    }

    @Override
    public void onInterstitialFailed(Exception e) {
        if (startTrace != null) {
            startTrace.putAttribute("Interstitial_Displayed", "No");
        }
    }

    @Override
    public void onInterstitialClicked() {
        AdManager.trackPubClick();
    }

    @Override
    public void onInterstitialDismissed(final int duration) {
    }

    @Override
    public void onNoInterstitialToLoad() {
        if (startTrace != null) {
            startTrace.putAttribute("Interstitial_Displayed", "No");
        }

        EventBus.getDefault().post(new AdFailedEvent(R.string.games_home_inter, null));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onFinishSplash(FinishSplashEvent event) {
        // Each new instance posts its own hashCode, and other registered instances finish. The
        // posting instance is not yet registered in onCreate, and the hash check ignores its own
        // event anyway.
        if (event.getHashId() != hashCode()) {
            finish();
        }
    }

    @Override
    public int getNbSplashSteps() {
        return 1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public final void onInitEnded(InitFinishedEvent event) {
        // getNbSplashSteps returns 1, so this single success completes the delegate's steps.
        getSplashDelegate().onStepSuccess();

        synchronized (initLock) {
            initEnded = true;
            // Runs the onPostCreate that was deferred because init had not ended when the
            // activity's own onPostCreate ran.
            if (pendingPostCreate) {
                pendingPostCreate = false;
                getSplashDelegate().onPostCreate(this);
            }
        }
    }

    @Override
    public void goToNext(final boolean error, final boolean force) {
        // On error nothing is started; the activity just finishes.
        if (!error) {
            createTaskStack().startActivities();
        }
        finish();
    }

    @Override
    public void onAppEventReceived(@NonNull String name, @NonNull String info) {
        // An ad app event may carry a URI. Routes the app can resolve are stored as intent data,
        // so createTaskStack later stacks UriHandlerActivity. Other URIs open externally and count
        // as an ad click.
        final Uri uri = AdManager.parseDeeplink(name, info);

        if (uri != null) {
            if (Navigator.resolveRoute(uri) != null) {
                getIntent().setData(uri);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                onInterstitialClicked();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes createTaskStack and the shortcut/origin logic read the newest
        // launch data.
        setIntent(intent);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Whichever of onPostCreate and onInitEnded runs second triggers the delegate's
        // onPostCreate exactly once.
        synchronized (initLock) {
            if (initEnded) {
                getSplashDelegate().onPostCreate(this);
            } else {
                pendingPostCreate = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        getSplashDelegate().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        getSplashDelegate().onSaveInstanceState(bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here delivers the sticky InitFinishedEvent at once if init already finished
        // before the activity started.
        EventBus.getDefault().register(this);
        getSplashDelegate().onStart(this);
    }

    @Override
    protected void onStop() {
        getSplashDelegate().onStop(this);
        // Unregistering after the delegate stops means events arriving while stopped are not
        // handled; the sticky init event is redelivered on the next onStart.
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        getSplashDelegate().onTrimMemory(level);
    }

    /**
     * Returns Unit so the method fits the Kotlin lambda expected by startTrace.
     */
    private Unit configureTrace(@NonNull Trace trace) {
        TraceUtil.setup(this, trace);
        TraceUtil.apply(this, trace);

        return Unit.INSTANCE;
    }

    /**
     * Carries the hashCode of the splash instance that posted it, so receivers can tell themselves
     * apart from the sender.
     */
    public static class FinishSplashEvent {
        private int hashId;

        FinishSplashEvent(int hashId) {
            this.hashId = hashId;
        }

        public int getHashId() {
            return hashId;
        }
    }

    private static boolean shouldKeepSplashOnScreen() {
        // Keeps the system splash screen visible while this activity is shown
        return true;
    }

}
