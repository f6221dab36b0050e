/*
 * Lists Video items as fragment type 7, with behaviour chosen by the "video_type" argument that
 * onCreate reads, which is -1 when absent. That type selects the tagging screen, the default title
 * and the types or categories strings for requests. Only type 19 turns on filtering by Chronicle,
 * whose list is the configured chronicles sorted and preceded by an "all" entry with id -1. A
 * selected chronicle with a non-negative id sets the title, the tag query and the show filter; a
 * null selection or a negative id means all. Cards render through BigCardPresenter.
 */
package com.quabezo.ui.fragment.homepage.list.video;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.quabezo.R;
import com.quabezo.models.api.config.Chronicle;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.fragment.common.FilteredRecyclerFragment;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.quabezo.ui.fragment.homepage.list.DefaultBeanListFragment;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import card.presenter.BigCardPresenter;
import card.presenter.NativeAdPresenter;

import app.cells.OfflineAdViewHolder;

public class VideoListFragment extends FilteredRecyclerFragment<Video, Chronicle> {
    /**
     * Assigned in onCreate; before that it holds 0, which matches none of the switch cases below.
     */
    private int videoType;

    /**
     * Delegates with a null showType, so no default chronicle is preselected.
     */
    public static Bundle createArguments(@StringRes int title, Integer videoType) {
        return createArgumentsWithShowType(title, videoType, null);
    }

    public static Bundle createArgumentsWithShowType(@StringRes int title, Integer videoType, Integer showType) {
        Bundle b = AbstractRecyclerFragment.createArguments(7);

        // Keys are only put for non-null values; onCreate and getDefaultFilter read a missing key
        // as -1.
        if (videoType != null) {
            b.putInt("video_type", videoType);
        }
        b.putInt("title", title);

        if (showType != null) {
            b.putInt("showType", showType);
        }

        return b;
    }

    @Override
    protected void refreshFilterViews() {
        // The title changes only when filtering is on (type 19); a null or negative-id chronicle
        // shows the all_chronicles text.
        if (isFilterEnabled()) {
            if (selectedFilter != null && selectedFilter.getId() >= 0) {
                titleView.setText(selectedFilter.getName());
            } else {
                titleView.setText(R.string.all_chronicles);
            }
        }
    }

    @Override
    protected Chronicle getDefaultFilter() {
        // A missing "showType" gives -1 and so a null default filter; otherwise the chronicle
        // comes from Config by that id.
        int showType = getArguments().getInt("showType", -1);
        if (showType >= 0) {
            return Config.getChronicle(showType);
        }
        return null;
    }

    @Override
    protected String getFilterLabel(Chronicle item) {
        // A null or negative-id chronicle gives "All"; otherwise every space becomes an
        // underscore, so "Foo Bar" gives "Foo_Bar".
        return item == null || item.getId() < 0 ? "All" : item.getName().replaceAll(" ", "_");
    }

    @Override
    protected DefaultBeanListFragment<Video>.DefaultBeanListCardViewAdapter createAdapter(EasyRecyclerContainerView<Video> containerView) {
        return new VideoCardAdapter(containerView);
    }

    @Override
    protected Screen getTagScreen() {
        // Type 20 has a default title but no screen here, so it returns null like any other
        // unmatched type.
        switch (videoType) {
            case 19:
                return Screen.VIDEOS_SHOW;
            case 15:
                return Screen.VIDEOS_CLIP;
            case 16:
                return Screen.VIDEOS_MAKINGOF;
            case 145:
                return Screen.VIDEOS_TESTS;
            case 14:
                return Screen.VIDEOS_TRAILER;
            case 6:
                return Screen.VIDEOS_GAMING_LIVE;
            case 72:
                return Screen.VIDEOS_REPLAY;
            case 17:
                return Screen.VIDEOS_REPORT;
        }

        return null;
    }

    @Override
    protected HashMap<String, String> createTagParams() {
        // The name of a real chronicle becomes the "query" parameter only for type 19; all other
        // cases use the superclass parameters.
        if (videoType == 19 && selectedFilter != null && selectedFilter.getId() >= 0) {
            HashMap<String, String> params = new HashMap<>(1);
            params.put("query", selectedFilter.getName());
            return params;
        }

        return super.createTagParams();
    }

    @Override
    protected Class<? extends Video> getDataClass() {
        return Video.class;
    }

    @Override
    protected List<Chronicle> loadFilters() {
        List<Chronicle> chronicles = new ArrayList<>();
        // SparseArray values are copied by index with valueAt, then sorted by Chronicle's natural
        // ordering.
        SparseArray<Chronicle> chronicleList = Config.getChronicles();

        for (int i = 0; i < chronicleList.size(); i++) {
            chronicles.add(chronicleList.valueAt(i));
        }

        Collections.sort(chronicles);
        // The "all" entry is inserted after sorting so it stays at index 0, and its id of -1
        // satisfies the id < 0 checks elsewhere.
        chronicles.add(0, new Chronicle(-1, getString(R.string.all_chronicles)));

        return chronicles;
    }

    @Override
    protected String getFilterCategory() {
        return "Videos_Shows_";
    }

    @Override
    protected String getDefaultTitle() {
        switch (videoType) {
            case 16:
                return "Videos_Makingof";
            case 145:
                return "Videos_Tests";
            case 14:
                return "Videos_Trailers";
            case 15:
                return "Videos_Clips";
            case 72:
                return "Videos_Replay";
            case 6:
                return "Videos_Gaming_Live";
            case 17:
                return "Videos_Report";
            case 20:
                return "Videos_Gameplay";
        }

        return null;
    }

    @Override
    protected String getCategories() {
        // With no video_type (-1), requests use category 13 and getTypes returns null; with a
        // type, categories is null and the type string is sent instead.
        if (videoType < 0) {
            return Integer.toString(13);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, and getArguments() must be non-null; every videoType switch
        // and check depends on this value.
        videoType = getArguments().getInt("video_type", -1);
    }

    @Override
    protected boolean isFilterEnabled() {
        return videoType == 19;
    }

    @NonNull
    @Override
    protected int[] getBannerUnitIds() {
        // Reuses the static mtfPositions array from JVBeanRecyclerFragment rather than a list of
        // its own.
        return JVBeanRecyclerFragment.mtfPositions;
    }

    @Override
    protected String getShowFilter() {
        // The show filter is the chronicle id as a decimal string, under the same conditions as
        // the tag query.
        return videoType == 19 && selectedFilter != null && selectedFilter.getId() >= 0 ?
                Integer.toString(selectedFilter.getId()) :
                null;
    }

    @Override
    protected String getTypes() {
        // Sends the numeric type as a string, so type 145 gives "145"; a missing type gives null.
        return videoType >= 0 ? String.valueOf(videoType) : null;
    }

    @Override
    protected void loadInitialSuper() {
        super.loadInitialSuper();
    }

    @Override
    public boolean hasBanner() {
        return true;
    }

    @Override
    protected int getNativeAdUnitRes() {
        return R.string.videos_native;
    }

    @Override
    protected int getMediaAspectRatio() {
        // A fixed ratio value for every video type, passed as is to the superclass.
        return 2;
    }

    @Override
    public boolean hasInsertedAds() {
        return true;
    }

    @Override
    protected int getBannerPosition() {
        return R.string.videos_banner;
    }

    private final class VideoCardAdapter extends DefaultBeanListFragment<Video>.DefaultBeanListCardViewAdapter {
        VideoCardAdapter(EasyRecyclerContainerView<Video> containerView) {
            super(containerView);
        }

        @Override
        protected NativeAdPresenter<Video, OfflineAdViewHolder> createRenderer() {
            // The presenter gets getScreenName() when the adapter creates the renderer.
            return new BigCardPresenter<>(inflater, getScreenName());
        }
    }
}
