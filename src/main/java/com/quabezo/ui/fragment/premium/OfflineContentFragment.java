/*
 * Shows the user's saved offline contents as a card list, fed by an asynchronous Realm query for
 * OfflineBean rows with status 1, newest timestamp first. Each query result is mapped to
 * JVContentBean values, with null entries dropped, and handed to the base list either as the first
 * page or as a diffed switch of data. A pending-load flag joins the two paths: a page request that
 * arrives before the query has loaded is answered later, when the change listener fires. Premium
 * status decides the empty view's layout, texts and button, and a tutorial flag in PremiumManager
 * decides whether its sub texts and button are shown.
 */
package com.quabezo.ui.fragment.premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.quabezo.R;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.realm.premium.OfflineBean;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.OfflinePagerActivity;
import com.quabezo.ui.activity.PremiumModalActivity;
import com.quabezo.ui.fragment.homepage.list.DefaultBeanListFragment;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.primitives.ObjectUtil;
import com.gardenor.util.view.TextViewUtil;

import animation.ItemAnimationListeners;
import app.cells.OfflineAdViewHolder;
import app.util.JVBeanListCache;
import card.presenter.CellPresenter;
import card.presenter.SmallCardPresenter;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.UUID;

/**
 * The query results are shared by the list loading, the lifecycle callbacks and
 * DelegatingCellPresenter; loadPending is set only by requestPage and cleared by
 * processNewResults.
 */
public class OfflineContentFragment extends DefaultBeanListFragment<JVContentBean> implements RealmChangeListener<RealmResults<OfflineBean>> {
    private RealmResults<OfflineBean> offlineResults;
    private boolean wasStopped;
    private boolean loadPending;

    @Override
    protected void applyPremiumChanges(BitSet changes) {
        // Reloads the first page only when bit 0 of the change set is set; other bits are ignored
        // here.
        if (changes.get(0)) {
            loadFirstPage(true);
        }
    }

    @Override
    protected DefaultBeanListCardViewAdapter createAdapter(EasyRecyclerContainerView<JVContentBean> recyclerContainerView) {
        // Adds a premium-only empty cell type: getItemViewType swaps the generic empty type for
        // it, isFullLine spans it across the row, onCreateCellView inflates it and
        // onBindViewHolder routes it to onBindEmptyView.
        return new DefaultBeanListCardViewAdapter(recyclerContainerView) {
            @Override
            public void onBindViewHolder(OfflineAdViewHolder holder, int position) {
                if (getItemViewType(position) == R.id.premium_empty_view_type) {
                    onBindEmptyView(holder);
                } else {
                    super.onBindViewHolder(holder, position);
                }
            }

            @Override
            protected void openItem(JVContentBean bean, int position) {
                // Beans of category 13 keep the default opening; every other bean opens in the
                // offline pager.
                if (bean.getCategory() == 13) {
                    super.openItem(bean, position);
                } else {
                    // The whole current list is put in the shared cache under a fresh random key,
                    // and only that key and the bean id go into the intent, not the list itself.
                    String key = UUID.randomUUID().toString();
                    JVBeanListCache.getInstance().put(key, OfflineContentFragment.this.getData());
                    OfflineContentFragment.this.startActivity(OfflinePagerActivity.createIntent(OfflineContentFragment.this.getContext(), key, bean.getId()));
                }
            }

            @Override
            protected int getEmptyLayoutId() {
                return premiumStatus.isActive() ? R.layout.empty_view_offline_premium : super.getEmptyLayoutId();
            }

            @Override
            public int getItemViewType(int position) {
                int type = super.getItemViewType(position);
                return type == R.id.easy_empty_view_type && premiumStatus.isActive() ? R.id.premium_empty_view_type : type;
            }

            @Override
            public boolean isFullLine(int position) {
                return getItemViewType(position) == R.id.premium_empty_view_type || super.isFullLine(position);
            }

            @NonNull
            @Override
            protected View onCreateCellView(ViewGroup parent, int viewType) {
                if (viewType == R.id.premium_empty_view_type) {
                    return inflater.inflate(getEmptyLayoutId(), parent, false);
                }
                return super.onCreateCellView(parent, viewType);
            }

            @Override
            protected CellPresenter<JVContentBean, OfflineAdViewHolder> createRenderer() {
                return new DelegatingCellPresenter(inflater);
            }
            
            @NonNull
            @Override
            protected OfflineAdViewHolder onCreateViewHolder(View itemView, ViewGroup parent, int viewType) {
                OfflineAdViewHolder holder = super.onCreateViewHolder(itemView, parent, viewType);
                // Every holder made by this adapter starts with ignoreUpdates set and status 1.
                holder.ignoreUpdates = true;
                holder.status = 1;
                return holder;
            }
        };
    }

    @Override
    protected RecyclerView.ItemAnimator createItemAnimator() {
        // Items slide in from and out to a quarter of the root view's width on the left while
        // fading; with a 1080 px root, an added item starts at translationX -270 and alpha 0.
        return new ItemAnimationListeners() {
            @Override protected void prepareAddAnimation(@NonNull RecyclerView.ViewHolder holder) {
                View v = holder.itemView;
                v.setTranslationX(-v.getRootView().getWidth() * .25f);
                v.setAlpha(0);
            }

            @Override protected void animateAddImpl(@NonNull RecyclerView.ViewHolder holder) {
                ViewCompat.animate(holder.itemView)
                    .translationX(0)
                    .alpha(1f)
                    .setDuration(getAddDuration())
                    .setInterpolator(getInterpolator())
                    .setListener(new AddAnimationListener(holder))
                    .setStartDelay(getAddStartDelay())
                    .start();
            }

            @Override protected void animateRemoveImpl(@NonNull RecyclerView.ViewHolder holder) {
                ViewCompat.animate(holder.itemView)
                    .translationX(-holder.itemView.getRootView().getWidth() * .25f)
                    .alpha(0f)
                    .setDuration(getRemoveDuration())
                    .setInterpolator(getInterpolator())
                    .setListener(new RemoveAnimationListener(holder))
                    .setStartDelay(getRemoveStartDelay())
                    .start();
            }

            @Override public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder,
                                                   int fromLeft, int fromTop, int toLeft, int toTop) {
                // A change whose start and end positions are equal gets no animation: false is
                // returned and the base animator is not asked.
                boolean animDisable = fromLeft == toLeft && fromTop == toTop;
                return !animDisable && super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
            }
        };
    }

    @NonNull
    @Override
    protected EasyRecyclerContainerView<JVContentBean> createRecyclerViewContainer() {
        return new NoSaveRecyclerContainerView();
    }

    @Override
    protected DiffUtil.Callback createSwitchCallback(@NonNull EasyRecyclerContainerView.ListState oldData, @NonNull EasyRecyclerContainerView.ListState newData) {
        // Rows of type 1 count as the same item when their contained beans are equal by
        // ObjectUtil.equals, with a null container giving a null bean; rows of any other type use
        // the base comparison.
        return new EasyRecyclerContainerView.ListDiffCallback(oldData, newData) {
            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                int oldType = getMOldData().getType(oldItemPosition);
                int newType = getMNewData().getType(newItemPosition);
                if (oldType == newType && newType == 1) {
                    DataContainer oldContainer = getMOldData().getContainer(oldItemPosition);
                    DataContainer newContainer = getMNewData().getContainer(newItemPosition);

                    JVContentBean oldContent = oldContainer == null ? null : (JVContentBean) oldContainer.getData();
                    JVContentBean newContent = newContainer == null ? null : (JVContentBean) newContainer.getData();

                    return ObjectUtil.equals(oldContent, newContent);
                }
                return super.areItemsTheSame(oldItemPosition, newItemPosition);
            }
        };
    }

    @Override protected int getEmptyTextRes() {
        return premiumStatus.isActive() ?
                R.string.premium_empty_title :
                R.string.not_premium_title;
    }

    @Override protected int getEmptyImageRes() {
        return premiumStatus.isActive() ? R.drawable.picto_bookmark_empty : R.drawable.cloud;
    }

    @Override protected int getEmptySubTextRes() {
        return premiumStatus.isActive() ?
                R.string.premium_empty_subtext :
                R.string.not_premium_subtext;
    }

    @Override protected int getEmptyButtonTextRes() {
        return premiumStatus.isActive() ?
                R.string.premium_empty_button :
                R.string.not_premium_button;
    }

    @Override protected CharSequence getEmptyButtonText() {
        // While premium is active the button has no text unless the empty-view tutorial is still
        // to be shown.
        return premiumStatus.isActive() && !PremiumManager.getInstance(getContext()).shouldShowEmptyViewTutorial() ?
                null :
                super.getEmptyButtonText();
    }

    @Override protected boolean isEmptyButtonVisible() {
        // Always visible for non-premium users; for premium users, visible only while the tutorial
        // flag is set.
        return !premiumStatus.isActive() || PremiumManager.getInstance(getContext()).shouldShowEmptyViewTutorial();
    }

    @Override
    protected boolean shouldShowPremiumPrompt() {
        return false;
    }

    @Override
    protected boolean supportsExclusionFilter() {
        return false;
    }

    @Override
    protected boolean supportsOptionsMenu() {
        return false;
    }

    @Override
    protected Class<? extends JVContentBean> getDataClass() {
        return JVContentBean.class;
    }

    @Override
    protected boolean usesOfflineStorage() {
        // Storage here comes from the Realm query in onCreateView, so the base class's offline
        // storage is switched off.
        return false;
    }

    @Override
    protected boolean hasSwipeToRefresh() {
        return false;
    }

    /**
     * Nothing happens unless premium is active. The mapping runs over a snapshot of the results,
     * and any bean that maps to null is filtered out.
     */
    private void processNewResults(RealmResults<OfflineBean> offlineBeans) {
        if (premiumStatus.isActive()) {
            ArrayList<JVContentBean> beanList = Lists.newArrayList(Collections2.filter(Collections2.transform(offlineBeans.createSnapshot(),
                    new Function<OfflineBean, JVContentBean>() {
                        @Override
                        public JVContentBean apply(OfflineBean input) {
                            return input == null ? null : input.toContentBean(getContext(), false);
                        }
                    }), Predicates.<JVContentBean>notNull()));
            // A page request made before the query loaded is answered here as the first page;
            // otherwise the new list replaces the shown one through the diff callback.
            if (loadPending) {
                loadPending = false;
                onPageLoaded(beanList);
            } else {
                switchData(beanList);
            }
        }
    }

    @Override
    public void onChange(RealmResults<OfflineBean> offlineBeans) {
        processNewResults(offlineBeans);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before calling super, because DelegatingCellPresenter reads this field in its
        // constructor. The async query delivers its first load through onChange.
        offlineResults = realm.where(OfflineBean.class).equalTo("mStatus", 1).sort("mTimestamp", Sort.DESCENDING).findAllAsync();
        offlineResults.addChangeListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Covers results that loaded while the listener was not attached, so the list matches the
        // current rows on each resume.
        super.onResume();
        // Re-apply the results if they are already loaded
        if (offlineResults != null && offlineResults.isManaged() && offlineResults.isLoaded() && offlineResults.isValid()) {
            processNewResults(offlineResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added again only after an onStop has removed it, so the one added in
        // onCreateView is not registered twice on the first start.
        if (offlineResults != null && wasStopped) {
            wasStopped = true;
            offlineResults.addChangeListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (offlineResults != null) {
            wasStopped = true;
            offlineResults.removeChangeListener(this);
        }
    }

    @Override
    public boolean isPageable() {
        // The whole saved list is delivered as one page, so no further pages are requested.
        return false;
    }

    @Override
    protected Screen getTagScreen() {
        return null;
    }

    @Override
    protected String getScreenName() {
        return "Saved";
    }

    @Override
    public void requestPage(boolean forceRefresh) {
        // For non-premium users the page is always empty. For premium users, results that are
        // missing, not yet loaded or invalid set loadPending instead of loading. Loaded results
        // are mapped and null-filtered straight from the live results.
        if (premiumStatus.isActive()) {
            if (offlineResults == null || !offlineResults.isLoaded() || !offlineResults.isValid()) {
                loadPending = true;
            } else {
                onPageLoaded(Lists.newArrayList(Collections2.filter(Collections2.transform(offlineResults,
                        new Function<OfflineBean, JVContentBean>() {
                            @Override
                            public JVContentBean apply(OfflineBean input) {
                                return input == null ? null : input.toContentBean(getContext(), false);
                            }
                        }), Predicates.<JVContentBean>notNull())));
            }
        } else {
            onEmptyPageLoaded();
        }
    }

    @Override
    public boolean canDisplayElement(JVContentBean element) {
        return true;
    }

    @Override protected void bindEmptyView(View emptyView, int emptyImage, CharSequence emptyTitle, CharSequence emptySubText,
                                           boolean isInError, CharSequence emptyButtonText, View.OnClickListener listener) {
        super.bindEmptyView(emptyView, emptyImage, emptyTitle, emptySubText, isInError, emptyButtonText, listener);
        // For premium users the important part of the title is drawn in the accent colour, and the
        // two sub texts and the button follow the tutorial flag. Otherwise the important part of
        // the sub text is coloured instead, which needs emptySubText to be non-null.
        if (premiumStatus.isActive()) {
            TextView emptyTextView = (TextView) emptyView.findViewById(R.id.empty_text);
            if (emptyTitle != null) {
                CharSequence formattedText = TextViewUtil.setTextColor(emptyTextView, emptyTitle.toString(),
                        getString(R.string.premium_empty_title_important),
                        ContextCompat.getColor(getContext(), R.color.colorAccent));
                emptyTextView.setText(formattedText);
            }

            View emptySubTextView = emptyView.findViewById(R.id.empty_sub_text);
            View emptySubTextView2 = emptyView.findViewById(R.id.empty_sub_text2);
            View emptyButtonView = emptyView.findViewById(R.id.empty_button);
            boolean showSubViews = premiumManager.shouldShowEmptyViewTutorial();
            emptySubTextView.setVisibility(showSubViews ? View.VISIBLE : View.GONE);
            emptySubTextView2.setVisibility(showSubViews ? View.VISIBLE : View.GONE);
            emptyButtonView.setVisibility(showSubViews ? View.VISIBLE : View.GONE);
        } else {
            TextView emptySubTextView = (TextView) emptyView.findViewById(R.id.empty_sub_text);
            CharSequence formattedText = TextViewUtil.setTextColor(emptySubTextView, emptySubText.toString(),
                    getString(R.string.not_premium_subtext_important),
                    ContextCompat.getColor(getContext(), R.color.colorAccent));
            emptySubTextView.setText(formattedText);
        }
    }

    @Override protected View.OnClickListener createFilterListener(View emptyView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a premium user a tap ends the tutorial for good in PremiumManager and hides
                // the three tutorial views at once, without rebinding. For any other user it opens
                // the premium modal.
                if (premiumStatus.isActive()) {
                    PremiumManager.getInstance(getContext()).hideEmptyViewTutorial();
                    emptyView.findViewById(R.id.empty_sub_text).setVisibility(View.GONE);
                    emptyView.findViewById(R.id.empty_sub_text2).setVisibility(View.GONE);
                    emptyView.findViewById(R.id.empty_button).setVisibility(View.GONE);
                } else {
                    PremiumModalActivity.start(getActivity());
                }
            }
        };
    }

    /**
     * Wraps SmallCardPresenter, built with this screen's name and the live offline results, for
     * layouts, content and details. After the content is bound, the card's download button gets
     * the close picture.
     */
    class DelegatingCellPresenter extends CellPresenter<JVContentBean, OfflineAdViewHolder> {
        private SmallCardPresenter<JVContentBean> delegate;

        DelegatingCellPresenter(LayoutInflater inflater) {
            super(inflater);
            delegate = new SmallCardPresenter<>(inflater, getScreenName());
            delegate.setOfflineBeans(offlineResults);
        }

        @Override
        public int getLayoutRes(int type) {
            return delegate.getLayoutRes(type);
        }

        @Override
        public void bindContent(FragmentActivity context, OfflineAdViewHolder holder, JVContentBean element, int type, int textSize) {
            delegate.bindContent(context, holder, element, type, textSize);
            holder.downloadButton.setImageResource(R.drawable.picto_close);
        }

        @Override
        public void bindDetails(FragmentActivity context, OfflineAdViewHolder holder, JVContentBean element, int position, int type) {
            delegate.bindDetails(context, holder, element, position, type);
        }
    }

    /**
     * Skips list state saving and restoring, so the list is always rebuilt from the Realm query
     * rather than from saved state.
     */
    private class NoSaveRecyclerContainerView extends ForwardingRecyclerContainerView {
        @Override
        protected void onSaveInstanceState(Bundle outState) { }
        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState) { }
    }
}
