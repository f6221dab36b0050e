/*
 * Shows a swipeable pager of beans that can grow page by page. The list comes from the intent,
 * from a shared cache under a token, or from saved state. Further pages are fetched by posting the
 * intent's action event on the EventBus with a page number, and the replies arrive as Content
 * events through onNewData. Each reply is appended to items, and rebuildPageItems re-derives the
 * shown pageItems before the adapter is told. While a next page exists the adapter adds one
 * trailing progress page, and selecting a page near the end triggers the next request, with the
 * loading flag preventing overlapping requests.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.api.utils.ReadStore;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.common.Paging;
import com.quabezo.models.api.user.UserProfile;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.fragment.AbstractFragment;
import com.quabezo.util.premium.PremiumManager;

import app.util.JVBeanListCache;
import app.util.PreferencesManager;

import deeplink.Navigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class DynamicPagerActivity extends BasePagerActivity implements ViewPager.OnPageChangeListener {
    /**
     * Drawn from Navigator.nextUniqueId when the class loads, for callers that start this screen
     * for a result.
     */
    public static final int requestCode = Navigator.nextUniqueId();
    /**
     * Unfiltered list of every bean received so far; appendContent grows this same list in place
     * with addAll, and it is what gets saved and cached.
     */
    protected List<JVBean> items;
    /**
     * What the pager actually shows: items after filtering and without category 13 beans, rebuilt
     * from items each time they change.
     */
    protected List<PageItem> pageItems;
    /**
     * True when the intent list had fewer than 20 items; the first page is then refetched, and
     * only the part of it beyond the items already held is kept.
     */
    private boolean partial;
    /**
     * Paging from the intent, saved state or the latest reply; while null, hasMorePages is false
     * and no spinner or prefetch happens.
     */
    private Paging paging;
    /**
     * Set when a request is posted and cleared in appendContent, so onPageSelected does not post
     * another request meanwhile; kept across recreation.
     */
    private boolean loading;

    public static class ProgressFragment extends AbstractFragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_progress, container, false);
        }
    }

    /**
     * Pairs a shown bean with its position in the filtered list, which getSelectedIndex matches
     * against the requested position.
     */
    private static class PageItem {
        private JVBean bean;
        private int index;

        PageItem(JVBean bean, int index) {
            this.bean = bean;
            this.index = index;
        }
    }

    private class DynamicPagerAdapter extends BeanPagerAdapter {
        public DynamicPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // For example, 12 page items with a next page give 13 slots, the last being the
            // spinner.
            return (pageItems == null ? 0 : pageItems.size()) + (isPaginable() && hasMorePages() ? 1 : 0);
        }

        @Override
        protected JVBean getBean(int position) {
            return pageItems.get(position).bean;
        }

        @Override
        public Fragment getItem(int position) {
            // The spinner slot has no bean, so it must be handled before the base adapter, which
            // reads getBean.
            if (isPaginable() && hasMorePages() && position == getCount() - 1)
                return new ProgressFragment();
            return super.getItem(position);
        }
    }

    /**
     * Returns a new list of the non-null beans that pass both rules. When the intent allows
     * machine filtering and the exclusion preference is on, UserProfile's predicate must accept
     * the bean. Editor content beans are kept only if PremiumManager says sponsored items may be
     * shown.
     */
    private List<JVBean> filterBeans(@NonNull List<JVBean> beans) {
        List<JVBean> list = new ArrayList<>();
        for (JVBean b : beans) {
            boolean isOk = b != null;
            if (getIntent().getBooleanExtra("filterableByMachine", false) && PreferencesManager.getInstance(this).getBoolean(FilterSettingsActivity.FilterUtils.PREF_EXCLUSION_FILTER, false))
                isOk = isOk && UserProfile.canShowWhenFiltered(this).apply(b);
            if (b instanceof JVContentBean && ((JVContentBean) b).isEditor())
                isOk = isOk && PremiumManager.getInstance(this).shouldShowSponsored();
            if (isOk)
                list.add(b);
        }
        return list;
    }

    private JVActionEvent getActionEvent() {
        return getIntent().getParcelableExtra("actionEvent");
    }

    /**
     * Parcels the list straight into the extras and always enables pagination; a list shorter than
     * 20 marks the launch as partial, so onCreate refetches page 1.
     */
    public static Intent createIntent(
            Context context,
            JVActionEvent event,
            int position,
            @NonNull List<? extends JVBean> items,
            boolean filterableByMachine,
            String fromSource) {
        Bundle args = createArgs(position, fromSource);
        args.putParcelable("actionEvent", event);
        args.putParcelableArrayList("data", new ArrayList<>(items));
        args.putBoolean("paginable", true);
        // 20 matches the page size used by both requests: 7 items mark the launch partial, while
        // 20 count as a full first page.
        args.putBoolean("partial", items.size() < 20);
        args.putBoolean("filterableByMachine", filterableByMachine);
        Intent intent = new Intent(context, DynamicPagerActivity.class);
        intent.putExtras(args);
        return intent;
    }

    /**
     * The list is looked up in JVBeanListCache under the token instead of being parcelled, and
     * publishResult writes the grown list back under the same token.
     */
    public static Intent createTokenIntent(
            Context context,
            @NonNull String token,
            Paging paging,
            boolean paginable,
            JVActionEvent event,
            int position,
            boolean filterableByMachine,
            String fromSource) {
        Bundle args = createArgs(position, fromSource);
        args.putString("token", token);
        args.putParcelable("paging", paging);
        args.putParcelable("actionEvent", event);
        args.putBoolean("paginable", paginable);
        args.putBoolean("filterableByMachine", filterableByMachine);
        Intent intent = new Intent(context, DynamicPagerActivity.class);
        intent.putExtras(args);
        return intent;
    }

    private boolean isPaginable() {
        // Treated as paginable when the extra is absent.
        return getIntent().getBooleanExtra("paginable", true);
    }

    private boolean hasMorePages() {
        // Needs at least one item and a paging object reporting a next page.
        return items != null && !items.isEmpty() && paging != null && paging.hasNextPage();
    }

    /**
     * Leaves pageItems empty but non-null when items is null. The stored index counts positions in
     * the filtered list before category 13 beans are dropped, so filtered beans A, B (category
     * 13), C give page items A at 0 and C at 2.
     */
    private void rebuildPageItems() {
        pageItems = new ArrayList<>();
        if (items == null) return;
        List<JVBean> filtered = filterBeans(items);
        for (int i = 0; i < filtered.size(); i++) {
            JVBean b = filtered.get(i);
            if (b.getCategory() != 13)
                pageItems.add(new PageItem(b, i));
        }
    }

    @Override
    protected BeanPagerAdapter createAdapter() {
        return new DynamicPagerAdapter(getSupportFragmentManager());
    }

    /**
     * Turns the base class's selected index into the slot whose PageItem carries that index; when
     * no slot matches, for example because that bean was dropped, the first slot is used.
     */
    @Override
    protected int getSelectedIndex() {
        final int selected = super.getSelectedIndex();
        int index = Iterables.indexOf(pageItems, new Predicate<PageItem>() {
            @Override
            public boolean apply(PageItem item) {
                return item.index == selected;
            }
        });
        return index < 0 ? 0 : index;
    }

    @Override
    protected void onPageChanged(int position) {
        // Positions past pageItems belong to the spinner, so nothing is marked or retitled there.
        JVBean bean = position < pageItems.size() ? pageItems.get(position).bean : null;
        if (bean != null) {
            if (bean instanceof JVContentBean)
                ReadStore.getInstance().markRead(realm, bean.getId());
            if (actionBar != null)
                actionBar.setTitle("");
        }
    }

    // the next page is requested once one of the last five pages is selected
    private int getPrefetchThreshold() {
        // For example, 30 page items give 25, so selecting any page from 25 on, the spinner
        // included, asks for more; with fewer than five items every page qualifies.
        int size = (pageItems == null ? 0 : pageItems.size());
        return size - 5;
    }

    // region Events
    @Subscribe
    public final void onNewData(Content<? extends JVBean> content) {
        // Every registered screen receives each Content post, so only content whose action event
        // equals this screen's own is appended.
        if (getActionEvent().equals(content.getActionEvent()))
            appendContent(content);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
        if (isPaginable() && hasMorePages() && !loading && page >= getPrefetchThreshold()) {
            requestNextPage();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The intent's event object is set to page 1 with 20 per page before it is posted.
     */
    protected void requestFirstPage() {
        loading = true;
        // Asked from onCreate: the answer must find this screen listening, before onStart.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        JVActionEvent event = getActionEvent();
        event.setPage(1);
        event.setPerPage(20);
        EventBus.getDefault().post(event);
    }

    /**
     * Reads paging.getNextPage, so paging must be set; onPageSelected only calls this after
     * hasMorePages confirmed it.
     */
    protected void requestNextPage() {
        loading = true;
        JVActionEvent event = getActionEvent();
        event.setPage(paging.getNextPage());
        event.setPerPage(20);
        EventBus.getDefault().post(event);
    }
    // endregion

    // region Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On a fresh launch a token selects the cached list and the intent's paging; without one
        // the parcelled list is used, with a first-page refetch when it is partial. After
        // recreation, the list, paging and loading flag come from saved state.
        if (savedInstanceState == null) {
            String token = getIntent().getStringExtra("token");
            if (token == null) {
                items = getIntent().getParcelableArrayListExtra("data");
                partial = getIntent().getBooleanExtra("partial", false);
                if (partial)
                    requestFirstPage();
            } else {
                items = JVBeanListCache.getInstance().get(token);
                paging = getIntent().getParcelableExtra("paging");
            }
        } else {
            items = savedInstanceState.getParcelableArrayList("data");
            paging = savedInstanceState.getParcelable("paging");
            loading = savedInstanceState.getBoolean("isLoading");
        }
        rebuildPageItems();
        // viewPager and pagerAdapter are only used after super.onCreate, which sets them up
        // through createAdapter.
        super.onCreate(savedInstanceState);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter.notifyDataSetChanged();

        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        // The flag is stored before the tutorial starts, so it is shown on the first launch only.
        if (!preferencesManager.getBoolean("SWIPE", false)) {
            preferencesManager.putBoolean("SWIPE", true);
            startActivity(new Intent(this, SwipeTutorialActivity.class));
        }
    }

    private void appendContent(Content<? extends JVBean> content) {
        if (content == null)
            return;
        // Paging is taken even when the reply carries no data, so hasMorePages follows the latest
        // reply.
        paging = content.getPaging();
        if (content.getData() != null) {
            List<? extends JVBean> addendum = content.getData();
            if (partial) {
                partial = false;
                // the reloaded first page starts with the items already shown, keep only the new ones
                addendum = addendum.subList(Math.min(items.size(), addendum.size()), addendum.size());
            }
            items.addAll(addendum);
        }
        publishResult();
        rebuildPageItems();
        pagerAdapter.notifyDataSetChanged();
        // Cleared only after the pager is refreshed, so onPageSelected cannot request again from
        // the old page count.
        loading = false;
    }

    /**
     * Only for token launches: the cache entry is replaced by the grown list, and the result tells
     * the caller which token and paging to read back.
     */
    private void publishResult() {
        String token = getIntent().getStringExtra("token");
        if (token != null) {
            JVBeanListCache.getInstance().put(token, items);
            Intent result = new Intent();
            result.putExtra("actionEvent", getActionEvent());
            result.putExtra("token", token);
            result.putExtra("paging", paging);
            setResult(Activity.RESULT_OK, result);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into an ArrayList because the bundle stores parcelable lists as ArrayList.
        outState.putParcelableArrayList("data", new ArrayList<>(items));
        outState.putParcelable("paging", paging);
        outState.putBoolean("isLoading", loading);
    }

    // endregion

}
