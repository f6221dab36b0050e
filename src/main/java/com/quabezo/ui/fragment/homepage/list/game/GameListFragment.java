/*
 * Lists Game items in a recycler fragment whose behaviour is chosen by actionCode and by the
 * arguments that createArguments puts in its Bundle. Switches on actionCode pick the tagging
 * screen, the default title, the native ad unit and the banner position. Filtering is switched off
 * here, and subclasses can switch it back on. The card adapter renders each game through a
 * FavoriteGamesAdapter that puts a coloured rank in front of the title. A main-thread EventBus
 * handler stores a chosen favourite, tracks it, then refreshes the matching row.
 */
package com.quabezo.ui.fragment.homepage.list.game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.api.utils.Favorites;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.interfaces.IFilterContent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.FilteredRecyclerFragment;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.quabezo.ui.fragment.dialog.SelectMachineForFavoritesFragment;
import com.quabezo.ui.fragment.homepage.list.DefaultBeanListFragment;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.view.TextViewUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import card.presenter.NativeAdPresenter;

import cells.FavoriteGamesAdapter;

import session.SessionManager;

import app.cells.OfflineAdViewHolder;

public class GameListFragment<F extends IFilterContent> extends FilteredRecyclerFragment<Game, F> {
    /**
     * Holds a single banner string resource, which getBannerUnitIds returns; being static, the
     * array is shared by every instance and subclass that does not override that method.
     */
    protected static final int bannerPositions[] = new int[] { R.string.position_banner_atf };

    /**
     * Starts from the base Bundle for fragType and adds the "title" and "canFavorite" keys;
     * createRenderer reads "canFavorite" back by that exact name.
     */
    public static Bundle createArguments(int fragType, @StringRes int title, boolean canFavorite) {
        Bundle b = AbstractRecyclerFragment.createArguments(fragType);
        b.putInt("title", title);
        b.putBoolean("canFavorite", canFavorite);
        return b;
    }

    @Override
    protected boolean usesOfflineStorage() {
        return false;
    }

    @Override
    protected DefaultBeanListFragment<Game>.DefaultBeanListCardViewAdapter createAdapter(EasyRecyclerContainerView<Game> containerView) {
        return new GameCardAdapter(containerView);
    }

    @Override
    protected Screen getTagScreen() {
        // Only action codes 16 and 17 have a tagging screen; every other code, 15 included, gets
        // null here unless a subclass overrides this method.
        switch (actionCode) {
            case 16:
                return Screen.GAMES_TREND;
            case 17:
                return Screen.GAMES_COMING;
            default:
                return null;
        }
    }

    @Override
    protected List<F> loadFilters() {
        return null;
    }

    @Override
    protected String getFilterCategory() {
        return null;
    }

    @Override
    protected String getFilterLabel(F filter) {
        return null;
    }

    @Override
    protected boolean isFilterEnabled() {
        return false;
    }

    @Override
    protected void refreshFilterViews() {
    }

    @Override
    protected void scheduleRefresh() {
    }

    protected class GameCardAdapter extends DefaultBeanListFragment<Game>.DefaultBeanListCardViewAdapter {
        public GameCardAdapter(EasyRecyclerContainerView<Game> containerView) {
            super(containerView);
        }

        @Override
        protected NativeAdPresenter<Game, OfflineAdViewHolder> createRenderer() {
            // Favouriting needs both the "canFavorite" argument and a logged-in user; the check
            // runs each time a renderer is created, and getArguments() must be non-null by then.
            final boolean canFavorite = getArguments().getBoolean("canFavorite") && SessionManager.getInstance().getUser().isLoggedIn();

            return new FavoriteGamesAdapter<OfflineAdViewHolder>(inflater, canFavorite) {
                @Override
                public void bindGame(FragmentActivity activity, OfflineAdViewHolder vh, Game item, int itemPosition, int rank) {
                    super.bindGame(activity, vh, item, itemPosition, rank);
                    // rank is zero-based, so rank 0 for a title "Foo" gives "1. Foo", and only the
                    // "1. " prefix gets the primary-variant colour.
                    String ranking = String.valueOf(rank + 1) + ". ";
                    String ranked = ranking + item.getTitle();
                    // requireContext() throws if the fragment is not attached when a row is bound.
                    TextViewUtil.setColoredText(vh.title, ranked, ranking, ContextCompat.getColor(requireContext(), R.color.colorPrimaryVariant));
                }
            };
        }
    }

    @Override
    public boolean hasBanner() {
        return true;
    }

    @Override
    protected Class<? extends Game> getDataClass() {
        return Game.class;
    }

    @Override
    protected String getDefaultTitle() {
        // As in getTagScreen, only codes 16 and 17 get a default title; code 15 falls through to
        // null.
        switch (actionCode) {
            case 16:
                return "Games_Trending";
            case 17:
                return "Games_ComingSoon";
            default:
                return null;
        }
    }

    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        super.onCreateViewSpecific(inflater, rootView, savedInstanceState);
    }

    @Override
    @SuppressLint("SwitchIntDef")
    protected int getNativeAdUnitRes() {
        // Unlike the title and screen switches, code 15 is covered here; any other code returns 0.
        switch (actionCode) {
            case 16:
                return R.string.games_top_native;
            case 17:
                return R.string.games_awaited_native;
            case 15:
                return R.string.games_release_native;
        }
        return 0;
    }

    @Override
    protected void loadInitialSuper() {
        super.loadInitialSuper();
    }

    @NonNull
    @Override
    protected int[] getBannerUnitIds() {
        return bannerPositions;
    }

    @Override
    @SuppressLint("SwitchIntDef")
    protected int getBannerPosition() {
        // Uses the same code-to-resource pattern as getNativeAdUnitRes, with banner resources;
        // unmatched codes return 0.
        switch (actionCode) {
            case 16:
                return R.string.games_top_banner;
            case 17:
                return R.string.games_awaited_banner;
            case 15:
                return R.string.games_release_banner;
        }
        return 0;
    }

    @Override
    public boolean hasInsertedAds() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void addToFavorites(final SelectMachineForFavoritesFragment.FavoriteMachineEvent entryInfo) {
        // The favourite is stored in realm first, so by the time the row is refreshed below, its
        // rebind sees the new state.
        Favorites.getInstance().add(realm, entryInfo.getBeanId(), entryInfo.getMachineIndex());

        // The tracking call builds a Game from only the event's id and title.
        Favorites.trackGameFavourite(getContext(), new Game(entryInfo.getBeanId(), entryInfo.getGameTitle()), entryInfo.getMachineIndex(), entryInfo.getCustomDims());

        // indexOf returns the first matching position or -1; the predicate skips null and non-real
        // containers before casting, so the cast to Game only runs on real data rows.
        int pos = Iterables.indexOf(getContainers(), new Predicate<DataContainer>() {
            @Override
            public boolean apply(@Nullable DataContainer container) {
                return container != null && container.isRealData() && ((Game) container.getData()).getId() == entryInfo.getBeanId();
            }
        });

        // Container indexes exclude header rows, so with a match at index 3 and one scrollable
        // header, notifyItemChanged gets 4.
        if (pos >= 0) {
            pos += getAdapter().getScrollableHeaderCount();
            getAdapter().notifyItemChanged(pos);
        }
    }
}
