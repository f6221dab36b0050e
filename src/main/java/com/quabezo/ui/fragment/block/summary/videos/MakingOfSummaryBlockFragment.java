/*
 * Configures the shared video summary block for the making-of category through fixed override
 * values.
 */
package com.quabezo.ui.fragment.block.summary.videos;

import com.quabezo.R;

public class MakingOfSummaryBlockFragment extends VideoSummaryBlockFragment {

    @Override
    protected int getTitleRes() {
        return R.string.making_of;
    }

    @Override
    protected int getTypeId() {
        // Passed to the full video list's arguments and, as the string "16", to the action event.
        return 16;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Videos_Makingof";
    }

    @Override
    protected String getSummaryType() {
        return "makingofs";
    }

    @Override
    protected String getSwipeLabel() {
        return "Videos_Makingof_Horizontal_List";
    }
}
