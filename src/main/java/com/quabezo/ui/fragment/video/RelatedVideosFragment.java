/*
 * Paged list of videos related to a given video id, loaded through the base recycler fragment's
 * action event. Loaded pages lose every video without an mp4. When the host is VideoPlayerActivity
 * and has no next video yet, the fragment picks one for it. The selected flag comes from the
 * defaultPage argument or the saved state, and the pager updates it. It decides whether reporting
 * and page-view tracking reach the base class. In landscape an extra header row is added after the
 * optional banner.
 */
package com.quabezo.ui.fragment.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.VideoPlayerActivity;
import com.quabezo.ui.fragment.common.PagerFragment;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import app.support.FrenchDateUtils;
import app.support.ImageLoader;

import java.util.Iterator;

import org.threeten.bp.Duration;

public class RelatedVideosFragment extends AbstractRecyclerFragment<Video> implements PagerFragment.OnPageSelectedListener {

    private boolean selected;

    public static RelatedVideosFragment newInstance(int videoId) {
        RelatedVideosFragment relatedVideosFragment = new RelatedVideosFragment();
        Bundle arguments = AbstractRecyclerFragment.createArguments(6);
        // getActionEvent reads the video id back from beanId to request the related list.
        arguments.putInt("beanId", videoId);
        relatedVideosFragment.setArguments(arguments);
        return relatedVideosFragment;
    }

    @Override
    public void onContentLoaded(Content<Video> content) {
        // Null content skips filtering and goes straight to the base class.
        if (content != null) {
            // Do not display videos without mp4.
            Iterator<Video> iterator = content.getData().iterator();
            // Removal goes through the iterator so the list can be changed while looping. The same
            // content object is then passed to super, so the base class never sees the removed
            // videos.
            while (iterator.hasNext()) {
                Video video = iterator.next();
                if (!video.hasMp4Video()) {
                    iterator.remove();
                }
            }
            if (getActivity() instanceof VideoPlayerActivity) {
                // An existing nextVideo is never replaced, and an empty list after filtering
                // leaves it unset.
                if (!content.getData().isEmpty() && ((VideoPlayerActivity) getActivity()).nextVideo == null) {
                    // Pick the first video that was not watched yet
                    Video next = content.getData().get(0);
                    ((VideoPlayerActivity) getActivity()).nextVideo = next;
                    // Trace for [A watched, B not watched, C]: idx 0 keeps A, idx 1 moves to B,
                    // idx 2 sees B unwatched and stops, so B is chosen. If every video was
                    // watched, the last one ends up chosen.
                    for (int idx = 0; idx < content.getData().size(); idx++) {
                        if (VideoPlayerActivity.watchedVideoIds.contains(next.getId())) {
                            next = content.getData().get(idx);
                            ((VideoPlayerActivity) getActivity()).nextVideo = next;
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        super.onContentLoaded(content);
    }

    @Override
    public void onSelectionChanged(boolean selected) {
        // The pager host calls this on every page change. Reporting runs first, then tracking only
        // for the newly selected page.
        this.selected = selected;
        reportCurrentFragment();
        if (selected) {
            trackPageView();
        }
    }

    @Override
    protected void reportCurrentFragment() {
        // Only the selected page reports itself, so the hidden tab in a pager does not claim to be
        // the current fragment.
        if (selected) {
            super.reportCurrentFragment();
        }
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<Video> view) {
        return new Adapter(view);
    }

    @Override
    protected Class<? extends Video> getDataClass() {
        return Video.class;
    }

    @Override
    protected void trackPageView() {
        // Page views are counted only while this page is the selected one, which also covers the
        // call from onSelectionChanged.
        if (selected) {
            super.trackPageView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // If the host sets no defaultPage argument, the fragment counts as selected. After
            // recreation the saved flag is used instead.
            selected = getArguments().getBoolean("defaultPage", true);
        } else {
            selected = savedInstanceState.getBoolean("selected");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selection so onCreate can restore it after recreation.
        outState.putBoolean("selected", selected);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        TextView durationView;

        TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            durationView = itemView.findViewById(R.id.duration);
        }

    }

    private class Adapter extends AbstractAdapter<ViewHolder> {

        public Adapter(EasyRecyclerContainerView<Video> view) {
            super(view);
        }

        private boolean isLandscape() {
            // The getHost check stops getResources from being called while the fragment is
            // detached; in that case portrait is assumed.
            return getHost() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        @Override
        public int getScrollableHeaderCount() {
            // Landscape adds exactly one extra header, the "more videos" header, on top of the
            // base headers.
            return super.getScrollableHeaderCount() + (isLandscape() ? 1 : 0);
        }

        @Override
        protected int getScrollableHeaderViewType(int section) {
            // The header comes after the optional banner.
            if (isLandscape() && section == (RelatedVideosFragment.this.hasBanner() ? 1 : 0)) {
                return R.id.more_video_header_type;
            } else {
                return super.getScrollableHeaderViewType(section);
            }
        }

        @NonNull
        @Override
        protected View onCreateCellView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.cell_more_videos, parent, false);
        }

        @Override
        protected View onCreateScrollableHeaderView(ViewGroup parent, int viewType) {
            // Only the custom header type is inflated here; the banner and other headers are left
            // to the base adapter.
            if (viewType == R.id.more_video_header_type) {
                return inflater.inflate(R.layout.header_more_videos, parent, false);
            }
            return super.onCreateScrollableHeaderView(parent, viewType);
        }

        @NonNull
        @Override
        protected ViewHolder onCreateViewHolder(View itemView, ViewGroup parent, int viewType) {
            return new ViewHolder(itemView);
        }

        @Override
        protected void onBindData(final ViewHolder holder, final Video video, int rawItemViewType, int itemViewType) {
            super.bindItemClick(holder, video, rawItemViewType, itemViewType);

            // Images are resized to the dimension resources so every cell loads a thumbnail of the
            // same size.
            int width = getResources().getDimensionPixelSize(R.dimen.more_video_image_width);
            int height = getResources().getDimensionPixelSize(R.dimen.more_video_image_height);

            ImageLoader.with(RelatedVideosFragment.this.getContext())
                    .loadString(video.getImageUrl())
                    .resize(width, height)
                    .into(holder.imageView);

            holder.titleView.setText(video.getTitle());
            // The duration is treated as seconds and converted to a Duration before formatting.
            holder.durationView.setText(FrenchDateUtils.formatDuration(Duration.ofSeconds(video.getDuration())));

            // This listener is set after bindItemClick, so a tap runs the code below.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current activity is finished before the player starts with the tapped
                    // video, so the old player is not left on the back stack. The start call still
                    // uses getActivity.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    VideoPlayerActivity.start(getActivity(), video, RelatedVideosFragment.this.getScreenName());
                }
            });
        }

    }

    @Override
    protected JVActionEvent getActionEvent() {
        // The request data carries only the video id from the arguments, which is why the Bundle
        // is sized for one entry.
        Bundle data = new Bundle(1);
        data.putInt("beanId", getArguments().getInt("beanId"));
        return new JVActionEvent.Builder(actionCode)
                .data(data)
                .build();
    }

    @Override
    protected String getScreenName() {
        return "Videos_Related";
    }

    @Override
    protected int getPerPage() {
        // Five related videos are requested per page.
        return 5;
    }

    @Override
    protected boolean hasSwipeToRefresh() {
        // Swipe-to-refresh is turned off for this list.
        return false;
    }

    @Override
    protected Screen getTagScreen() {
        return Screen.VIDEOS_RELATED;
    }

}
