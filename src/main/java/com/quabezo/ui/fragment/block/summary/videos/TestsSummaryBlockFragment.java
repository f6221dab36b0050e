/*
 * Configures the shared video summary block for the tests category through fixed override values.
 */
package com.quabezo.ui.fragment.block.summary.videos;

import com.quabezo.R;

public class TestsSummaryBlockFragment extends VideoSummaryBlockFragment {

    @Override
    protected int getTitleRes() {
        return R.string.tests;
    }

    @Override
    protected int getTypeId() {
        // Passed to the full video list's arguments and, as the string "145", to the action event.
        return 145;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Videos_Tests";
    }

    @Override
    protected String getSummaryType() {
        return "reviews";
    }

    @Override
    protected String getSwipeLabel() {
        return "Videos_Tests_Horizontal_List";
    }
}
