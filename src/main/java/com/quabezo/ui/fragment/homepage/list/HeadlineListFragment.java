/*
 * Shows the home page's headline list as big cards and sends video items to the video player
 * instead of the default opening. Before each loaded page reaches the parent, it clears the user
 * reference on items that implement IUser. Binding an item posts a home tag event, typed as
 * "video" or "card". When a page finishes loading, the home trace is stopped and gets context and
 * session attributes. Ads are on: a banner, inserted native ads and the shared position array from
 * JVBeanRecyclerFragment.
 */
package com.quabezo.ui.fragment.homepage.list;

import androidx.annotation.NonNull;

import app.cells.OfflineAdViewHolder;

import card.presenter.BigCardPresenter;
import card.presenter.NativeAdPresenter;

import com.google.firebase.perf.metrics.Trace;
import com.quabezo.R;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.interfaces.IUser;
import com.quabezo.models.tagging.Screen;
import com.quabezo.ui.activity.VideoPlayerActivity;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.util.collection.IterUtil;

import java.util.List;

import kotlin.Unit;

import tracing.GameTabs;
import tracing.TraceUtil;

/**
 * Fragment to display the headline articles.
 */
public class HeadlineListFragment extends DefaultBeanListFragment<JVContentBean> {

    @Override
    protected DefaultBeanListCardViewAdapter createAdapter(EasyRecyclerContainerView<JVContentBean> rv) {
        // Anonymous adapter that changes three things: big-card rendering, a tag event on bind,
        // and category-based opening.
        return new DefaultBeanListCardViewAdapter(rv) {
            @Override
            protected NativeAdPresenter<JVContentBean, OfflineAdViewHolder> createRenderer() {
                return new BigCardPresenter<>(inflater, getScreenName());
            }

            @Override
            protected void bindItem(OfflineAdViewHolder holder, JVContentBean videosLatest, int position) {
                // The default binding runs first. The tag event below is then posted each time
                // this method binds an item, not only once per item.
                super.bindItem(holder, videosLatest, position);

                // Category 13 is a video
                final String type = videosLatest.getCategory() == 13 ? "video" : "card";
                new TagEvent("home", "clic", type).post();
            }

            @Override
            protected void openItem(JVContentBean content, int position) {
                if (content.getCategory() == 13) {
                    // The cast relies on category 13 items being Video instances; any other class
                    // here would throw ClassCastException.
                    VideoPlayerActivity.start(getActivity(), ((Video) content), getScreenName());
                } else {
                    // Every other category keeps the parent's opening behaviour.
                    super.openItem(content, position);
                }
            }
        };
    }

    @Override
    protected void onContentLoaded(Content<JVContentBean> page) {
        // A null page or null data skips the clearing, but the page is still handed to super
        // below.
        if (page != null && page.getData() != null) {
            for (final JVContentBean item : page.getData()) {
                // Items that don't implement IUser are left untouched. The user reference is
                // cleared before super sees the page.
                if (item instanceof IUser) {
                    ((IUser) item).setUser(null);
                }
            }
        }

        super.onContentLoaded(page);
    }

    @Override
    protected boolean hasPremiumIncitation() {
        final PremiumManager pm = PremiumManager.getInstance(getContext());
        // All three checks must pass. With an empty list, or for a premium user, no incitation is
        // shown, whatever shouldShowIncitation says.
        return !IterUtil.isEmpty(getData()) && !pm.isPremium() && pm.shouldShowIncitation();
    }

    @Override
    protected Class<? extends JVContentBean> getDataClass() {
        return JVContentBean.class;
    }

    @Override
    protected int getBannerPosition() {
        return R.string.games_home_banner;
    }

    @Override
    public boolean hasBanner() { return true; }

    @Override
    protected int getNativeAdUnitRes() { return R.string.games_home_native; }

    @Override
    protected int getMediaAspectRatio() {
        return 2;
    }

    @Override
    public boolean hasInsertedAds() {
        return true;
    }

    @NonNull
    @Override
    protected int[] getBannerUnitIds() {
        return JVBeanRecyclerFragment.mtfPositions;
    }

    @Override
    protected String getScreenName() {
        return "Headlines";
    }

    @Override
    protected Screen getTagScreen() { return null; }

    @Override
    protected boolean shouldLoadDfpBanner() {
        return false;
    }

    @Override
    public void onPageLoaded(List<? extends JVContentBean> page) {
        super.onPageLoaded(page);
        // Super handles the page first. addTraceAttributes is then passed as the callback, so the
        // stopped HOME trace carries context and session attributes.
        GameTabs.HOME.stopTrace(trace -> addTraceAttributes(trace));
    }

    /**
     * Returns Unit.INSTANCE only because the stopTrace callback must produce a value.
     */
    private Unit addTraceAttributes(Trace trace) {
        // Context attributes are added before session attributes; both use the fragment's current
        // context.
        TraceUtil.addContextAttributes(getContext(), trace);
        TraceUtil.addSessionAttributes(getContext(), trace);
        return Unit.INSTANCE;
    }
}
