/*
 * Configures the shared video summary block for the gaming live category through fixed override
 * values.
 */
package com.quabezo.ui.fragment.block.summary.videos;

import com.quabezo.R;

public class GamingLiveVideoSummaryBlockFragment extends VideoSummaryBlockFragment {

    @Override
    protected int getTitleRes() {
        return R.string.gaming_live;
    }

    @Override
    protected int getTypeId() {
        // Passed to the full video list's arguments and, as the string "6", to the action event.
        return 6;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Videos_Gaming_Live";
    }

    @Override
    protected String getSummaryType() {
        return "gaming_lives";
    }

    @Override
    protected String getSwipeLabel() {
        return "Videos_Gaming_Live_Horizontal_List";
    }
}
