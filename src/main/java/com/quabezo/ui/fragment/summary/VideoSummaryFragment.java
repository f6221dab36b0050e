/*
 * Supplies the fixed settings that the shared summary fragment base reads to build the videos
 * summary screen. These are nine section view ids, a layout, a banner string resource, a sections
 * key, an action type and a screen name. The base class decides when each getter is called.
 */
package com.quabezo.ui.fragment.summary;

import com.quabezo.R;
import com.quabezo.ui.fragment.common.AbstractSummaryFragment;

/**
 * Fragment for showing Videos summary
 */
public class VideoSummaryFragment extends AbstractSummaryFragment {

    /**
     * Ids of the section views in the layout, in display order. The array is static, so every
     * instance returns this same array.
     */
    private static int sectionIds[] = new int[]{
            R.id.chronicles,
            R.id.trailers,
            R.id.gaming_live,
            R.id.gameplay,
            R.id.tests,
            R.id.reports,
            R.id.making_of,
            R.id.teasers,
            R.id.replay};

    @Override
    protected int[] getBlockFragmentIds() {
        return sectionIds;
    }

    /**
     * The count is a literal and is not derived from sectionIds.length, so it only matches the
     * nine ids while both are edited together.
     */
    protected int getSectionCount() {
        return 9;
    }

    @Override
    protected int getBannerPosition() {
        // Despite the getter's name, the value returned is a string resource id.
        return R.string.videos_banner;
    }

    public String getSectionsKey() {
        return "Video_sections";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_summary;
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }

    @Override
    protected int getActionType() {
        return 9;
    }

    @Override
    public String getGaScreenName() {
        return "Videos";
    }
}
