/*
 * Base for game carousels. It builds its cells with a GameCellPresenter, compact or not according
 * to isCompact, and opens a GameListFragment for the full list. It turns Realm off, so
 * offlineResults stays null and holders are never added to the offline change listener, though
 * they still register on the EventBus. Subclasses supply the type id, the title resource and the
 * summary key; the type id feeds both the list arguments and the action event.
 */
package com.quabezo.ui.fragment.block.summary.games;

import androidx.annotation.StringRes;

import com.quabezo.models.api.games.Game;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity;
import com.quabezo.ui.fragment.block.summary.AbstractSummaryBlockFragment;
import com.quabezo.ui.fragment.homepage.list.game.GameListFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import a5.GameCellPresenter;
import app.cells.OfflineAdViewHolder;
import card.presenter.NativeAdPresenter;

public abstract class GameSummaryBlockFragment extends AbstractSummaryBlockFragment<Game> {

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Game> containerView) {
        return new Adapter(containerView);
    }

    /**
     * The title text and the title resource both go to the list screen, with the flag set to true.
     */
    @Override
    protected void openFullList() {
        startActivity(DefaultFragmentToolbarActivity.createIntent(
                getContext(),
                getTitle(),
                GameListFragment.class,
                GameListFragment.createArguments(getTypeId(), getTitleRes(), true)));
    }

    @Override
    protected Class<?> getDataClass() {
        return Game.class;
    }


    @Override
    protected String getTitle() {
        return getString(getTitleRes());
    }

    @Override
    protected JVActionEvent createActionEvent() {
        return new JVActionEvent.Builder(getTypeId()).build();
    }

    protected abstract int getTypeId();

    @StringRes
    protected abstract int getTitleRes();

    /**
     * Passed to the presenter when the adapter is built; ReleaseGameSummaryBlockFragment turns it
     * on.
     */
    protected boolean isCompact() {
        return false;
    }

    @Override
    protected boolean shouldOpenRealm() {
        return false;
    }

    protected class Adapter extends AbstractSummaryBlockFragment<Game>.AbstractAdapter {

        public Adapter(EasyRecyclerContainerView<Game> view) {
            super(view);
        }

        @Override
        protected NativeAdPresenter<Game, OfflineAdViewHolder> createCellFactory() {
            // mInflater comes from the base adapter, and isCompact is read once here, so changing
            // it later has no effect on an adapter that already exists.
            return new GameCellPresenter(mInflater, GameSummaryBlockFragment.this.isCompact());
        }
    }
}
