/*
 * Shows search suggestions in a list that runs in two modes. Mode 0 (empty query) builds the page
 * locally from the suggestion history followed by suggested games not already in that history,
 * with a section header at the index where history ends. Mode 1 (non-empty query) clears sections
 * and defers to the superclass request, while getActionEvent supplies an event carrying the search
 * text. Query changes arrive as main-thread bus events that recompute the mode and ad flag, drop
 * an inserted history section when the query becomes empty, and reload the first page. The
 * anonymous adapter picks game or content cells, adds an optional history header, and on click
 * opens the result, tags it and reloads.
 */
package com.quabezo.ui.fragment.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.common.base.Predicates;
import com.google.common.collect.Sets;
import com.quabezo.R;
import com.quabezo.api.utils.ReadStore;
import com.quabezo.api.utils.SuggestionsHelper;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.SearchActivity;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.core.ads.easy.util.EasyAdRecyclerConfiguration;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.models.Section;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.thread.ThreadUtil;

import app.ads.nativead.NativeAdBlock;
import app.cells.AdViewHolder;
import app.cells.OfflineAdViewHolder;
import app.support.FrenchDateUtils;
import app.support.ImageLoader;
import arrays.StringArrays;
import app.util.ViewUtils;
import card.presenter.CellPresenter;
import deeplink.Navigator;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class SearchSuggestionsFragment extends JVBeanRecyclerFragment<JVBean> {

    /**
     * Current query, taken from the arguments, restored state or the latest query event.
     */
    private String searchText;
    /**
     * 0 when the query is empty, 1 otherwise; read by the history header check, click labels,
     * requestPage and getActionEvent.
     */
    int suggestionsMode;
    // True while the search query is not empty
    private boolean insertedAds = false;
    /**
     * Set by onInsertLoaded and cleared by removeHistorySection, so removal only runs when an
     * insert has actually been loaded.
     */
    private boolean historyInserted = false;
    /**
     * Trending games from the last mode-0 load; Guava's Sets.filter returns a live filtered view,
     * not a copy. bindItem uses it to tell trending clicks from history clicks.
     */
    Set<Game> suggestedGames;

    /**
     * The query goes into the arguments so onCreate can read it when there is no saved state.
     */
    public static SearchSuggestionsFragment newInstance(String searchText) {
        Bundle args = new Bundle();
        args.putString("searchText", searchText);
        SearchSuggestionsFragment fragment = new SearchSuggestionsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Drops the first container, clears the inserts and tells the adapter position 0 went away; it
     * relies on a container existing at index 0.
     */
    private void removeHistorySection() {
        getContainers().remove(0);
        getInserts().clear();
        getRecyclerView().getAdapter().notifyItemRemoved(0);
        historyInserted = false;
    }

    @NonNull
    @Override
    protected Map<String, Object> createBannerExtras() {
        // Returns the superclass extras unchanged.
        return super.createBannerExtras();
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<JVBean> containerView) {
        return new JVBeanCardViewAdapter(containerView) {

            // The history header appears only in mode 0 and only when the helper reports stored
            // history.
            private boolean shouldShowHistoryHeader() {
                return suggestionsMode == 0 && SuggestionsHelper.getInstance().hasHistory();
            }

            private void bindContent(AdViewHolder holder, JVContentBean data) {
                holder.type.setText(Config.getTypeName(data.getType()));
                holder.publishDate.setText("| " + FrenchDateUtils.formatShortDate(data.getPublishDate()));
                holder.title.setText(data.getTitle());
                // Read items grey the type and title and grayscale the image; unread items colour
                // the type by isJvTech.
                boolean isRead = ReadStore.getInstance().isRead(data.getId());
                if (isRead) {
                    holder.type.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_999));
                } else {
                    holder.type.setTextColor(ContextCompat.getColor(getContext(), data.isJvTech() ? R.color.jv_tech_darker : R.color.colorAccent));
                }
                holder.title.setTextColor(ContextCompat.getColor(getContext(), isRead ? R.color.grey_999 : R.color.colorOnBackground));
                holder.image.setColorFilter(isRead ? ViewUtils.GRAYSCALE_FILTER : null);

                // Content images are resized to fixed dimension resources, unlike game covers,
                // which follow the image view's layout width.
                int width = getResources().getDimensionPixelSize(R.dimen.search_cell_image_width);
                int height = getResources().getDimensionPixelSize(R.dimen.search_cell_image_height);

                ImageLoader.with(getContext())
                        .loadString(data.getImageUrl())
                        .resize(width, height)
                        .into(holder.image);

                holder.separator.setBackgroundResource(R.color.colorDivider);
            }

            private void bindGame(AdViewHolder holder, Game game) {
                holder.title.setText(game.getTitle());
                // Null genres or machines set empty text so a recycled holder does not keep the
                // previous game's text.
                if (game.getGenres() == null) {
                    holder.simpleGenres.setText("");
                } else {
                    holder.simpleGenres.setText(StringArrays.join(", ", game.getGenres(), Config.GENRE_CONVERTER));
                }
                if (game.getMachines() == null) {
                    holder.simpleMachines.setText("");
                } else {
                    holder.simpleMachines.setText(StringArrays.join(" - ", game.getMachines(), Config.MACHINE_ALIAS_CONVERTER));
                }
                int imageWidth = holder.image.getLayoutParams().width;
                CellPresenter.loadImage(getContext(), holder.image, game.getCoverUrl(), imageWidth);
                holder.title.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOnBackground));
                holder.separator.setBackgroundResource(R.color.colorDivider);
            }

            @Override
            protected int getDataViewType(JVBean data, int position) {
                // Games and every other bean get separate view types, which onBindData mirrors
                // with its instanceof check.
                return data instanceof Game ? R.id.search_game_type : R.id.search_type;
            }

            @Override
            protected void bindItem(OfflineAdViewHolder holder, JVBean data, int position) {
                // Label choice: mode 1 is always autocomplete; in mode 0 a game in suggestedGames
                // is trending and anything else is history. A game also in history was filtered
                // out of suggestedGames, so it counts as a history click.
                if (data != null) {
                    String actionLabel = "";
                    if (suggestionsMode != 0) {
                        actionLabel = "Clic_Search_Autocomplete";
                    } else if (data instanceof Game && suggestedGames != null && suggestedGames.contains(data)) {
                        actionLabel = "Clic_Search_Trending";
                    } else {
                        actionLabel = "Clic_Search_History";
                    }

                    ViewUtils.hideKeyboard(getActivity());
                    Navigator.openSearchResult(getActivity(), data, actionLabel, "Search", false);
                    // Reloads the first page after navigating so the list is rebuilt for the
                    // current mode.
                    loadFirstPage(true);
                    TagManager.ga().event(Category.UX, "Search").label(actionLabel).tag();
                }
            }

            @Override
            protected void onBindScrollableHeader(OfflineAdViewHolder holder,final int position) {
                // For the history header, the delete button clears the stored history and then
                // reloads; other header types go to the superclass.
                if(holder.getItemViewType() == R.id.history_view_type) {
                    holder.itemView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SuggestionsHelper.getInstance().clearHistory(realm);
                            // The reload is posted to the main thread rather than run inline in
                            // the click handler.
                            ThreadUtil.postInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadFirstPage(true);
                                }
                            });
                        }
                    });

                } else {
                    super.onBindScrollableHeader(holder, position);
                }
            }

            @Override
            public int getScrollableHeaderCount() {
                // Adds one header slot only while the history header should show.
                return super.getScrollableHeaderCount() + (shouldShowHistoryHeader() ? 1 : 0);
            }

            @Override
            protected int getScrollableHeaderViewType(int position) {
                // The history header takes the position right after the superclass headers. With 2
                // superclass headers it sits at position 2, and positions 0 and 1 still go to the
                // superclass.
                if (position == super.getScrollableHeaderCount()) {
                    if (shouldShowHistoryHeader()) {
                        return R.id.history_view_type;
                    }
                }
                return super.getScrollableHeaderViewType(position);
            }

            @Override
            protected View onCreateScrollableHeaderView(ViewGroup parent, int viewType) {
                if (viewType == R.id.history_view_type) {
                    return inflater.inflate(R.layout.header_history, parent, false);
                } else {
                    return super.onCreateScrollableHeaderView(parent, viewType);
                }
            }

            @Override
            protected CellPresenter<JVBean, OfflineAdViewHolder> createRenderer() {
                // Cells are rendered through a native ad block built on the same inflater.
                return new NativeAdBlock<>(inflater);
            }

            @Override
            protected void onBindData(OfflineAdViewHolder holder, JVBean data, int position, int positionInSection) {
                // Superclass binding runs first. The casts assume every holder is an AdViewHolder
                // and every non-Game bean is a JVContentBean.
                super.onBindData(holder, data, position, positionInSection);
                if (data instanceof Game) {
                    bindGame((AdViewHolder) holder, (Game) data);
                } else {
                    bindContent((AdViewHolder) holder, (JVContentBean) data);
                }

            }

            @NonNull
            @Override
            protected OfflineAdViewHolder onCreateViewHolder(View itemView, ViewGroup parent, int viewType) {
                // Holders use black as their accent colour.
                return new OfflineAdViewHolder(itemView) {
                    @Override
                    protected int getAccentColor() {
                        return R.color.black;
                    }
                };
            }

            @Override
            protected int getSectionLayoutId() {
                // Layout for the Section that requestPage places where the trending games start.
                return R.layout.header_suggestion_trending;
            }

        };
    }

    @NonNull
    @Override
    public EasyAdRecyclerConfiguration createNativeAdConfiguration() {
        EasyAdRecyclerConfiguration config = super.createNativeAdConfiguration();
        // Position type 2 is left as configured. Any other value is replaced by type 0 with a
        // frequency of 5.
        if (config.getPositionType() != 2) {
            config.setPositionType(0);
            config.setFrequency(5);
        }
        return config;
    }

    @Override
    protected int getNativeAdUnitRes() {
        return R.string.search_native;
    }

    @NonNull
    @Override
    protected int[] getBannerUnitIds() {
        return new int[]{R.string.position_banner_atf};
    }

    @Override
    protected boolean supportsExclusionFilter() {
        return false;
    }

    @Override
    public boolean showProgressOnLoading() {
        return false;
    }

    @Override
    protected Class<? extends JVBean> getDataClass() {
        return JVBean.class;
    }

    @Override
    protected int getEmptyImageRes() {
        return R.drawable.picto_loupe;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.empty_search_title;
    }

    @Override
    protected int getEmptySubTextRes() {
        return R.string.empty_search_subtitle;
    }

    @Override
    protected boolean isEmptyButtonVisible() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycler_suggestion;
    }

    @Override
    public boolean hasBanner() {
        return true;
    }

    @Override
    protected int getBannerPosition() {
        return R.string.search_banner;
    }

    @Override
    public boolean hasInsertedAds() {
        // Reflects the flag set by onSearchQueryChanged: true only while the query is non-empty.
        return insertedAds;
    }

    @Override
    public void onInsertLoaded(Object content, int insertedIndex) {
        // The scroll check is posted so it runs after the insert has been laid out. If the first
        // fully visible item is 1, the list jumps back to 0.
        super.onInsertLoaded(content, insertedIndex);
        // Scroll back to the top when the list starts one item below it
        getRecyclerView().post(new Runnable() {
            @Override
            public void run() {
                if (getRecyclerView().getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 1) {
                    getRecyclerView().getLayoutManager().scrollToPosition(0);
                }
            }
        });
        // Marks the section for later removal by removeHistorySection when the query becomes
        // empty.
        historyInserted = true;
    }

    @Override
    protected boolean hasSwipeToRefresh() {
        return false;
    }

    @Override
    public boolean isPageable() {
        return false;
    }

    @Override
    protected String getScreenName() {
        // No screen name or tag screen is provided for this fragment.
        return null;
    }

    @Override
    protected Screen getTagScreen() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh instance derives the mode from the argument query, and a restored one reads both
        // values back from saved state.
        if (savedInstanceState == null) {
            searchText = getArguments() == null ? null : getArguments().getString("searchText");
            suggestionsMode = TextUtils.isEmpty(searchText) ? 0 : 1;
        } else {
            searchText = savedInstanceState.getString("searchText");
            suggestionsMode = savedInstanceState.getInt("suggestionsMode");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the query and mode so a recreated fragment keeps showing the same kind of
        // suggestions.
        outState.putString("searchText", searchText);
        outState.putInt("suggestionsMode", suggestionsMode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSearchQueryChanged(SearchActivity.SearchQueryEvent event) {
        searchText = event.getQuery();
        suggestionsMode = TextUtils.isEmpty(searchText) ? 0 : 1;
        insertedAds = !TextUtils.isEmpty(event.getQuery());

        // When the query turns empty, the inserted section is removed before reloading so position
        // 0 is not left stale.
        if (!insertedAds && historyInserted) {
            removeHistorySection();
        }

        loadFirstPage(true);
    }

    @Override
    public void requestPage(boolean isFirst) {
        // Mode 1 clears any history or trending section and goes through the superclass request.
        if (suggestionsMode == 1) {
            setSections(null);
            super.requestPage(isFirst);
        } else {
            SuggestionsHelper helper = SuggestionsHelper.getInstance();
            ArrayList<JVBean> list = new ArrayList<>();
            Set<JVBean> history = helper.getHistory();
            // History comes first and trending games follow, which is why the section index equals
            // the history size.
            list.addAll(history);
            //Don't show a game of the history in trending games
            suggestedGames = Sets.filter(helper.getGames(), Predicates.not(Predicates.in(history)));
            list.addAll(suggestedGames);

            // With 3 history items and 4 games, the section header sits at index 3, just before
            // the first trending game; with no history it sits at 0.
            SparseArray<Section> sections = new SparseArray<>(1);
            sections.put(history.size(), new Section());
            setSections(sections);

            // The page is delivered synchronously and the page view is tracked here, because this
            // branch never calls the superclass request.
            onPageLoaded(list);
            trackPageView();
        }
    }

    @Override
    protected JVActionEvent getActionEvent() {
        // Only mode 1 builds an action event, type 21 carrying the search text; mode 0 returns
        // null because its data is built locally.
        if (suggestionsMode == 1) {
            return new JVActionEvent.Builder(21).data(searchText).build();
        } else {
            return null;
        }
    }
}
