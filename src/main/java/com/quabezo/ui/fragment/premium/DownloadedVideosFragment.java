/*
 * Lists the downloaded videos other than the one passed in, loading them asynchronously from Realm
 * and highlighting the video now selected. requestPage starts the query and registers the fragment
 * as the change listener. onChange unregisters it on the first delivery, converts a snapshot into
 * wrappers, hands them to onPageLoaded and tags the page once. currentVideoId comes from the
 * arguments or the saved state, and it changes on clicks and on VideoPlayerActivity.ValueHolder
 * events. Each attached view holder subscribes to the same event so it can update its own
 * highlight.
 */
package com.quabezo.ui.fragment.premium;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.quabezo.R;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.realm.premium.OfflineBean;
import com.quabezo.models.realm.premium.content.RealmVideo;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.VideoPlayerActivity;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import app.support.FrenchDateUtils;
import app.support.ImageLoader;

import java.util.ArrayList;

import org.threeten.bp.Duration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadedVideosFragment extends AbstractRecyclerFragment<RealmVideo.Wrapper> implements RealmChangeListener<RealmResults<OfflineBean>> {

    /**
     * Kept so onChange can remove the listener that requestPage added.
     */
    private RealmResults<OfflineBean> results;
    /**
     * Id of the highlighted video. It is saved across recreation and changes on clicks and events,
     * unlike the "currentVideoId" argument that the query excludes.
     */
    private int currentVideoId;

    public static DownloadedVideosFragment newInstance(int videoId, String from) {
        Bundle arguments = createArguments(6);
        arguments.putInt("currentVideoId", videoId);
        arguments.putString("From", from);
        DownloadedVideosFragment fragment = new DownloadedVideosFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected Screen getTagScreen() {
        return Screen.VIDEOS_RELATED;
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<RealmVideo.Wrapper> host) {
        return new Adapter(host);
    }

    @Override
    protected Class<? extends RealmVideo.Wrapper> getDataClass() {
        return RealmVideo.Wrapper.class;
    }

    @Override
    public void onChange(RealmResults<OfflineBean> results) {
        // The listener is removed on the first result, which makes each requestPage a one-shot
        // load. Later Realm changes do not reach the list until requestPage runs again.
        this.results.removeChangeListener(this);
        // Skips the update when the fragment is no longer attached, because building wrappers
        // needs a Context.
        if(isAdded() && getContext() != null) {
            // createSnapshot gives a fixed list that live updates cannot change.
            // Collections2.transform returns a lazy view, so copying it into an ArrayList runs
            // each conversion once. Items without a video become null entries.
            onPageLoaded(new ArrayList<>(Collections2.transform(results.createSnapshot(), new Function<OfflineBean, RealmVideo.Wrapper>() {
                @Override
                public RealmVideo.Wrapper apply(OfflineBean item) {
                    return  item != null && item.getVideo() != null ? new RealmVideo.Wrapper(getContext(), item.getVideo()) : null;
                }
            })));

            // firstPageTagged is cleared by requestPage(true), so the page view is tracked once
            // per reset.
            if (!firstPageTagged) {
                firstPageTagged = true;
                trackPageView();
            }
        }
    }

    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View root, Bundle savedInstanceState) {
        // A fresh fragment starts from the argument. A recreated one keeps the last selection it
        // saved, which may differ after clicks or events.
        if(savedInstanceState == null) {
            currentVideoId = getArguments().getInt("currentVideoId");
        } else {
            currentVideoId = savedInstanceState.getInt("currentVideoId");
        }

        super.onCreateViewSpecific(inflater, root, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentVideoId", currentVideoId);
    }

    @Subscribe
    public final void onSelectedVideo(VideoPlayerActivity.ValueHolder event) {
        currentVideoId = event.getValue();
    }

    private class Adapter extends AbstractAdapter<ViewHolder> {

        public Adapter(EasyRecyclerContainerView<RealmVideo.Wrapper> host) {
            super(host);
        }

        private boolean isLandscape() {
            // getHost is checked first because getResources throws when the fragment is not
            // attached to a host.
            return DownloadedVideosFragment.this.getHost() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }

        @Override
        public int getScrollableHeaderCount() {
            // Landscape adds one extra scrollable header, the "other downloaded videos" title.
            return super.getScrollableHeaderCount() + (isLandscape() ? 1 : 0);
        }

        @Override
        protected int getScrollableHeaderViewType(int position) {
            // The landscape header follows the banner when there is one. With a banner it sits at
            // index 1, and without one at index 0.
            int landscapeIndex = DownloadedVideosFragment.this.hasBanner() ? 1 : 0;
            return isLandscape() && position == landscapeIndex ? R.id.more_video_header_type : super.getScrollableHeaderViewType(position);
        }

        @NonNull
        @Override
        protected View onCreateCellView(ViewGroup parent, int type) {
            return inflater.inflate(R.layout.cell_more_videos, parent, false);
        }

        @Override
        protected View onCreateScrollableHeaderView(ViewGroup parent, int type) {
            return type == R.id.more_video_header_type ? inflater.inflate(R.layout.header_more_videos, parent, false) : super.onCreateScrollableHeaderView(parent, type);
        }

        @Override
        @NonNull
        protected ViewHolder onCreateViewHolder(View root, ViewGroup parent, int type) {
            return new ViewHolder(root);
        }

        @Override
        protected void onBindData(ViewHolder holder, RealmVideo.Wrapper item, int position, int type) {
            super.bindItemClick(holder, item, position, type);

            // The id is stored so the holder's event handler can compare it against later
            // selections.
            holder.setVideoId(item.getId());

            int imageWidth = getResources().getDimensionPixelSize(R.dimen.more_video_image_width);
            int imageHeight = getResources().getDimensionPixelSize(R.dimen.more_video_image_height);

            ImageLoader.with(DownloadedVideosFragment.this.getContext()).loadString(item.getImageUrl()).resize(imageWidth, imageHeight).into(holder.thumbnail);
            holder.title.setText(item.getTitle());
            // The wrapper's duration is taken as seconds before formatting.
            holder.duration.setText(FrenchDateUtils.formatDuration(Duration.ofSeconds(item.getDuration())));
            holder.setHighlighted(currentVideoId == item.getId());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selection is updated, the current activity is finished if present, and
                    // the player is started for this item with this screen name.
                    currentVideoId = item.getId();
                    if (getActivity() != null) {
                        //Close the activity before starting a new one if possible.
                        getActivity().finish();
                    }

                    VideoPlayerActivity.start(getActivity(), item, DownloadedVideosFragment.this.getScreenName());
                }
            });
        }

        @Override
        protected void onBindScrollableHeader(ViewHolder holder, int position) {
            // The header reuses ViewHolder and only sets its title, so the thumbnail and duration
            // views are left untouched here.
            if (getItemViewType(position) == R.id.more_video_header_type) {
                holder.title.setText(R.string.other_downloaded_videos);
            } else {
                super.onBindScrollableHeader(holder, position);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            // The isRegistered checks keep EventBus from registering a holder twice or
            // unregistering one it does not hold. Only holders on screen receive selection events.
            if(!EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().register(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);

            if(EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().unregister(holder);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            // Clears the stored id so a recycled holder no longer matches the video it showed
            // before.
            holder.setVideoId(-1);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView title;
        TextView duration;

        private int videoId;

        public ViewHolder(View root) {
            super(root);

            thumbnail = root.findViewById(R.id.image);
            title = root.findViewById(R.id.title);
            duration = root.findViewById(R.id.duration);
        }

        public void setVideoId(int videoId) {
            this.videoId = videoId;
        }

        public void setHighlighted(boolean isHighlighted) {
            itemView.setBackgroundColor(isHighlighted ? ContextCompat.getColor(itemView.getContext(), R.color.ice_blue) : Color.TRANSPARENT);
        }

        /**
         * Runs on the main thread because it changes the row's background.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public final void onSelectionChanged(VideoPlayerActivity.ValueHolder event) {
            setHighlighted(event.getValue() == videoId);
        }
    }

    @Override
    public void requestPage(boolean reset) {
        if(reset) {
            firstPageTagged = false;
        }

        // The query excludes the id from the arguments, not the field, so the excluded video stays
        // the one given at creation. Rows without a video are dropped and the newest come first.
        // findAllAsync returns at once, and the data arrives in onChange.
        results = realm.where(OfflineBean.class)
                .equalTo("mStatus", 1)
                .equalTo("mCategory", 13)
                .notEqualTo("mId", getArguments().getInt("currentVideoId"))
                .isNotNull("mVideo")
                .sort("mTimestamp", Sort.DESCENDING)
                .findAllAsync();
        results.addChangeListener(this);
    }

    @Override
    protected String getScreenName() {
        return "Videos_Related";
    }

    @Override
    protected JVActionEvent getActionEvent() {
        // The screen sends no action event.
        return null;
    }

    @Override
    public boolean isPageable() {
        return false;
    }

    @Override
    protected boolean hasSwipeToRefresh() {
        return false;
    }
}
