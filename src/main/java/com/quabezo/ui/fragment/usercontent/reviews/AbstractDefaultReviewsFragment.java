/*
 * Base for reviews screens about a single game. They are neither paged nor refreshable by swipe.
 * onCreate reads the game from the "bean" argument, and getGame, getReviewedGame and the banner
 * extras all read it from there. onCreateViewSpecific inflates a header layout chosen by the
 * subclass and binds the game's details into it, so onCreate must have run first. The nested
 * adapter adds that header as one extra scrollable header placed after any banner.
 */
package com.quabezo.ui.fragment.usercontent.reviews;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;
import com.quabezo.ui.fragment.common.list.AbstractRecyclerFragment;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import java.util.Map;

import app.cells.OfflineAdViewHolder;

import cells.HeaderBinderFactory;

public abstract class AbstractDefaultReviewsFragment<T extends Parcelable> extends AbstractRecyclerFragment<T> {

    /**
     * Set only in onCreate from the "bean" argument. It stays null if the argument holds no game
     * under that key.
     */
    protected Game game;
    /**
     * Inflated once per view creation. The adapter returns this same instance rather than
     * inflating a new header.
     */
    protected View headerView;

    @Override
    public boolean isPageable() {
        return false;
    }

    @Override
    public Game getGame() {
        return getReviewedGame();
    }

    @NonNull
    @Override
    protected Map<String, Object> createBannerExtras() {
        // Without a game there are no targeting extras. Otherwise the extras are the game's
        // targeting map.
        return game == null ? null : game.getTargetingMap();
    }

    @LayoutRes
    protected abstract int getHeaderLayoutId();

    public Game getReviewedGame() {
        return game;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        game = getArguments().getParcelable("bean");
    }

    @Override
    protected boolean hasSwipeToRefresh() {
        return false;
    }

    @Override
    protected void onCreateViewSpecific(LayoutInflater inflater, View rootView, Bundle savedInstanceState) {
        super.onCreateViewSpecific(inflater, rootView, savedInstanceState);

        // The recycler view is passed as parent only for layout params, and attach is false. The
        // adapter hands the view over later as a header.
        headerView = LayoutInflater.from(getActivity()).inflate(getHeaderLayoutId(), getRecyclerView(), false);

        View v = headerView.findViewById(R.id.game_details);
        // The game_details sub-view is wrapped in an ad view holder so the header binder can fill
        // it. Turning off clicks and clearing the background keeps it inert inside the header.
        OfflineAdViewHolder holder = new OfflineAdViewHolder(v);
        holder.itemView.setClickable(false);
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);

        HeaderBinderFactory h = new HeaderBinderFactory(inflater);
        h.bindGame(getActivity(), holder, game, 0, 0);
    }

    protected abstract class AbstractAdapter<VH extends RecyclerView.ViewHolder> extends AbstractRecyclerFragment<T>.AbstractAdapter<VH> {

        public AbstractAdapter(EasyRecyclerContainerView<T> containerView) {
            super(containerView);
        }

        @Override
        public int getScrollableHeaderCount() {
            // Adds one slot, for the reviews header, on top of whatever headers the parent already
            // counts, such as a banner.
            return super.getScrollableHeaderCount() + 1;
        }

        @Override
        protected int getScrollableHeaderViewType(int type) {
            // The reviews header comes right after the banner, if there is one
            if (type == (hasBanner() ? 1 : 0)) {
                return R.id.reviews_header_type;
            }

            // With a banner, index 0 keeps the banner's type and index 1 becomes the reviews
            // header. Any other index falls back to the parent.
            return super.getScrollableHeaderViewType(type);
        }

        @Override
        protected View onCreateScrollableHeaderView(ViewGroup parent, int headerViewType) {
            if (headerViewType == R.id.reviews_header_type) {
                // Returns the header inflated in onCreateViewSpecific instead of creating a new
                // view under parent.
                return headerView;
            }

            return super.onCreateScrollableHeaderView(parent, headerViewType);
        }

        @Override
        protected int getErrorLayoutId() {
            return 0;
        }

        @Override
        protected int getEmptyLayoutId() {
            return 0;
        }

    }

}
