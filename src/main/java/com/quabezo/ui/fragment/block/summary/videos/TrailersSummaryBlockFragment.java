/*
 * Configures the shared video summary block for the trailers category through fixed override
 * values.
 */
package com.quabezo.ui.fragment.block.summary.videos;

import com.quabezo.R;

public class TrailersSummaryBlockFragment extends VideoSummaryBlockFragment {

    @Override
    protected int getTitleRes() {
        return R.string.trailers;
    }

    @Override
    protected int getTypeId() {
        // Passed to the full video list's arguments and, as the string "14", to the action event.
        return 14;
    }

    @Override
    protected String getReadMoreLabel() {
        return "Videos_Trailers";
    }

    @Override
    protected String getSummaryType() {
        return "trailers";
    }

    @Override
    protected String getSwipeLabel() {
        return "Videos_Trailers_Horizontal_List";
    }
}
