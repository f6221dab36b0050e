/*
 * Configures the shared video summary block for the replay category through fixed override values.
 */
package com.quabezo.ui.fragment.block.summary.videos;

import com.quabezo.R;

public class ReplaySummaryBlockFragment extends VideoSummaryBlockFragment {

    @Override
    protected int getTitleRes() {
        return R.string.replay;
    }

    @Override
    protected int getTypeId() {
        // Passed to the full video list's arguments and, as the string "72", to the action event.
        return 72;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Videos_Replay";
    }

    @Override
    protected String getSummaryType() {
        return "replays";
    }

    @Override
    protected String getSwipeLabel() {
        return "Videos_Replay_Horizontal_List";
    }
}
