/*
 * Configures the shared video summary block for the teasers category through fixed override
 * values.
 */
package com.quabezo.ui.fragment.block.summary.videos;

import com.quabezo.R;

public class TeasersSummaryBlockFragment extends VideoSummaryBlockFragment {

    @Override
    protected int getTitleRes() {
        return R.string.teasers;
    }

    @Override
    protected int getTypeId() {
        // Passed to the full video list's arguments and, as the string "15", to the action event.
        return 15;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Videos_Clips";
    }

    @Override
    protected String getSummaryType() {
        return "extracts";
    }

    @Override
    protected String getSwipeLabel() {
        return "Videos_Clips_Horizontal_List";
    }
}
