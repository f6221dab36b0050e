/*
 * Shows the home page newsfeed: a filtered, paged list of content beans topped by extra scrollable
 * headers (sponsored entry, banner, filter bar, news-summary titles), with banner and native ads
 * inserted. The chosen type filter is saved in preferences under "allNewsType" and rebuilt as the
 * default filter on the next load; choosing a new one also asks the widget to update. Sponsored
 * data arrives over EventBus in onSponso and is kept in nativeAdSponso only while its date window
 * is open. That field then drives the sponso header binding and the navigation in onClick.
 * isNewsChecked changes how many headers exist and which view types they use, and decides whether
 * reload and refresh events reach the summary block.
 */
package com.quabezo.ui.fragment.homepage.list;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.quabezo.R;
import com.quabezo.models.api.ads.Sponso;
import com.quabezo.models.api.ads.SponsoWrapperWrapper;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.user.UserProfile;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.interfaces.IFilterContent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.FilterSettingsActivity;
import com.quabezo.ui.appwidget.UpdateWidgetReceiver;
import com.quabezo.ui.fragment.bottomsheet.FilterSettingsBottomSheet;
import com.quabezo.ui.fragment.bottomsheet.HPFiltersBottomSheet;
import com.quabezo.ui.fragment.common.FilteredRecyclerFragment;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.ga.event.GAEventTag;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.activity.ActivityUtil;
import com.gardenor.util.view.font.FontTextView;

import app.cells.OfflineAdViewHolder;
import app.support.FrenchDateUtils;
import app.util.PreferencesManager;

import card.presenter.BigCardPresenter;
import card.presenter.NativeAdPresenter;

import deeplink.Navigator;

import arrays.StringArrays;

import session.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsfeedListFragment extends FilteredRecyclerFragment<JVContentBean, NewsfeedListFragment.ContentType>
        implements HPFiltersBottomSheet.OnTypeActuFilterValidatedListener, View.OnClickListener
{
    public static final int[] NEWS_TYPE_IDS = {50};
    /**
     * ALL_TYPE_IDS and GAME_TYPE_IDS are public so that other classes can read them; this class
     * reads only FILTER_TYPE_IDS.
     */
    public static final int[] ALL_TYPE_IDS = { 53, 55, 56, 57, 19, 6, 16, 17, 15, 145, 14, 20, 13, 50 };
    public static final int[] GAME_TYPE_IDS = { 19, 6, 16, 17, 15, 145, 14, 20 };
    /**
     * Order here is the order of the filter entries that come after the leading "All" entry built
     * in loadFilters.
     */
    private static final int[] FILTER_TYPE_IDS = { 50, 53, 55, 13, 56 };

    public static NewsfeedListFragment newInstance()
    {
        NewsfeedListFragment fragment = new NewsfeedListFragment();
        // The defaultPage flag is written into the bundle that setArguments has just stored, so it
        // must come after that call.
        fragment.setArguments(AbstractRecyclerFragment.createArguments(2));
        fragment.getArguments().putBoolean("defaultPage", true);
        return fragment;
    }

    /**
     * Stays null until onSponso accepts a sponsored entry whose date window is open. Header
     * binding, trackSponsoScreen and onClick all read it.
     */
    Sponso nativeAdSponso;

    @Override
    protected void refreshFilterViews() {
        // A missing filter and the "All" entry (type -1) both show the generic news title.
        if (selectedFilter == null || selectedFilter.getType() < 0) {
            titleView.setText(R.string.news);
        } else {
            titleView.setText(selectedFilter.text());
        }
        // Ad inserts are rebuilt on every filter view refresh, so the native ad configuration
        // follows the current filter.
        reloadInserts();
    }

    /**
     * Filter entry identified only by its type id, with -1 meaning "All". Parcelable so the parent
     * can keep the selection. equals and hashCode use only type, so two separately built entries
     * with the same id count as equal.
     */
    static class ContentType implements IFilterContent, Parcelable
    {
        private int type;
        private String defaultText;
        private boolean isCategory;
        private String label;

        ContentType(Context context, int type)
        {
            this.type = type;
            this.defaultText = context.getString(R.string.news);
            // Ids 50 and 13 take their display name from the category names and every other id
            // from the type names (see text()).
            this.isCategory = (type == 50 || type == 13);
            this.label = getLabelForType(type);
        }

        public String getLabel() {
            return label;
        }

        public int getType()
        {
            return type;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ContentType that = (ContentType) o;
            return type == that.type;
        }

        @Override
        public int hashCode()
        {
            return type;
        }

        @Override
        public String text()
        {
            // Negative types use the localized text captured in the constructor, because Config
            // has no name for them.
            if (type < 0) return defaultText;
            return isCategory ? Config.getCategoryName(type) : Config.getTypeName(type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the same order that the Parcel constructor reads them back;
            // changing one order without the other corrupts restored filters.
            dest.writeInt(this.type);
            dest.writeString(this.defaultText);
            dest.writeByte(this.isCategory ? (byte) 1 : (byte) 0);
            dest.writeString(label);
        }

        protected ContentType(Parcel in) {
            this.type = in.readInt();
            this.defaultText = in.readString();
            this.isCategory = in.readByte() != 0;
            this.label = in.readString();
        }

        public static final Parcelable.Creator<ContentType> CREATOR = new Parcelable.Creator<ContentType>() {
            @Override
            public ContentType createFromParcel(Parcel source) {
                return new ContentType(source);
            }

            @Override
            public ContentType[] newArray(int size) {
                return new ContentType[size];
            }
        };

        /**
         * Gives the fixed English label returned by getFilterTitle. Any id not listed, including
         * -1, falls through to "All".
         */
        private static String getLabelForType(int type) {
            switch (type) {
                case 55:
                    return "Previews";
                case 56:
                    return "Tests";
                case 53:
                    return "Features";
                case 13:
                    return "Videos";
                case 50:
                    return "News";
                default:
                    return "All";
            }
        }
    }

    @Override
    protected String getDefaultTitle() {
        return null;
    }

    @Override
    protected ContentType getDefaultFilter() {
        // -1 is both the default when nothing is stored and the value saved when "All" is chosen.
        // Either way this returns null, so the parent applies its own default.
        final int type = PreferencesManager.getInstance(getContext()).getInt("allNewsType", -1);
        return type >= 0 ? new NewsfeedListFragment.ContentType(getContext(), type) : null;
    }

    @Override
    protected String getFilterTitle(ContentType filter) {
        // Tests the held selectedFilter, not the argument, so while nothing is selected the result
        // is "All" whatever filter is passed.
        return this.selectedFilter == null ? "All" : filter.getLabel();
    }

    @Override
    protected boolean isFilterEnabled() {
        return true;
    }

    @Override
    protected String getFilterCategory() {
        return null;
    }

    @Override
    protected void onFilterSelected(final ContentType filter, final int position)
    {
        // The comparison is by reference, so any instance other than the one currently held causes
        // a save and a widget update request, even if it has the same type.
        if (this.selectedFilter != filter) {
            PreferencesManager.getInstance(getContext()).putInt("allNewsType", filter.getType());
            UpdateWidgetReceiver.requestTypeUpdate(getContext(), 1);
        }
        super.onFilterSelected(filter, position);
    }

    @Override
    protected List<ContentType> loadFilters()
    {
        // Capacity is the number of ids plus one for the "All" entry (type -1). With the five ids
        // above, this gives six entries.
        final List<ContentType> values = new ArrayList<>(FILTER_TYPE_IDS.length + 1);
        values.add(new ContentType(getContext(), -1));
        for (int type : FILTER_TYPE_IDS) {
            values.add(new ContentType(getContext(), type));
        }
        return values;
    }

    @Override
    protected DefaultBeanListCardViewAdapter createAdapter(EasyRecyclerContainerView<JVContentBean> recyclerView)
    {
        return new DefaultBeanListCardViewAdapter(recyclerView)
        {
            private void onPremiumSubscribe(View view) {
                HPFiltersBottomSheet bottomSheet = new HPFiltersBottomSheet(NewsfeedListFragment.this);
                bottomSheet.show(getChildFragmentManager(), "ModalBottomSheet");
            }

            private void showFilterSettings(View view) {
                FilterSettingsBottomSheet bottomSheet = new FilterSettingsBottomSheet(NewsfeedListFragment.this);
                bottomSheet.show(getChildFragmentManager(), "ModalBottomSheet");
            }

            @Override
            protected void onBindScrollableHeader(final OfflineAdViewHolder holder, int position)
            {
                super.onBindScrollableHeader(holder, position);

                // The sponso header is only changed once a sponsored entry exists. Its height is
                // then set to WRAP_CONTENT so the view measures to its content.
                if (holder.getItemViewType() == R.id.header_sponso) {
                    if (nativeAdSponso != null) {
                        holder.itemView.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.itemView.setLayoutParams(params);
                        ((TextView) holder.itemView.findViewById(R.id.text)).setText(nativeAdSponso.title);
                        // Taps on the sponso header are handled by the fragment's onClick, which
                        // opens the sponsored URL.
                        holder.itemView.findViewById(R.id.clickable_view).setOnClickListener(NewsfeedListFragment.this);
                    }
                } else if (holder.getItemViewType() == R.id.header_filter) {
                    final MaterialButton badgeButton = holder.itemView.findViewById(R.id.filterButton);
                    // The EXCLUSION_FILTER preference puts the machine button in its selected
                    // state, and that state adds a count prefix to the label.
                    final boolean isSelected = PreferencesManager.getInstance(getContext()).getBoolean("EXCLUSION_FILTER", false);
                    badgeButton.setSelected(isSelected);
                    if (badgeButton.isSelected()) {
                        // Count of machines still shown: important machines plus one, minus the excluded ones
                        badgeButton.setText(String.format("%s • %s", getResources().getIntArray(R.array.important_machine_ids).length + 1 - SessionManager.getInstance().getCurrentUser().getExcludedMachines().size(), getString(R.string.machine_filter)));
                    } else {
                        badgeButton.setText(getString(R.string.machine_filter));
                    }
                    badgeButton.setOnClickListener((view) -> { showFilterSettings(view); });

                    final MaterialButton premiumButton = holder.itemView.findViewById(R.id.typeActu);
                    premiumButton.setVisibility(View.VISIBLE);
                    // The type button is selected while at least one news type is unchecked; its
                    // label is then prefixed with the number of selected types.
                    premiumButton.setSelected(UserProfile.hasSomeActuUnchecked(getContext()));
                    if (premiumButton.isSelected()) {
                        premiumButton.setText(String.format("%s • %s", HPFiltersBottomSheet.Companion.countSelectedTypes(getContext()), getString(R.string.type_actu)));
                    } else {
                        premiumButton.setText(getString(R.string.type_actu));
                    }

                    premiumButton.setOnClickListener((view) -> { onPremiumSubscribe(view); });
                } else if (holder.getItemViewType() == R.id.header_all_news) {
                    FontTextView title = holder.itemView.findViewById(R.id.title);
                    title.setText(R.string.all_actu);
                    holder.itemView.findViewById(R.id.more).setVisibility(View.GONE);
                    // Bottom padding is set to 0 and the "more" link is hidden, so this title sits
                    // directly above the list items.
                    holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), 0);
                }
            }

            @Override
            protected NativeAdPresenter<JVContentBean, OfflineAdViewHolder> createRenderer() {
                return new BigCardPresenter<>(inflater, getScreenName());
            }

            @Override
            public void onViewRecycled(final OfflineAdViewHolder holder) {
                super.onViewRecycled(holder);
                // Summary block containers are torn down on recycle so a recycled holder does not
                // keep the old block alive.
                if (holder.itemView instanceof HomeSummaryBlockContainerView) {
                    ((HomeSummaryBlockContainerView) holder.itemView).onDestroy();
                }
            }

            @Override
            public int getScrollableHeaderCount() {
                // Adds four headers when news is checked (banner, filter, last news, all news) and
                // three otherwise, where the last-news header is dropped.
                return super.getScrollableHeaderCount() + (isNewsChecked() ? 3 : 2) + 1;
            }

            @Override
            protected int getScrollableHeaderViewType(int position) {
                // Positions are relative to the headers declared by the parent adapter
                position = position - super.getScrollableHeaderCount();
                switch (position) {
                    case -1:
                        return R.id.header_sponso;
                    case 0:
                        return R.id.easy_scrollable_ban_header_view_type;
                    case 1:
                        return R.id.header_filter;
                    case 2:
                        return isNewsChecked() ? R.id.header_last_news : R.id.header_all_news;
                    case 3:
                        return R.id.header_all_news;
                    default:
                        // Lower relative positions get their absolute position back and defer to
                        // the parent's view type.
                        return super.getScrollableHeaderViewType(position + super.getScrollableHeaderCount());
                }
            }

            @Override
            protected View onCreateScrollableHeaderView(ViewGroup parent, int viewType) {
                if (viewType == R.id.header_sponso) {
                    return inflater.inflate(R.layout.header_sponso, parent, false);
                } else if (viewType == R.id.header_last_news) {
                    return inflater.inflate(R.layout.header_home_last_news, parent, false);
                } else if (viewType == R.id.header_filter) {
                    return inflater.inflate(R.layout.header_home_title_filter, parent, false);
                } else if (viewType == R.id.header_all_news) {
                    return inflater.inflate(R.layout.block_summary_title, parent, false);
                } else {
                    // The banner view type and any other type not handled here are inflated by the
                    // parent adapter.
                    return super.onCreateScrollableHeaderView(parent, viewType);
                }
            }
        };
    }

    private void trackSponsoScreen() {
        // Dereferences nativeAdSponso, so it is only safe to call after onSponso has set the
        // field, which is where it is called.
        TagManager.ga().screen("SponsoTab_" + nativeAdSponso.mNativeAdId).tag();
    }

    @Override
    protected int getNativeAdUnitRes() {
        return R.string.homepage_native;
    }

    @Override
    protected int getBannerPosition() {
        return R.string.homepage_banner;
    }

    @Override
    @NonNull
    protected int[] getBannerUnitIds() {
        return new int[]{R.string.position_rectangle_atf};
    }

    @Override
    protected Class<? extends JVContentBean> getDataClass() {
        return JVContentBean.class;
    }

    @Override
    protected void onContentLoaded(Content<JVContentBean> content) {
        // A null content is ignored. Paging is stored before the page is appended so the next page
        // request uses it.
        if (content != null) {
            this.paging = content.getPaging();

            final List<JVContentBean> filtered = new ArrayList<>(content.getData().size());

            // JV Tech content is left out of the newsfeed
            for (JVContentBean articleBean : content.getData()) {
                if (!articleBean.isJvTech()) {
                    filtered.add(articleBean);
                }
            }

            onPageLoaded(filtered);
            // Page view tracking fires once, on the first page that loads.
            if (!this.firstPageTagged) {
                this.firstPageTagged = true;
                trackPageView();
            }
        }
    }

    @Override
    protected String getTypes() {
        // The same comma-separated string of checked types is sent as both the types and the
        // categories (see getCategories).
        return UserProfile.getTypeActuChecked(getContext());
    }

    @Override
    protected String getCategories() {
        return UserProfile.getTypeActuChecked(getContext());
    }

    @Override
    protected String getScreenName() {
        return "Headlines";
    }

    @Override
    protected Screen getTagScreen() {
        return Screen.HP_NEWS;
    }

    /**
     * True when no type is unchecked, or when the checked list contains "50". Example: with some
     * types unchecked, "53,50" gives true and "53,56" gives false.
     */
    final boolean isNewsChecked() {
        return !UserProfile.hasSomeActuUnchecked(getContext()) || StringArrays.contains(UserProfile.getTypeActuChecked(getContext()).split(","), "50");
    }

    @Override
    public boolean hasBanner() {
        return true;
    }

    @Override
    public boolean hasInsertedAds() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSponso(SponsoWrapperWrapper sponsoWrapper)
    {
        // Delivered on the main thread. Parse failures and missing fields end up in the catch, and
        // the sponsored entry is then ignored.
        if(sponsoWrapper != null && sponsoWrapper.currentActiveNativeAds != null) {
            try {
                Sponso sponso = sponsoWrapper.currentActiveNativeAds.NativeAdSponsoTabGame;
                Date startDate = FrenchDateUtils.ISO_TIMESTAMP_FORMAT.parse(sponso.dateStart);
                Date endDate = FrenchDateUtils.ISO_TIMESTAMP_FORMAT.parse(sponso.dateEnd);
                Date currentDate = new Date();
                // Both bounds are strict, so an entry is rejected at exactly its start or end
                // instant.
                if (currentDate.after(startDate) && currentDate.before(endDate)) {
                    this.nativeAdSponso = sponso;
                    // Only adapter position 0 is refreshed, which is where the sponso header sits
                    // when the parent declares a single header.
                    getAdapter().notifyItemChanged(0);
                    trackSponsoScreen();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onFilterSettingsResult(int requestCode, Bundle data) {
        super.onFilterSettingsResult(requestCode, data);
        // Only results coming from the filter settings activity trigger a reload: the loading
        // state is shown and the fetch event for the current filters is posted.
        if (requestCode == FilterSettingsActivity.requestCode) {
            Log.d("onActivityResult", " " + requestCode);
            setLoading(true);
            EventBus.getDefault().post(getActionEvent());
        }
    }

    @Override
    protected boolean hasPremiumIncitation() {
        return false;
    }

    @Override
    public void onFiltersValidated() {
        // Reloads from the first page with a clear, then tags the filter label both inside the
        // event label and as a custom dimension.
        loadFirstPage(true);
        GAEventTag.GAEventTagBuilder tagBuilder = TagManager.ga().event(Category.UX, "Filter");
        String label = HPFiltersBottomSheet.Companion.getTaggingLabel(getContext());
        tagBuilder.label("Newsfeed_" + label).customDimens(42, label).tag();
    }

    @Override
    public void onClick(View view) {
        // Taps do nothing until a sponsored entry exists. Navigation needs a parsed URI and a
        // usable activity, while the tracking event is sent in either case.
        if (nativeAdSponso != null) {
            try {
                Uri uri = Uri.parse(nativeAdSponso.url);
                if (uri != null && ActivityUtil.isExploitable(getActivity())) {
                    Navigator.handleUri(getActivity(), uri, true, getScreenName());
                }
                GAEventTag.GAEventTagBuilder eventTag = TagManager.ga().event(Category.UX, "Onglet");
                eventTag.label("SponsoTab_" + nativeAdSponso.mNativeAdId).tag();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment's own header is hidden because its content is shown by the adapter's filter
        // header instead. The swipe container's margins are zeroed to take the freed space.
        view.findViewById(R.id.header).setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.easy_swipe_refresh).getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        view.findViewById(R.id.easy_swipe_refresh).setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setShowPremiumPromo(true);
        // Posts a request for the remote config, using a cache key and an ETag, as soon as the
        // fragment is created.
        EventBus.getDefault().post(new JVActionEvent.Builder(54).classType(Config.class).cacheKey(3).useETag().build());
    }

    @Override
    public void onPageLoaded(List<? extends JVContentBean> newData)
    {
        super.onPageLoaded(newData);
    }

    @Override
    public void reloadInserts() {
        // Existing inserts are cleared first, so the new native ad configuration starts from an
        // empty set.
        super.clearInserts();
        setNativeAdConfiguration(createNativeAdConfiguration());
    }

    @Override
    public void loadFirstPage(boolean clear) {
        super.loadFirstPage(clear);
        // The summary block is only told to reload on a clearing reload and when its header is
        // present.
        if (clear && isNewsChecked()) {
            EventBus.getDefault().post(new HomeSummaryBlockContainerView.ReloadEvent(120));
        }
    }

    @Override
    protected void scheduleRefresh() {
        super.scheduleRefresh();
        // Posts the read-state refresh only when the last-news header is part of the list.
        if (isNewsChecked()) {
            EventBus.getDefault().post(new HomeSummaryBlockContainerView.RefreshReadEvent(120));
        }
    }

}
