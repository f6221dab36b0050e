/*
 * Base activity for screens that may show a background interstitial ad. Ads are launched and
 * prepared only while the premium manager says ads should show, and an ad is shown only once the
 * activity is at least RESUMED. A Realm is opened in onCreate, closed in onDestroy and handed out
 * through getRealm. Between onStart and onStop the activity is registered on the default event
 * bus, where incoming Config posts set the adapter's capping timeout. Interstitial callbacks are
 * turned into tracking calls or bus events.
 */
package app.base;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.quabezo.R;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.events.ad.AdFailedEvent;
import com.quabezo.util.premium.PremiumManager;
import com.quabezo.util.premium.PremiumUtils;
import com.gardenor.core.ads.interstitial.activities.EasyBaseInterstitialActivity;
import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter;
import com.gardenor.util.application.ReferrerUtil;

import ads.AdManager;

import app.support.ConsentManager;
import app.util.PreferencesManager;

import b4.InterstitialDismissedEvent;
import b4.InterstitialLoadedEvent;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.TimeUnit;

public abstract class PremiumInterstitialActivity extends EasyBaseInterstitialActivity implements PremiumUtils.RealmProvider {

    protected Realm realm;
    protected EasyInterstitialBaseAdapter interstitialAdapter;

    @Override
    public boolean canLaunchInterstitial() {
        return PremiumManager.getInstance(this).shouldShowAds();
    }

    @Override
    public Boolean canShowInterstitial() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    @Override
    public EasyInterstitialBaseAdapter getInterstitialAdapter() {
        // The adapter is built lazily on the first request and then reused. It stays null while
        // ads should not show, so callers must accept a null adapter.
        if (interstitialAdapter == null && hasBackgroundInterstitial()) {
            this.interstitialAdapter = AdManager.getInstance(this).createInterstitialAdapter(this, R.string.games_home_inter, true);
        }
        return this.interstitialAdapter;
    }

    @Override
    public Realm getRealm() {
        return realm;
    }

    @Override
    @Nullable
    public Uri getReferrer() {
        // Activity.getReferrer exists from API 22, so older devices read the referrer through
        // ReferrerUtil instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return super.getReferrer();
        } else {
            return ReferrerUtil.getReferrer(this);
        }
    }

    @Override
    public boolean hasBackgroundInterstitial() {
        return PremiumManager.getInstance(this).shouldShowAds();
    }

    @Override
    protected boolean enableSharedElementTransition() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        Log.d("basepage", this.getClass().getName());

        // Skipped on the very first launch of the app
        if (!PreferencesManager.getInstance(this).getBoolean("FIRST_LAUNCH", true)) {
            ConsentManager.INSTANCE.setupDidomiUi(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void onInterstitialClicked() {
        AdManager.trackPubClick();
    }

    @Override
    public void onInterstitialDismissed(int id) {
        EventBus.getDefault().post(new InterstitialDismissedEvent(id));
    }

    @Override
    public void onInterstitialFailed(Exception exception) {
    }

    @Override
    public void onInterstitialLoaded() {
        AdManager.trackInterstitialScreen(this, 0, true);
        EventBus.getDefault().post(new InterstitialLoadedEvent());
    }

    @Override
    public void onNoInterstitialToLoad() {
        // The failure is reported under the same string id that getInterstitialAdapter uses to
        // create the adapter.
        EventBus.getDefault().post(new AdFailedEvent(R.string.games_home_inter, null));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A subclass may already listen, for an answer it asked for in onCreate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop means no bus event reaches the activity once it has
        // stopped. onStart registers it again.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public final void updateInterstitialCapping(Config config) {
        // Only takes effect if an adapter has already been created. A Config that arrives earlier
        // is ignored. The capping value is in minutes, so a value of 3 becomes a 180000 ms ignore
        // timeout.
        if (interstitialAdapter != null && config != null && config.getCustom(this).getInterstitialCapping() != null) {
            interstitialAdapter.setIgnoreTimeout(TimeUnit.MINUTES.toMillis(config.getCustom(this).getInterstitialCapping()));
        }
    }

}
