/*
 * Configures the shared video summary block for the gameplay category through fixed override
 * values.
 */
package com.quabezo.ui.fragment.block.summary.videos;

import com.quabezo.R;

public class GameplaySummaryBlockFragment extends VideoSummaryBlockFragment {

    @Override
    protected int getTitleRes() {
        return R.string.gameplay;
    }

    @Override
    protected int getTypeId() {
        // Passed to the full video list's arguments and, as the string "20", to the action event.
        return 20;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Videos_Gameplay";
    }

    @Override
    protected String getSummaryType() {
        return "gameplays";
    }

    @Override
    protected String getSwipeLabel() {
        return "Videos_Gameplay_Horizontal_List";
    }
}
