/*
 * Configures the shared video summary block for the reports category through fixed override
 * values.
 */
package com.quabezo.ui.fragment.block.summary.videos;

import com.quabezo.R;

public class ReportsSummaryBlockFragment extends VideoSummaryBlockFragment {

    @Override
    protected int getTitleRes() {
        return R.string.reports;
    }

    @Override
    protected int getTypeId() {
        // Passed to the full video list's arguments and, as the string "17", to the action event.
        return 17;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Videos_Report";
    }

    @Override
    protected String getSummaryType() {
        return "coverages";
    }

    @Override
    protected String getSwipeLabel() {
        return "Videos_Report_Horizontal_List";
    }
}
