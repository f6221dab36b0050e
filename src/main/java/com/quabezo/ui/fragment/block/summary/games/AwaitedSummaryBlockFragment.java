/*
 * Game carousel for the summary's "awaited" slice, using type id 17 for its full list and action
 * event, and its own Read_more and Swipe analytics labels.
 */
package com.quabezo.ui.fragment.block.summary.games;

import com.quabezo.R;

public class AwaitedSummaryBlockFragment extends GameSummaryBlockFragment {
    @Override
    protected int getTypeId() {
        return 17;
    }

    @Override
    protected int getTitleRes() {
        return R.string.hot_games;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Games_ComingSoon";
    }

    @Override
    protected String getSummaryType() {
        return "awaited";
    }

    @Override
    protected String getSwipeLabel() {
        return "Games_ComingSoon_Horizontal_List";
    }
}
