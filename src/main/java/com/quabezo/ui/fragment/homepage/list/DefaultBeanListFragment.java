/*
 * Base list fragment for JVBean items that redraws cells once they are read, can add a premium
 * incitation header and a custom-format native ad header, and opens items in a paginated viewer.
 * processData collects the read ids of loaded items into seenIds; on each resume
 * refreshChangedItems compares ReadStore's read ids with that set and redraws the affected rows.
 * When the premium promo flag is on for a non-premium user, onCreateView requests a native ad
 * whose arrival is stored in the adapter. Dismissing the premium header goes through EventBus, so
 * every subscribed list can react. Filter results from DynamicPagerActivity swap in a cached list
 * identified by a token.
 */
package com.quabezo.ui.fragment.homepage.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.api.utils.ReadStore;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.Paging;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.activity.DynamicPagerActivity;
import com.quabezo.ui.activity.PremiumModalActivity;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.network.NetworkUtil;
import com.gardenor.util.thread.ThreadUtil;

import app.support.ImageLoader;
import app.util.JVBeanListCache;
import app.cells.OfflineAdViewHolder;
import deeplink.Navigator;

import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class DefaultBeanListFragment<T extends JVBean> extends HomeListFragment<T> {

    /**
     * Read ids already seen; created in onCreate, filled by processData and replaced in
     * refreshChangedItems.
     */
    private Set<Integer> seenIds;
    /**
     * Only read in onCreateView, so it must be set before the view is created to have any effect.
     */
    private boolean showPremiumPromo = false;

    /**
     * Uses the games home native unit and the card template format, targeted with position set to
     * the card position string; a loaded ad goes to onNativeAdLoaded.
     */
    private void loadNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(getContext(), getString(R.string.games_home_native))
                .forCustomFormatAd(getString(R.string.template_card_id), this::onNativeAdLoaded,
                        DefaultBeanListFragment::onNativeAdClicked)
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        adLoader.loadAd(new AdManagerAdRequest.Builder().addCustomTargeting("position", getString(R.string.position_card)).build());
    }

    /**
     * The cast holds because createAdapter is declared to return a DefaultBeanListCardViewAdapter;
     * a full redraw lets the header count and view types be recomputed.
     */
    private void onNativeAdLoaded(NativeCustomFormatAd customNativeAd) {
        ((DefaultBeanListCardViewAdapter) getAdapter()).nativeAd = customNativeAd;
        getAdapter().notifyDataSetChanged();
    }

    private static void onNativeAdClicked(NativeCustomFormatAd nativeAd, String assetName) {

    }

    /**
     * Carries the fragment that removed its premium header and that header's adapter position.
     */
    public static class PremiumIncitationRemovedEvent
    {
        private final Object source;
        private final int position;

        PremiumIncitationRemovedEvent(Object source, int position)
        {
            this.source = source;
            this.position = position;
        }
    }

    private void reloadData()
    {
        // Runs processData first so read ids of the new data are recorded before the full redraw.
        processData();
        getAdapter().notifyDataSetChanged();
    }

    // ------------------------------------------------
    // Seen / Notified state handling

    private void refreshChangedItems()
    {
        Set<Integer> readIds = ReadStore.getInstance().getReadIds();

        // Keep only the ids read since the last refresh.
        readIds.removeAll(seenIds);

        // seenIds now holds just the ids found new in this pass; for example seenIds {1,2} and
        // read ids {1,2,3} leave {3} in both.
        seenIds = readIds;

        // Redraws nothing while loading, before the adapter or containers exist, or when no new id
        // was found.
        if (!readIds.isEmpty() && getAdapter() != null && getContainers() != null && !isLoading())
        {
            // On the default page only matching rows are redrawn; adapter positions include
            // scrollable headers, so with 2 headers container 0 is adapter position 2.
            if (isDefaultPage)
            {
                for (int i = 0, l = getContainers().size(); i < l; i++)
                {
                    DataContainer<?> container = getContainers().get(i);
                    // Containers that are not real data are skipped, since only real data can be
                    // cast to JVBean for its id.
                    if (container != null && container.isRealData() && readIds.contains(((JVBean) container.getData()).getId()))
                        getAdapter().notifyItemChanged(i + getAdapter().getScrollableHeaderCount());
                }
            }
            else
                getAdapter().notifyDataSetChanged(); // easy and fast.
        }
    }

    /**
     * Posted to the main thread because refreshChangedItems touches the adapter.
     */
    protected void scheduleRefresh()
    {
        ThreadUtil.postInMainThread(this::refreshChangedItems);
    }

    // ------------------------------------------------
    // Premium promo support

    protected boolean hasPremiumIncitation()
    {
        // Subclasses return true to add the premium incitation header to the list.
        return false;
    }

    public boolean getShowPremiumPromo()
    {
        return showPremiumPromo;
    }

    public void setShowPremiumPromo(boolean showPremiumPromo)
    {
        this.showPremiumPromo = showPremiumPromo;
    }

    // ------------------------------------------------
    // Implementation of the base class

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state)
    {

        // The ad request starts before the base view exists; its result reaches the adapter later
        // through onNativeAdLoaded.
        if (getShowPremiumPromo() && !PremiumManager.getInstance(getContext()).isPremium()) {
            loadNativeAd();
        }
        return super.onCreateView(inflater, container, state);
    }

    /**
     * Runs on the main thread; only the fragment that posted the event knows the removed header's
     * position, so it animates a single removal while other lists redraw fully.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPremiumIncitationRemoved(PremiumIncitationRemovedEvent event)
    {
        if (getAdapter() != null)
        {
            if (event.source == this)
                getAdapter().notifyItemRemoved(event.position);
            else
                getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // processData and refreshChangedItems both use this set, so it must exist before either
        // runs.
        seenIds = new ArraySet<>();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each return to the list checks for items read meanwhile, for example after opening an
        // article from it.
        scheduleRefresh();
    }

    @Override
    public void processData()
    {
        // Runs after the base processing so the containers for the current data are already built.
        super.processData();

        // Process data to mark seen the articles that are allready read.
        for (DataContainer<T> data : getContainers())
            if (data.isRealData())
            {
                int id = data.getData().getId();
                if (ReadStore.getInstance().isRead(id))
                    seenIds.add(id);
            }
    }

    @Override
    protected void onFilterSettingsResult(int requestCode, Bundle data)
    {
        // Only results with DynamicPagerActivity's request code are handled here; others go to the
        // base class.
        if (requestCode == DynamicPagerActivity.requestCode)
        {
            JVActionEvent actionEvent = data.getParcelable("actionEvent");
            // The result applies only to the list whose action event produced it, and never during
            // a load.
            if (getActionEvent().equals(actionEvent) && !isLoading())
            {
                String token = data.getString("token");
                // The pager leaves the list in JVBeanListCache under a token; a missing entry sets
                // the data to null.
                List categoriesData = JVBeanListCache.getInstance().get(token);

                setData(categoriesData == null ? null : (List<T>) filterData(categoriesData));
                // Paging is taken from the result too, so it matches the list that was just
                // swapped in.
                this.paging = (Paging) data.getParcelable("paging");

                // Posted so the reload, which redraws the adapter, runs on the main thread after
                // this call returns.
                ThreadUtil.postInMainThread(this::reloadData);

                // The cache entry is dropped only after it has been applied.
                JVBeanListCache.getInstance().remove(token);
            }
        }
        else
            super.onFilterSettingsResult(requestCode, data);
    }

    // ------------------------------------------------
    // UI override

    @Override
    protected abstract DefaultBeanListFragment<T>.DefaultBeanListCardViewAdapter createAdapter(EasyRecyclerContainerView<T> view);

    /**
     * The {@link JVBeanRecyclerFragment.JVBeanCardViewAdapter} that handle the view of the list
     */
    public abstract class DefaultBeanListCardViewAdapter extends JVBeanCardViewAdapter
    {
        /**
         * nativeAd is set by onNativeAdLoaded; nativeHeaderPosition stays -1 until the native
         * header has been bound once.
         */
        protected NativeCustomFormatAd nativeAd;
        protected int nativeHeaderPosition = -1;

        public DefaultBeanListCardViewAdapter(EasyRecyclerContainerView<T> view)
        {
            super(view);
        }

        private void onPremiumRefuse(OfflineAdViewHolder holder, View view)
        {
            // Resets the premium incitation sessions, then tags the refusal and asks lists to drop
            // the header.
            PremiumManager.getInstance(requireContext()).resetIncitationSessions();

            // With a screen name of "Content_Test" the label is
            // "Promo_Premium_Content_Test_Refuse".
            TagManager.ga().event(Category.E_COMMERCE, "Premium").label("Promo_Premium_" + getScreenName() + "_Refuse").tag();
            EventBus.getDefault().post(new PremiumIncitationRemovedEvent(DefaultBeanListFragment.this, holder.getAdapterPosition()));
        }

        private void onPremiumSubscribe(View view)
        {
            PremiumModalActivity.start(getActivity());

            TagManager.ga().event(Category.E_COMMERCE, "Premium").label("Promo_Premium_" + getScreenName() + "_Subscribe").tag();
        }

        private void onNativeAdOpen(View view) {
            // The ad's "internal_link" text is opened as a VIEW intent; a missing asset makes this
            // throw.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(nativeAd.getText("internal_link").toString()));
            startActivity(intent);
        }

        @Override
        protected void onBindScrollableHeader(OfflineAdViewHolder holder, int position)
        {
            // The premium header is tagged each time it is bound, not once per session.
            if (getScrollableHeaderViewType(position) == R.id.premium_incitation_header_type)
            {
                TagManager.ga().event(Category.E_COMMERCE, "Premium").label("Promo_Premium_" + getScreenName()).tag();
                holder.itemView.findViewById(R.id.later_button).setOnClickListener(view -> onPremiumRefuse(holder, view));
                holder.itemView.findViewById(R.id.try_button).setOnClickListener(view -> onPremiumSubscribe(view));
            } else if (getScrollableHeaderViewType(position) == R.id.cardNativeTopHp) {
                // Any failure while filling the ad, such as a missing asset, is reported to
                // Crashlytics and leaves the header partly filled.
                try {
                    holder.title.setText((nativeAd.getText("Headline")));
                    holder.callToAction.setText((nativeAd.getText("Calltoaction")));
                    ImageLoader.with(getContext()).load(nativeAd.getImage("Image").getUri()).into(holder.image);
                    nativeAd.recordImpression();
                    holder.itemView.setOnClickListener(view -> onNativeAdOpen(view));
                    // The third-party impression URL is hit only when the ad supplies a non-empty
                    // value.
                    if (nativeAd.getText("Thirdpartyimpressiontracker") != null && !TextUtils.isEmpty(nativeAd.getText("Thirdpartyimpressiontracker"))) {
                        NetworkUtil.hit(nativeAd.getText("Thirdpartyimpressiontracker").toString());
                    }
                    // Set only after the whole ad bound without error; from then on the header
                    // count includes the native header.
                    this.nativeHeaderPosition = position;
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                }
            } else
                super.onBindScrollableHeader(holder, position);
        }

        @Override
        protected void openItem(T bean, int position)
        {
            // Items of these categories and types keep the default click handling.
            if (getData() == null || bean.getCategory() == 13 || bean.getType() == 104 || bean.getType() == 74)
                super.openItem(bean, position);
            else
                Navigator.openPaginatedContent(getActivity(), getData(), paging, isPageable(), getActionEvent(), position, DefaultBeanListFragment.this.supportsExclusionFilter(), DefaultBeanListFragment.this.getScreenName());
        }

        @Override
        public int getScrollableHeaderCount()
        {
            // Adds one for the premium header when enabled and one for the native header once
            // bound; with no base headers and both added the count is 2.
            return super.getScrollableHeaderCount() + (hasPremiumIncitation() ? 1 : 0) + (nativeHeaderPosition != -1 ? 1 : 0);
        }

        @Override
        protected int getScrollableHeaderViewType(int position)
        {
            // The premium header is always the last header and the native card sits just before
            // it; with a count of 2, position 1 is premium and position 0 is the native card.
            if (hasPremiumIncitation() && position == getScrollableHeaderCount() - 1)
                return R.id.premium_incitation_header_type;
            else if (nativeAd != null && hasPremiumIncitation() && position == getScrollableHeaderCount() - 2)
                return R.id.cardNativeTopHp;
            else
                return super.getScrollableHeaderViewType(position);
        }

        @Override
        protected View onCreateScrollableHeaderView(ViewGroup parent, int viewType)
        {
            // Each extra header type has its own layout; other types fall through to the base
            // class.
            if (viewType == R.id.premium_incitation_header_type)
                return inflater.inflate(R.layout.header_premium_incitation, parent, false);
            else if (viewType == R.id.cardNativeTopHp)
                return inflater.inflate(R.layout.card_native_top_hp, parent, false);
            else
                return super.onCreateScrollableHeaderView(parent, viewType);
        }
    }
}
