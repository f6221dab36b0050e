/*
 * Lists media items for a bean as small cards in a recycler, with a banner, no header and no
 * swipe-to-refresh. Almost every behaviour is picked by the "artifact" string argument: the screen
 * name, tag screen, warner screen and banner each map it through their own switch, and each map
 * accepts different values. Request data combines the parcelable "bean", the "id" and the
 * "artifact" arguments, and getActionEvent sends it with the "machine" argument. The adapter's
 * presenter creates each card hidden and shows it only once its content is bound.
 */
package com.quabezo.ui.fragment.more;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.events.api.JVActionEvent;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.Screen;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.fragment.common.list.JVBeanRecyclerFragment;
import com.gardenor.core.recycler.adapters.EasyAdapter;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import app.cells.OfflineAdViewHolder;
import card.presenter.CellPresenter;
import card.presenter.SmallCardPresenter;

import java.util.Collections;
import java.util.Map;

/**
 * A fragment displaying a list of items using small cards.
 */
public class MediaMoreFragment extends JVBeanRecyclerFragment<JVContentBean> {
    /**
     * Posts nothing without a recognised "artifact" argument, because getTagScreen() returns null
     * for any other value.
     */
    final void trackItemClick(JVContentBean item) {
        Screen screen = getTagScreen();
        if (screen == null) {
            return;
        }
        // The category is "game_lists", the action is the tag screen name in lower case, and the
        // label is the item title.
        new TagEvent("game_lists", screen.toString().toLowerCase(), item.getTitle()).post();
    }

    protected JVBean getBean() {
        // Returns null both when there are no arguments and when no "bean" is stored.
        return (getArguments() == null) ? null : (JVBean) getArguments().getParcelable("bean");
    }

    protected Bundle getRequestData() {
        Bundle data = new Bundle(3);
        JVBean bean = getBean();
        // Stores -1 as the bean id when no bean is available.
        data.putInt("beanId", (bean != null) ? bean.getId() : -1);
        data.putInt("id", getArguments().getInt("id"));
        data.putString("artifact", getArguments().getString("artifact"));
        return data;
    }

    @Override
    protected String getScreenName() {
        // Only "game_news", "videos" and "wikis" give a name. "news", "images" and any other value
        // give null, and so does a missing argument.
        if (getArguments() != null && getArguments().containsKey("artifact")) {
            String artifact = getArguments().getString("artifact");
            if (artifact != null) {
                switch (artifact) {
                    case "game_news":
                        return "Game_News";
                    case "videos":
                        return "Game_Videos";
                    case "wikis":
                        return "Game_Wiki";
                }
            }
        }
        return null;
    }

    @Override
    public Game getGame() {
        JVBean bean = getArguments().getParcelable("bean");
        // Returns null when the bean is some other JVBean subtype.
        return bean instanceof Game ? (Game) bean : null;
    }

    @Override
    protected Screen getTagScreen() {
        // Unlike getScreenName, "news" maps to a screen here, so items in a "news" list are still
        // tagged by trackItemClick.
        if (getArguments() != null && getArguments().containsKey("artifact")) {
            String artifact = getArguments().getString("artifact");
            if (artifact != null) {
                switch (artifact) {
                    case "news":
                        return Screen.NEWS_MORE_NEWS;
                    case "game_news":
                        return Screen.GAME_NEWS_LIST;
                    case "wikis":
                        return Screen.GAME_WIKI_LIST;
                    case "videos":
                        return Screen.GAME_VIDEOS_LIST;
                }
            }
        }
        return null;
    }

    @NonNull
    protected Map<String, Object> getTargetingMap() {
        // Returns an empty map when there is no bean, so callers never receive null.
        return getBean() == null ? Collections.<String, Object>emptyMap() : getBean().getTargetingMap();
    }

    @Override
    protected WarnerScreen getWarnerScreen() {
        // Covers three artifacts. "news", "images" and a null artifact return null.
        String artifact = getArguments().getString("artifact");
        if (artifact != null) {
            switch (artifact) {
                case "game_news":
                    return WarnerScreen.GAME_NEWS;
                case "wikis":
                    return WarnerScreen.GAME_WIKI;
                case "videos":
                    return WarnerScreen.GAME_VIDEOS;
            }
        }
        return null;
    }

    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected EasyAdapter<?> createAdapter(EasyRecyclerContainerView<JVContentBean> easy) {
        return new JVBeanCardViewAdapter(easy) {

            @Override
            protected void bindItem(OfflineAdViewHolder holder, JVContentBean item, int position) {
                super.bindItem(holder, item, position);
                // Runs on every bind, so a tag event is posted each time a card is bound,
                // including when it is re-bound on scrolling.
                trackItemClick(item);
            }

            @Override
            protected CellPresenter<JVContentBean, OfflineAdViewHolder> createRenderer() {
                // Passes getScreenName() to the presenter, which is null for the "news" artifact.
                return new SmallCardPresenter<JVContentBean>(inflater, getScreenName()) {

                    @Override
                    public void bindDetails(FragmentActivity activity, OfflineAdViewHolder holder, JVContentBean item, int viewType, int position) {
                        super.bindDetails(activity, holder, item, viewType, position);
                        // Only the first card gets a top padding of spacing_10. Its left, right
                        // and bottom padding are kept.
                        if (position == 0) {
                            holder.itemView.setPadding(holder.itemView.getPaddingLeft(), MediaMoreFragment.this.getResources().getDimensionPixelOffset(R.dimen.spacing_10), holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
                        }
                    }

                    @Override
                    public View createView(ViewGroup parent, int cardWidth) {
                        View view = super.createView(parent, cardWidth);
                        // New cards start GONE. bindContent makes them visible, so a card takes no
                        // space until its content is bound.
                        view.setVisibility(View.GONE);
                        return view;
                    }

                    @Override
                    public void bindContent(FragmentActivity activity, OfflineAdViewHolder holder, JVContentBean item, int viewType, int position) {
                        super.bindContent(activity, holder, item, viewType, position);
                        holder.itemView.setVisibility(View.VISIBLE);
                    }
                };
            }
        };
    }

    @Override
    protected Class<? extends JVContentBean> getDataClass() {
        return JVContentBean.class;
    }

    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View mainView, Bundle savedInstanceState) {
        super.onCreateViewSpecific(inflater, mainView, savedInstanceState);
        mainView.setBackgroundResource(R.color.colorBackground);
    }

    @Override
    protected SparseArray<String> getCustomDimens() {
        // Uses the bean's custom dimensions when a "bean" argument exists, and falls back to the
        // superclass otherwise.
        return (getArguments() != null && getArguments().containsKey("bean"))
                ? ((JVBean) getArguments().getParcelable("bean")).customDimens() : super.getCustomDimens();
    }

    @Override
    protected JVActionEvent getActionEvent() {
        // actionCode comes from the superclass. The request data is built fresh on each call from
        // the current arguments.
        return new JVActionEvent.Builder(actionCode).data(getRequestData())
                .selectedMachine(getArguments().getString("machine")).build();
    }

    @Override
    protected int getBannerPosition() {
        // "news" and "game_news" share the news banner. Any unlisted or missing artifact falls
        // back to game_home_banner.
        String artifact = (getArguments() == null) ? null : getArguments().getString("artifact");
        if (artifact != null) {
            switch (artifact) {
                case "news":
                case "game_news":
                    return R.string.game_news_banner;
                case "wikis":
                    return R.string.game_guide_banner;
                case "videos":
                    return R.string.game_video_banner;
                case "images":
                    return R.string.game_image_banner;
            }
        }
        return R.string.game_home_banner;
    }

    @Override
    public boolean hasBanner() {
        return true;
    }

    @Override
    protected boolean hasSwipeToRefresh() {
        return false;
    }
}
