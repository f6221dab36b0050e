/*
 * Game carousel for the summary's "trending" slice, using type id 16 for its full list and action
 * event, and its own Read_more and Swipe analytics labels.
 */
package com.quabezo.ui.fragment.block.summary.games;

import com.quabezo.R;

public class TrendingSummaryBlockFragment extends GameSummaryBlockFragment {
    @Override
    protected int getTypeId() {
        return 16;
    }

    @Override
    protected int getTitleRes() {
        return R.string.current_games;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Games_Trending";
    }

    @Override
    protected String getSummaryType() {
        return "trending";
    }

    @Override
    protected String getSwipeLabel() {
        return "Games_Trending_Horizontal_List";
    }
}
