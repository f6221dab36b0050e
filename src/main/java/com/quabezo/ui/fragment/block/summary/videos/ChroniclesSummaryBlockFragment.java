/*
 * Configures the shared video summary block for the chronicles category through fixed override
 * values.
 */
package com.quabezo.ui.fragment.block.summary.videos;

import com.quabezo.R;

public class ChroniclesSummaryBlockFragment extends VideoSummaryBlockFragment {

    @Override
    protected int getTitleRes() {
        return R.string.chronicles;
    }

    @Override
    protected int getTypeId() {
        // Passed to the full video list's arguments and, as the string "19", to the action event.
        return 19;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Videos_Shows";
    }

    @Override
    protected String getSummaryType() {
        return "chronicles";
    }

    @Override
    protected String getSwipeLabel() {
        return "Videos_Shows_Horizontal_List";
    }
}
