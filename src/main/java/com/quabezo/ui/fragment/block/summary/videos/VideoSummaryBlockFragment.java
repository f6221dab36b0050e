/*
 * Supplies the video-specific half of a summary block, where each subclass only names a title
 * resource and a numeric type id. Those two values drive the block title, the full-list screen it
 * opens and the action event it builds. Cards come from an inner adapter whose presenter is built
 * with the inflater and the sections key.
 */
package com.quabezo.ui.fragment.block.summary.videos;

import cards.InflatingPresenter;

import androidx.annotation.StringRes;

import app.cells.OfflineAdViewHolder;

import card.presenter.NativeAdPresenter;

import com.quabezo.models.api.videos.Video;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity;
import com.quabezo.ui.fragment.block.summary.AbstractSummaryBlockFragment;
import com.quabezo.ui.fragment.homepage.list.video.VideoListFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

public abstract class VideoSummaryBlockFragment extends AbstractSummaryBlockFragment<Video> {

    @StringRes
    protected abstract int getTitleRes();

    protected abstract int getTypeId();

    @Override
    protected void openFullList() {
        // The toolbar title and the list arguments both come from getTitleRes, so the header and
        // the listed category stay matched.
        startActivity(DefaultFragmentToolbarActivity.createIntent(getContext(), getTitle(), VideoListFragment.class,
                VideoListFragment.createArguments(getTitleRes(), getTypeId())));
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Video> container) {
        return new VideoCardAdapter(container);
    }

    @Override
    protected Class<?> getDataClass() {
        return Video.class;
    }

    @Override
    protected String getTitle() {
        return getString(getTitleRes());
    }

    protected String getSectionsKey() {
        return "Video_sections";
    }

    @Override
    protected JVActionEvent createActionEvent() {
        // The type id is sent as a decimal string, so a type of 19 becomes the types value "19".
        return new JVActionEvent.Builder(7).types(Integer.toString(getTypeId())).build();
    }

    protected class VideoCardAdapter extends AbstractSummaryBlockFragment<Video>.AbstractAdapter {

        VideoCardAdapter(EasyRecyclerContainerView<Video> container) {
            super(container);
        }

        @Override
        protected NativeAdPresenter<Video, OfflineAdViewHolder> createCellFactory() {
            return new InflatingPresenter<>(mInflater, getSectionsKey());
        }
    }

}
