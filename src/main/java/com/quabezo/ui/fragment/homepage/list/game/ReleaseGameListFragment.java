/*
 * Shows games by release month as a GameListFragment for fragment type 15, with GameReleaseDate as
 * the filter type. The filter list is a run of consecutive months and defaults to the current one.
 * The selected filter's date drives the title text, the tag query, the event data and the filter
 * label. GameReleaseDate is a Parcelable filter value whose equality rests only on its YearMonth
 * and whose display label is built lazily. The card adapter swaps the ranked favourite renderer
 * for a ReleaseGameAdapter.
 */
package com.quabezo.ui.fragment.homepage.list.game;

import android.os.Bundle;
import android.os.Parcel;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.interfaces.IFilterContent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.quabezo.ui.fragment.homepage.list.DefaultBeanListFragment;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.string.StringUtil;

import app.util.PreferencesManager;

import app.support.FrenchDateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.threeten.bp.YearMonth;

import card.presenter.NativeAdPresenter;

import cells.ReleaseGameAdapter;

import app.cells.OfflineAdViewHolder;

public class ReleaseGameListFragment extends GameListFragment<ReleaseGameListFragment.GameReleaseDate> {

    public static Bundle createReleaseArguments() {
        // Type 15 selects the case 15 branches of the inherited ad and banner switches; no
        // "canFavorite" key is put, and the renderer override below never reads it.
        Bundle b = AbstractRecyclerFragment.createArguments(15);
        b.putInt("title", R.string.new_games);

        return b;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.empty_game_list_title;
    }

    @Override
    protected int getEmptyImageRes() {
        return R.drawable.vues_vides_games_empty;
    }

    @Override
    protected int getEmptySubTextRes() {
        // The subtitle depends on the "EXCLUSION_FILTER" preference, which is read as false when
        // unset.
        return PreferencesManager.getInstance(getContext()).getBoolean("EXCLUSION_FILTER", false) ?
                R.string.empty_game_list_subtitle_filtered :
                R.string.empty_game_list_subtitle;
    }

    @Override
    protected boolean isFilterEnabled() {
        return true;
    }

    @Override
    protected String getFilterPrefix() {
        return "Game_SwitchDate";
    }

    @Override
    protected void refreshFilterViews() {
        // Needs a non-null selectedFilter and shows its month in the long month-year format with
        // the first letter capitalized.
        titleView.setText(StringUtil.capitalize(FrenchDateUtils.MONTH_YEAR_LONG_FORMAT.format(selectedFilter.releaseDate)));
    }

    @Override
    protected String getScreenName() {
        return "Games_Released";
    }

    @Override
    protected Bundle getEventData() {
        // The capacity of 2 matches the two keys put below.
        Bundle bundle = new Bundle(2);
        bundle.putString("month", getMonth());
        bundle.putString("year", getYear());

        return bundle;
    }

    @Override
    protected Screen getTagScreen() {
        return Screen.GAMES_RELEASE;
    }

    @Override
    protected HashMap<String, String> createTagParams() {
        HashMap<String, String> params = new HashMap<>(1);
        // Month and year are plain String.valueOf output, so month value 3 appears as "3", not
        // "03".
        params.put("query", getMonth() + "/" + getYear());
        return params;
    }

    @Override
    protected GameReleaseDate getDefaultFilter() {
        return new GameReleaseDate(YearMonth.now());
    }

    @Override
    protected String getFilterLabel(GameReleaseDate item) {
        // The label is built from selectedFilter's date rather than from the item argument, using
        // formatOrEmpty with YEAR_MONTH_FORMAT.
        return FrenchDateUtils.formatOrEmpty(selectedFilter.releaseDate, FrenchDateUtils.YEAR_MONTH_FORMAT);
    }

    private String getMonth() {
        return String.valueOf(selectedFilter.releaseDate.getMonthValue());
    }

    private String getYear() {
        return String.valueOf(selectedFilter.releaseDate.getYear());
    }

    @Override
    protected List<GameReleaseDate> loadFilters() {
        List<GameReleaseDate> filters = new ArrayList<>();
        // one entry per month, starting 1200 months before the current one
        YearMonth date = YearMonth.now().minusMonths(1200L);

        // With i from 0 to 2399, index 1200 is the current month and the last entry is 1199 months
        // ahead; the default filter equals the entry at index 1200 because equality compares only
        // releaseDate.
        for (int i = 0; i < 2400; i++) {
            filters.add(new GameReleaseDate(date));
            date = date.plusMonths(1L);
        }

        return filters;
    }

    @Override
    protected DefaultBeanListFragment<Game>.DefaultBeanListCardViewAdapter createAdapter(EasyRecyclerContainerView<Game> containerView) {
        return new ReleaseGameCardAdapter(containerView);
    }

    /**
     * equals and hashCode use only releaseDate, so a filter with a cached label and one without
     * still match.
     */
    static class GameReleaseDate implements IFilterContent {

        private String label;
        private YearMonth releaseDate;

        GameReleaseDate(YearMonth date) {
            releaseDate = date;
        }

        /**
         * Reads fields in the order writeToParcel writes them: flag, getYear(), getMonthValue(), label. A flag other
         * than 1 leaves releaseDate null.
         */
        private GameReleaseDate(Parcel source) {
            if (source.readInt() == 1) {
                releaseDate = YearMonth.of(source.readInt(), source.readInt());
            }
            label = source.readString();
        }

        /**
         * Synchronized so that concurrent callers build the label only once; once cached, the
         * label is also parceled, so a restored copy keeps it.
         */
        private synchronized String buildLabel() {
            if (label == null) {
                label = FrenchDateUtils.MONTH_YEAR_LONG_FORMAT.format(releaseDate);
            }
            return label;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GameReleaseDate that = (GameReleaseDate) o;

            return releaseDate != null ? releaseDate.equals(that.releaseDate) : that.releaseDate == null;

        }

        @Override
        public int hashCode() {
            return releaseDate != null ? releaseDate.hashCode() : 0;
        }

        @Override
        public String text() {
            return StringUtil.capitalize(buildLabel());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // presence flag, then year and month
            if (releaseDate == null) {
                dest.writeInt(0);
            } else {
                dest.writeInt(1);
                dest.writeInt(releaseDate.getYear());
                dest.writeInt(releaseDate.getMonthValue());
            }
            // The label is written even when null, and the Parcel constructor reads it back last
            // to match this order.
            dest.writeString(label);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        /**
         * createFromParcel goes through the private Parcel constructor, so reading must follow the
         * write order in writeToParcel.
         */
        public static final Creator<GameReleaseDate> CREATOR = new Creator<GameReleaseDate>() {
            @Override
            public GameReleaseDate createFromParcel(Parcel source) {
                return new GameReleaseDate(source);
            }

            @Override
            public GameReleaseDate[] newArray(int size) {
                return new GameReleaseDate[size];
            }
        };
    }

    protected class ReleaseGameCardAdapter extends GameListFragment<GameReleaseDate>.GameCardAdapter {

        public ReleaseGameCardAdapter(EasyRecyclerContainerView<Game> containerView) {
            super(containerView);
        }

        @Override
        protected NativeAdPresenter<Game, OfflineAdViewHolder> createRenderer() {
            // ReleaseGameAdapter replaces the inherited FavoriteGamesAdapter, so rows get neither
            // the rank prefix nor the login-dependent favourite check.
            return new ReleaseGameAdapter<>(inflater);
        }
    }
}
