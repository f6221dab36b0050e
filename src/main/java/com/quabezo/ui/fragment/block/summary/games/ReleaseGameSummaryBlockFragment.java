/*
 * Game carousel for the summary's "releases" slice, drawn with compact cells. Its header opens a
 * ReleaseGameListFragment using its own release arguments rather than the type-id-based
 * GameListFragment used by the other game blocks. It keeps type id 15 for the action event used by
 * paginated navigation.
 */
package com.quabezo.ui.fragment.block.summary.games;

import com.quabezo.R;
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity;
import com.quabezo.ui.fragment.homepage.list.game.ReleaseGameListFragment;

public class ReleaseGameSummaryBlockFragment extends GameSummaryBlockFragment {
    /**
     * Replaces the game-list screen with the release list; getTypeId and getTitleRes do not reach
     * these arguments, so the type id only shapes the action event.
     */
    @Override
    protected void openFullList() {
        startActivity(DefaultFragmentToolbarActivity.createIntent(
                getContext(),
                getTitle(),
                ReleaseGameListFragment.class,
                ReleaseGameListFragment.createReleaseArguments()));
    }

    @Override
    protected int getTypeId() {
        return 15;
    }

    @Override
    protected int getTitleRes() {
        return R.string.new_games;
    }

    @Override
    protected boolean isCompact() {
        return true;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Games_Released";
    }

    @Override
    protected String getSummaryType() {
        return "releases";
    }

    @Override
    protected String getSwipeLabel() {
        return "Games_Released_Horizontal_List";
    }
}
