/*
 * Shows one tab of search results for a single content type as a recycler list with inserted
 * native ads and a banner. newInstance packs the content type, query text, a numeric action id and
 * a default-page flag into the arguments, and onCreate reads the text and type back. The type then
 * picks the data class, screen name, tagging screen and card renderer through matching switch
 * statements. The parent list fragment calls these overridden hooks to load data, build the
 * adapter and configure ads.
 */
package com.quabezo.ui.fragment.search;


import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cells.OfflineAdViewHolder;
import ads.AdManager;

import card.presenter.ContentCellPresenter;
import card.presenter.NativeAdPresenter;
import card.presenter.SmallCardPresenter;

import cells.HeaderBinderFactory;

import com.google.android.gms.ads.AdSize;
import com.quabezo.R;
import com.quabezo.models.api.articles.Article;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.search.Search;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.api.wikis.Wiki;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.gardenor.core.ads.easy.util.EasyAdRecyclerConfiguration;
import com.gardenor.core.ads.google.dfp.models.EasyDfpNativeArgs;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import deeplink.Navigator;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SearchDetailsFragment extends JVBeanRecyclerFragment<JVBean> {

    /**
     * Set from the arguments in onCreate; getDataClass is the only switch here that checks it for
     * null, and a switch on a null String throws NullPointerException, so the other hooks need
     * onCreate to have run first.
     */
    @Search.ContentType
    String contentType;
    String searchText;

    // Maps a content type to the action id used to load its search results
    public static int getJvActionForContentType(@Search.ContentType String contentType) {
        // The match is case-sensitive: "GAMES" gives 22, while "games" or any other value keeps
        // the -1 default.
        int jvAction = -1;
        switch (contentType) {
            case "ARTICLES":
                jvAction = 24;
                break;
            case "GAMES":
                jvAction = 22;
                break;
            case "NEWS":
                jvAction = 23;
                break;
            case "VIDEOS":
                jvAction = 25;
                break;
            case "WIKIS":
                jvAction = 26;
                break;
        }
        return jvAction;
    }

    @SuppressLint("WrongConstant")
    public static SearchDetailsFragment newInstance(@Search.ContentType String contentType, String searchText, boolean defaultPage) {
        SearchDetailsFragment frag = new SearchDetailsFragment();
        Bundle args = new Bundle();
        args.putString("contentType", contentType);
        args.putString("searchText", searchText);
        // The action id comes from the type here, so a caller only passes the type and cannot pass
        // a mismatched id.
        args.putInt("jvAction", getJvActionForContentType(contentType));
        // The pager passes true only for the tab that is its current item when the page is
        // created.
        args.putBoolean("defaultPage", defaultPage);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Both events use the "search" category and the content type as label.
     */
    final void trackResultClick() {
        new TagEvent("search", "clic_result", contentType);
        new TagEvent("search", "Detailed result", contentType).post();
    }

    @Override
    protected String getEventData() {
        // The query text is reported as event data for this screen.
        return searchText;
    }

    @Override
    protected String getScreenName() {
        // Each of the five types has its own results screen name; any other value gives null.
        switch (contentType) {
            case "ARTICLES":
                return "Search_Results_Articles";
            case "GAMES":
                return "Search_Results_Games";
            case "NEWS":
                return "Search_Results_News";
            case "VIDEOS":
                return "Search_Results_Videos";
            case "WIKIS":
                return "Search_Results_Wikis";
        }
        return null;
    }

    @Override
    protected Screen getTagScreen() {
        // Unmatched types leave screen null, so callers get null rather than a default screen.
        Screen screen = null;
        switch (contentType) {
            case "ARTICLES":
                screen = Screen.SEARCH_RESULT_MORE_ARTICLES;
                break;
            case "GAMES":
                screen = Screen.SEARCH_RESULT_MORE_GAMES;
                break;
            case "NEWS":
                screen = Screen.SEARCH_RESULT_MORE_NEWS;
                break;
            case "VIDEOS":
                screen = Screen.SEARCH_RESULT_MORE_VIDEOS;
                break;
            case "WIKIS":
                screen = Screen.SEARCH_RESULT_MORE_WIKIS;
                break;
        }
        return screen;
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<JVBean> containerView) {
        return new JVBeanCardViewAdapter(containerView) {
            @Override
            protected NativeAdPresenter<JVBean, OfflineAdViewHolder> createRenderer() {
                // Unlike the switches, this test ignores case. GAMES rows use the header binder
                // and every other type uses small cards tagged with the screen name. The cast
                // through the raw type lets both presenters be returned as the declared generic
                // type.
                return "GAMES".equalsIgnoreCase(contentType)
                        ? (NativeAdPresenter<JVBean, OfflineAdViewHolder>) (NativeAdPresenter) new HeaderBinderFactory(inflater)
                        : (NativeAdPresenter<JVBean, OfflineAdViewHolder>) (NativeAdPresenter) new SmallCardPresenter<JVContentBean>(inflater, getScreenName());
            }

            @Override
            protected void bindItem(OfflineAdViewHolder holder, JVBean bean, int position) {
                // A null bean is left unbound; no navigation, styling or tracking happens for it.
                if (bean != null) {
                    Navigator.openSearchResult(getActivity(), bean, getScreenName(), searchText, true);
                    // Favorite styling needs both a content-cell renderer and a content bean, so a
                    // SmallCardPresenter or a plain JVBean skips it.
                    if (renderer instanceof ContentCellPresenter && bean instanceof JVContentBean) {
                        ((ContentCellPresenter) renderer).applyFavoriteStyle(getContext(), holder, (JVContentBean) bean);
                    }
                    trackResultClick();
                }
            }
        };
    }

    @Override
    @NonNull
    public EasyAdRecyclerConfiguration createNativeAdConfiguration() {
        int nativeAdUnit = getNativeAdUnitRes();
        // Requests a native ad from the search-result unit along with the banner sizes for the
        // above-the-fold position, tagged with that position; the chain result is cast back to the
        // builder type so the targeting loop and build() can use it.
        EasyDfpNativeArgs.Builder adArgs = (EasyDfpNativeArgs.Builder) new EasyDfpNativeArgs.Builder(getString(nativeAdUnit))
                .setAdChoicesPlacement(1)
                .setMediaAspectRatio(getMediaAspectRatio())
                .requestBanners(AdManager.getAdSizes(requireContext(), R.string.position_banner_atf).toArray(new AdSize[0]))
                .withCriteo()
                .addCustomTargeting("position", Collections.singletonList(getString(R.string.position_banner_atf)));
        AdManager.addAppVersionTargeting(adArgs);
        // String extras become single-value targeting and List extras become list targeting;
        // values of any other type are dropped.
        Map<String, Object> bannerExtras = createBannerExtras();
        for (Map.Entry<String, Object> entry : bannerExtras.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                adArgs.addCustomTargeting(entry.getKey(), (String) value);
            } else if (value instanceof List) {
                adArgs.addCustomTargeting(entry.getKey(), (List<String>) value);
            }
        }
        // Native ads repeat in the list at the frequency read from the app's remote configuration.
        return EasyAdRecyclerConfiguration.repeating(Config.getCustomization(getContext()).getNativeAdFrequency())
                .addDfpArgs(adArgs.build())
                .build();

    }

    @Override
    protected Class<? extends JVBean> getDataClass() {
        // With no type, or a type outside the five cases, parsing falls back to the base JVBean
        // class.
        if (contentType != null) {
            switch (contentType) {
                case "VIDEOS":
                    return Video.class;
                case "ARTICLES":
                    return Article.class;
                case "NEWS":
                    return News.class;
                case "GAMES":
                    return Game.class;
                case "WIKIS":
                    return Wiki.class;
            }
        }
        return JVBean.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments is assumed non-null, which holds when the fragment is built through
        // newInstance.
        super.onCreate(savedInstanceState);

        searchText = getArguments().getString("searchText");
        contentType = getArguments().getString("contentType");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected SparseArray<String> getCustomDimens() {
        SparseArray<String> array = new SparseArray<>(1);
        // Dimension index 6 carries the query text, the same slot the pager fragment uses for its
        // screen view.
        array.put(6, searchText);
        return array;
    }

    @Override
    protected void loadInitialSuper() {
        super.loadInitialSuper();
    }

    @Override
    protected boolean supportsExclusionFilter() {
        // Search result lists opt out of the exclusion filter.
        return false;
    }

    @Override
    public boolean hasBanner() {
        return true;
    }

    @Override
    public boolean hasInsertedAds() {
        return true;
    }

    @Override
    protected int getNativeAdUnitRes() {
        // This string resource names the ad unit that createNativeAdConfiguration resolves with
        // getString.
        return R.string.search_result_native;
    }

    @Override
    protected int getBannerPosition() {
        return R.string.search_result_banner;
    }
}
