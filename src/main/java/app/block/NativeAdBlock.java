/*
 * Shows a short list of content cards with one ad slot placed at list index 1. Cells 0 and 1 share
 * the first block type, item indexes are shifted past the slot, and the slot is a FrameLayout with
 * one hidden child per ad view type. Requests are posted on the EventBus as a NativeAdActionEvent
 * that carries a token. Loaded, failed and app events come back on the same bus and are handled
 * only when their token equals this block's current token. adRequested and adLoaded decide when a
 * new request is sent.
 */
package app.block;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import ads.AdManager;

import app.cells.OfflineAdViewHolder;
import app.support.DfpPrebidAdapter;

import card.presenter.CellPresenter;
import card.presenter.ContentCellPresenter;
import card.presenter.DelegatingPresenter;
import presenter.PlayerCellPresenter;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.events.ad.AppEventEvent;
import com.quabezo.models.events.ad.NativeAdActionEvent;
import com.quabezo.models.events.ad.NativeAdLoadedEvent;
import com.quabezo.models.events.ad.NoNativeAdEvent;
import com.quabezo.models.interfaces.IUnique;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.core.ads.google.dfp.models.EasyDfpNativeArgs;
import com.gardenor.core.ads.mediation.models.EasyMediationArgs;

import deeplink.Navigator;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import card.presenter.BigCardPresenter;
import card.presenter.SmallCardPresenter;

public abstract class NativeAdBlock<B extends IUnique, E extends JVContentBean>
        extends RealmListBlock<B, E> {
    /**
     * Each id is used both as the view type passed to createAdView and as the id given to the
     * created child. This is how onNativeAdLoaded later finds the child that matches the ad's
     * kind.
     */
    protected static int[] adViewTypes = new int[]{
            R.id.dfp_native_view_type,
            R.id.dfp_banner_view_type,
    };
    protected ContentCellPresenter<E> primaryPresenter;
    protected ContentCellPresenter<E> secondaryPresenter;
    /**
     * adLoaded stays true once any ad has been shown, and only a status change that turns ads off
     * clears it. adRequested is true from sending a request until its answer arrives.
     */
    protected boolean adLoaded;
    protected boolean adRequested;
    protected Object currentAd;
    /**
     * Makes onReset skip its first call, so only later resets reload the ad.
     */
    protected boolean firstResume = true;

    @Override
    protected int getLayoutRes() {
        return R.layout.block_mini_list;
    }

    @Override
    protected int getCellCount() {
        return 4;
    }

    protected abstract CardSize getCardSize();

    /**
     * Position 0 means no ad. A nonzero value must be a string resource id, because
     * requestNativeAd reads its text as the ad unit name.
     */
    protected int getAdPosition() {
        return 0;
    }

    protected boolean isAdEnabled() {
        return false;
    }

    private ContentCellPresenter<E> selectCardPresenter(Integer type) {
        // The null check comes first because the type is a boxed Integer, and unboxing null would
        // throw.
        if (type != null && type == R.id.first_block_type) {
            Log.d("createcellview", "VariableCellPresenter " + getCardSize());
            return primaryPresenter;
        } else {
            return secondaryPresenter;
        }
    }

    @Override
    protected CellPresenter<E, OfflineAdViewHolder> createAdapter(LayoutInflater inflater) {
        Log.d("createcellview", "createCardPresenter " + getCardSize());
        // Only the primary presenter follows the card size. The secondary presenter is always a
        // small card presenter, and both presenters share the offline results.
        if (getCardSize() == CardSize.PLAYER) {
            primaryPresenter = new PlayerCellPresenter<>(inflater, trackingName);
        } else if (getCardSize() == CardSize.BIG) {
            primaryPresenter = new BigCardPresenter<>(inflater, trackingName);
        } else {
            primaryPresenter = new SmallCardPresenter<>(inflater, trackingName);
        }

        primaryPresenter.setOfflineBeans(offlineResults);
        secondaryPresenter = new SmallCardPresenter<>(inflater, trackingName);
        secondaryPresenter.setOfflineBeans(offlineResults);
        // The delegating presenter calls selectCardPresenter for each view type, so first-block
        // cells use the primary presenter and all other cells use the secondary one.
        return new DelegatingPresenter<>(this::selectCardPresenter);
    }

    @Override
    protected View createCell(LayoutInflater inflater, ViewGroup parent, int type) {
        // Type 1 builds the ad container. Every ad view the primary presenter can create is added
        // hidden, and the container stays hidden until an ad loads.
        if (type == 1) {
            FrameLayout layout = new FrameLayout(activity);
            layout.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            for (int i : adViewTypes) {
                View view = primaryPresenter.createAdView(layout, i);
                if (view != null) {
                    view.setId(i);
                    view.setVisibility(View.GONE);
                    layout.addView(view);
                }
            }
            layout.setVisibility(View.GONE);
            return layout;
        } else {
            return super.createCell(inflater, parent, type);
        }
    }

    @Override
    protected int getCellViewType(int index) {
        if (index == 0 || index == 1)
            return R.id.first_block_type;
        else
            return super.getCellViewType(index);
    }

    @Override
    protected E getItem(int index) {
        // Index 0 maps to item 0, index 1 is the ad and has no item, and each later index steps
        // back by one. For example, index 3 reads item 2.
        if (index == 0)
            return super.getItem(index);
        else if (index == 1) // Second is ad
            return null;
        else
            return super.getItem(index - 1);
    }

    @Override
    public void onStatusChanged(BitSet bitSet) {
        super.onStatusChanged(bitSet);

        // When ads should be shown and the block is already on screen, an ad is requested at once
        // through onScreenEntered. Otherwise both flags are reset and the slot at holders[1] is
        // hidden.
        if (bitSet.get(1)) {
            if (PremiumManager.getInstance(activity).shouldShowAds()) {
                if (isOnScreen())
                    onScreenEntered();
            } else {
                adRequested = false;
                adLoaded = false;
                // Hide Ad View
                holders[1].itemView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    protected Map<String, Object> getTargetingMap() {
        // Only JVBean items carry targeting. Any other item yields an empty map, so the loop in
        // requestNativeAd adds nothing.
        if (item instanceof JVBean)
            return ((JVBean) item).getTargetingMap();
        else
            return Collections.emptyMap();
    }

    protected String getAdToken() {
        // The token joins the class's simple name, the ad position and, when an item is bound, its
        // id, separated by '|'. For example, position P with item 42 gives "Name|P|42". The method
        // returns null whenever no ad should be requested.
        if (PremiumManager.getInstance(activity).shouldShowAds() && isAdEnabled() && getAdPosition() != 0) {
            StringBuilder builder = new StringBuilder(getClass().getSimpleName());
            builder.append('|').append(getAdPosition());
            if (item != null)
                builder.append('|').append(item.getId());
            return builder.toString();
        } else
            return null;
    }

    protected void requestNativeAd() {
        int position = getAdPosition();

        // A zero position hides the slot instead of sending a request.
        if (position == 0) {
            hideNativeAd();
        } else {
            final List<String> targetingPositions = new ArrayList<>();
            targetingPositions.add(activity.getString(R.string.position_native));

            // Big cards use the banner positions and all other sizes use the plain positions. The
            // text of each id is added to the position targeting after the native position, and
            // the same ids select the requested banner sizes.
            int[] positions = getCardSize() == CardSize.BIG
                    ? JVBeanRecyclerFragment.bannerMtfPositions
                    : JVBeanRecyclerFragment.mtfPositions;
            for (int p : positions) {
                targetingPositions.add(activity.getString(p));
            }
            List<AdSize> adSizes = AdManager.getAdSizes(activity, positions);

            EasyDfpNativeArgs.Builder builder = (EasyDfpNativeArgs.Builder) new EasyDfpNativeArgs.Builder(activity.getString(position))
                    .setAdChoicesPlacement(1)
                    .setMediaAspectRatio(1)
                    .requestBanners(adSizes.toArray(new AdSize[0]))
                    .addCustomTargeting("position", targetingPositions)
                    .setPrebidAdapter(new DfpPrebidAdapter(activity.getString(R.string.prebid_rectangle_id)))
                    .withCriteo();

            AdManager.addAppVersionTargeting(builder);

            Map<String, Object> targetingMap = getTargetingMap();
            // Only String and List values are passed on as custom targeting. Values of any other
            // type are skipped.
            for (Map.Entry<String, Object> entry : targetingMap.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String)
                    builder.addCustomTargeting(entry.getKey(), (String) value);
                else if (value instanceof List)
                    builder.addCustomTargeting(entry.getKey(), (List<String>) value);
            }

            EasyMediationArgs adParam = new EasyMediationArgs(builder.build());
            NativeAdActionEvent event = new NativeAdActionEvent(position, adParam);
            event.setToken(getAdToken());
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void bindItem(int index, E item) {
        super.bindItem(index, item);
        bindCell(holders[index], index, item);
    }

    public void reloadAd() {
        // Only an ad that has already loaded is reloaded. A block still waiting for its first ad
        // is left to onScreenEntered.
        if (PremiumManager.getInstance(activity).shouldShowAds() && isAdEnabled() && adLoaded) {
            registerEventBus();
            adRequested = true;
            requestNativeAd();
        }
    }

    @Override
    protected void bindCell(OfflineAdViewHolder holder, int index, E item) {
        // A null item, as in the ad slot, stores -1 as the offline id.
        holder.setOfflineId(item == null ? -1 : item.getId());
        // Only index 0 is bound through the primary presenter here. Every other index uses the
        // secondary presenter.
        if (index == 0) {
            primaryPresenter.bind(activity, holder, item, 0, index);
        } else
            secondaryPresenter.bind(activity, holder, item, 0, index);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onNativeAdAppEvent(AppEventEvent.Native event) {
        if (TextUtils.equals(event.getEvent().getToken(), getAdToken())) {
            Uri uri = AdManager.parseDeeplink(event.getName(), event.getInfo());
            if (uri != null) {
                Navigator.handleUri(activity, uri, true, trackingName);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onNativeAdLoaded(NativeAdLoadedEvent event) {
        if (event.getActionEvent() != null && TextUtils.equals(event.getActionEvent().getToken(), getAdToken())) {
            adRequested = false;
            adLoaded = true;
            // The previous native ad is destroyed before the reference to it is overwritten.
            if (currentAd instanceof NativeAd) {
                ((NativeAd) currentAd).destroy();
            }
            currentAd = event.getAd();
            FrameLayout adLayout = (FrameLayout) holders[1].itemView;

            // keepId selects the child that matches the ad's kind: a banner view keeps the banner
            // child, and a native ad keeps the native child.
            int keepId = -1;
            if (event.getAd() instanceof AdManagerAdView)
                keepId = R.id.dfp_banner_view_type;
            else if (event.getAd() instanceof NativeAd)
                keepId = R.id.dfp_native_view_type;

            for (int i = 0; i < adLayout.getChildCount(); i++) {
                View v = adLayout.getChildAt(i);
                if (v.getId() == keepId) {
                    v.setVisibility(View.VISIBLE);
                    // The kept child is wrapped in a new holder and bound with its own id as the
                    // view type and 1 as the position.
                    primaryPresenter.bindAd(activity, new OfflineAdViewHolder(v), currentAd, v.getId(), 1);
                } else
                    v.setVisibility(View.GONE);
            }

            adLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public final void onNoNativeAd(NoNativeAdEvent event) {
        // This handler has no thread mode in its Subscribe, so it runs on the posting thread,
        // unlike the two handlers above.
        if (event.getAdActionEvent() != null && TextUtils.equals(event.getAdActionEvent().getToken(), getAdToken()))
            hideNativeAd();
    }

    private void hideNativeAd() {
        // A failed request clears adRequested but leaves an ad that loaded earlier on screen. The
        // slot is hidden only when nothing has loaded yet.
        adRequested = false;
        if (!adLoaded)
            holders[1].itemView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A native ad still held in currentAd is destroyed together with the block.
        if (currentAd instanceof NativeAd) {
            ((NativeAd) currentAd).destroy();
        }
    }

    @Override
    protected void onScreenEntered() {
        // All conditions must hold, including no loaded ad and no pending request, so coming back
        // on screen does not send a duplicate request. The event bus is registered before posting
        // so the reply can be received.
        if (PremiumManager.getInstance(activity).shouldShowAds() && isAdEnabled() && getAdPosition() != 0 && !adLoaded && !adRequested) {
            registerEventBus();
            adRequested = true;
            requestNativeAd();
        }
    }

    @Override
    public void onReset() {
        super.onReset();

        // Request ad after first resume
        if (firstResume) {
            firstResume = false;
        } else {
            reloadAd();
        }
    }

    @Override
    public boolean isEventTracked() {
        return true;
    }

    @Override
    protected boolean shouldCheckOnScreen() {
        // On-screen checks let onScreenEntered send the first ad request.
        return true;
    }

    protected enum CardSize {
        PLAYER,
        BIG,
        SMALL
    }
}
