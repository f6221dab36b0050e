/*
 * Shows a five-column leanback grid of games and videos for the category, title and request passed
 * in the launching intent, and loads more pages as the user scrolls. Requests go out as
 * JVActionEvent posts on the EventBus. Matching Content replies arrive in onContent, which drops
 * unplayable videos, appends the rest to the adapter and stores the Paging used for the next
 * request. Selecting a card sets backgroundUrl and schedules a delayed background swap through a
 * Timer whose task hops back to the main thread. The fragment is registered on the bus only
 * between onStart and onStop.
 */
package com.quabezo.ui.tv.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.Paging;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.ui.tv.activity.GameDetailsActivity;
import com.quabezo.ui.tv.activity.SearchActivity;
import com.gardenor.analytics.TagManager;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.thread.ThreadUtil;

import deeplink.Navigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.image.BackgroundTarget;

import java.util.Timer;
import java.util.TimerTask;

import presenters.AdPresenter;
import ui.presenters.VideoCardPresenter;

import app.support.BatchTracker;

public class VerticalGridFragment extends androidx.leanback.app.VerticalGridFragment {
    /**
     * Keeps every Game and only those Videos that Video.PLAYABLE_ON_TV accepts; any other bean
     * reaching the filter is cast to Video.
     */
    private static Predicate<JVBean> playableFilter = new Predicate<JVBean>() {
        @Override public boolean apply(JVBean input) {
            return input instanceof Game || Video.PLAYABLE_ON_TV.apply((Video) input);
        }
    };
    private BackgroundManager backgroundManager;
    private ArrayObjectAdapter adapter;
    private Target<Bitmap> backgroundTarget;
    private Drawable defaultBackground;
    /**
     * Pending delay timer for the background; a new one replaces it on each selection.
     */
    private Timer timer;
    /**
     * URL the next background update will load; onContent also checks it so that only the first
     * playable bean sets an initial background.
     */
    private String backgroundUrl;
    private int category;
    /**
     * True from requestContent until a matching Content reply arrives, so scrolling does not post
     * a second request for the same page.
     */
    private boolean loading;
    /**
     * Paging from the last matching reply; it stays null until the first reply, which makes
     * createActionEvent ask for page 1.
     */
    private Paging paging;

    @NonNull
    private JVActionEvent createActionEvent() {
        // Starts from the event passed in the intent, so every request carries the same query and
        // differs only in token, page and page size.
        JVActionEvent.Builder actionEventBuilder = ((JVActionEvent) getActivity().getIntent().getParcelableExtra("actionEvent")).buildUpon();
        actionEventBuilder.token(getClass().getSimpleName());

        // Example: before any reply the page is 1; once a reply's paging gives 3 as its next page,
        // the next request asks for page 3.
        if (paging == null) {
            actionEventBuilder.page(1);
        } else {
            actionEventBuilder.page(paging.getNextPage());
        }

        actionEventBuilder.perPage(20);

        // onContent rebuilds this event and compares it with the reply's event, so the result must
        // depend only on the intent and the current paging.
        return actionEventBuilder.build();
    }

    private void requestContent() {
        // Set before posting so selections made while the request is outstanding do not trigger
        // another one.
        loading = true;
        JVActionEvent event = createActionEvent();
        EventBus.getDefault().post(event);
    }

    private void initBackground() {
        backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());

        defaultBackground = ContextCompat.getDrawable(getActivity(), R.drawable.default_bg);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The target is sized to the display so Glide decodes the background at screen resolution.
        backgroundTarget = new BackgroundTarget(backgroundManager, metrics.widthPixels, metrics.heightPixels);
    }

    private void setUpGrid() {
        // Category 13 gets VideoCardPresenter; any other value, including the -1 used when the
        // extra is absent, gets AdPresenter.
        adapter = new ArrayObjectAdapter(category == 13 ? new VideoCardPresenter(this) : new AdPresenter(this));
        VerticalGridPresenter p = new VerticalGridPresenter();
        p.setNumberOfColumns(5);
        setGridPresenter(p);
        setAdapter(adapter);

        // The entrance transition starts half a second after the grid is set up.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startEntranceTransition();
            }
        }, 500);

        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        setOnItemViewClickedListener(new ItemClickListener());
        setOnItemViewSelectedListener(new ItemSelectedListener());
    }

    private void setUpTitle() {
        setTitle(getActivity().getIntent().getStringExtra("title"));
    }

    private void scheduleBackgroundUpdate() {
        // Cancelling the earlier timer drops its pending task, so a burst of selections within 300
        // ms loads only the image of the last one.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        this.timer.schedule(new BackgroundUpdateTask(), 300);
    }

    private void updateBackground(String imageUrl) {
        // An empty URL restores the default drawable; otherwise Glide loads into the screen-sized
        // target, which is skipped if the fragment has no activity.
        if (TextUtils.isEmpty(imageUrl)) {
            backgroundManager.setDrawable(defaultBackground);
        } else if (getActivity() != null) {
            Glide.with(getActivity()).asBitmap().load(imageUrl).into(backgroundTarget);
        }

        // Stops the timer thread once its single task has run.
        timer.cancel();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Category must be read before setUpGrid, which picks the card presenter from it.
        category = getActivity().getIntent().getIntExtra("category", -1);

        setUpTitle();
        setUpGrid();
        initBackground();
        requestContent();

        String screenTag = getActivity().getIntent().getStringExtra("gaScreen");
        // The screen tag and page visit are recorded only when the intent supplies a non-empty
        // gaScreen extra.
        if (!TextUtils.isEmpty(screenTag)) {
            TagManager.ga().screen(screenTag).tag();
            BatchTracker.INSTANCE.trackPageVisit(screenTag);
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Registration lets onContent receive replies; onStop undoes it, so a stopped fragment
        // appends no more cards.
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private final class ItemClickListener implements OnItemViewClickedListener {
        @Override public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Video) {
                Navigator.openVideo(getActivity(), (Video) item);
            } else {
                // Anything that is not a Video is treated as a Game, and its card view is passed
                // so the details screen can start from the cover.
                GameDetailsActivity.openDetailsWithCover(getActivity(), (ImageCardView) viewHolder.view, (Game) item);
            }
        }
    }

    private final class ItemSelectedListener implements OnItemViewSelectedListener {
        @Override public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof Video) {
                backgroundUrl = ((Video) item).getImageUrl();
                scheduleBackgroundUpdate();
            }
            else if (item instanceof Game) {
                backgroundUrl = ((Game) item).getCoverUrl();
                scheduleBackgroundUpdate();
            }

            // Load the next page once the selection gets close to the end of the grid
            if (adapter != null && adapter.indexOf(item) >= adapter.size() - 11 && paging != null && paging.hasNextPage() && !loading) {
                // Example: with 40 cards loaded, selecting index 29 or later (40 - 11) requests
                // the next page, provided the last reply reported one and no request is
                // outstanding.
                requestContent();
            }
        }
    }

    private class BackgroundUpdateTask extends TimerTask {
        @Override public void run() {
            // Runs on the timer thread; the main-thread runnable reads backgroundUrl again, so a
            // selection made in between wins.
            if (!TextUtils.isEmpty(backgroundUrl)) {
                ThreadUtil.postInMainThread(new Runnable() {
                    @Override public void run() {
                        updateBackground(backgroundUrl);
                    }
                });
            }
        }
    }

    @Subscribe
    public final void onContent(Content<? extends JVBean> content) {
        // A reply is accepted only if its event equals one rebuilt from the current paging, which
        // is the request last posted; paging is reassigned only after this check, which is what
        // lets the two match.
        if (createActionEvent().equals(content.getActionEvent())) {
            paging = content.getPaging();

            if (!IterUtil.isEmpty(content.getData())) {
                for (JVBean jvBean : Iterables.filter(content.getData(), playableFilter)) {
                    adapter.add(jvBean);

                    // Only the first bean added while backgroundUrl is empty sets the background;
                    // after that, selections change it.
                    if (TextUtils.isEmpty(backgroundUrl)) {
                        if (jvBean instanceof Video) {
                            backgroundUrl = ((Video) jvBean).getImageUrl();
                        } else {
                            backgroundUrl = ((Game) jvBean).getCoverUrl();
                        }
                        scheduleBackgroundUpdate();
                    }
                }
            }

            // Cleared only for a matching reply, so an unmatched reply leaves both paging and
            // loading as they were.
            loading = false;
        }
    }
}
