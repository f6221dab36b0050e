/*
 * Specializes the recycler base for JVBean items that can also be stored offline. When offline
 * storage is enabled, onCreate runs a Realm query for OfflineBean rows whose status is 0 or 1 and
 * keeps the live results. The adapter hands those results to a ContentCellPresenter and attaches
 * each visible holder to them as a change listener. Holders are also registered on the default
 * EventBus while attached to the window. Each bind stores the item id on the holder, and recycling
 * resets it.
 */
package com.quabezo.ui.fragment.common.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.realm.premium.OfflineBean;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;

import io.realm.RealmResults;

import app.support.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import app.cells.OfflineAdViewHolder;

import card.presenter.CellPresenter;
import card.presenter.ContentCellPresenter;

public abstract class JVBeanRecyclerFragment<T extends JVBean> extends DefaultRecyclerFragment<T> {
    /**
     * Position string resources that subclasses can return from getBannerUnitIds.
     */
    public static final int[] mtfPositions = {R.string.position_rectangle_mtf, R.string.position_banner_mtf};
    public static final int[] bannerMtfPositions = {R.string.position_banner_mtf};

    protected RealmResults<OfflineBean> offlineBeans;
    protected static final Integer[] offlineStatuses = {0, 1};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (usesOfflineStorage()) {
            // Requires the inherited realm to be open during onCreate; the results stay live, so
            // holders listening to them see later changes.
            offlineBeans = realm.where(OfflineBean.class).in("mStatus", offlineStatuses).findAll();
        }
    }

    protected boolean usesOfflineStorage() {
        // Returning false skips the query, leaving offlineBeans null, which the attach and detach
        // handlers check.
        return true;
    }

    public abstract class JVBeanCardViewAdapter extends AbstractAdapter<OfflineAdViewHolder> {
        protected CellPresenter<T, OfflineAdViewHolder> renderer;

        public JVBeanCardViewAdapter(EasyRecyclerContainerView<T> container) {
            super(container);
            this.renderer = createRenderer();

            // Only content presenters receive the offline results; other presenters never see
            // them.
            if (renderer instanceof ContentCellPresenter) {
                ((ContentCellPresenter) renderer).setOfflineBeans(offlineBeans);
            }
        }

        protected abstract CellPresenter<T, OfflineAdViewHolder> createRenderer();

        @Override
        protected void bindItem(OfflineAdViewHolder holder, T item, int position) {
            super.bindItem(holder, item, position);

            // Favorite styling applies only when both the presenter and the item are content
            // types.
            if (renderer instanceof ContentCellPresenter && item instanceof JVContentBean) {
                ((ContentCellPresenter) renderer).applyFavoriteStyle(getContext(), holder, (JVContentBean) item);
            }
        }

        @Override
        protected void onBindData(OfflineAdViewHolder holder, T item, int position, int viewType) {
            super.bindItemClick(holder, item, position, viewType);
            // The holder takes the item's id on every bind.
            holder.setOfflineId(item.getId());
            renderer.bind(getActivity(), holder, item, position, viewType);
        }

        @Override
        protected void onBindInsertData(OfflineAdViewHolder holder, Object item, int position, int viewType) {
            super.onBindInsertData(holder, item, position, viewType);
            renderer.bindAd(getActivity(), holder, item, position, viewType);
        }

        @NonNull
        @Override
        protected OfflineAdViewHolder onCreateViewHolder(View view, ViewGroup parent, int viewType) {
            return new OfflineAdViewHolder(view);
        }

        @NonNull
        @Override
        protected View onCreateCellView(ViewGroup parent, int viewType) {
            return renderer.createView(parent, viewType);
        }

        @Override
        protected View onCreateInsertView(ViewGroup parent, int viewType) {
            return renderer.createAdView(parent, viewType);
        }

        @Override
        public void onViewAttachedToWindow(OfflineAdViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            if (offlineBeans != null) {
                // Listeners exist only while the view is attached, so off-screen holders get no
                // change callbacks.
                offlineBeans.addChangeListener(holder);
            }
            // The check avoids registering the same holder twice, which the EventBus rejects with
            // an exception.
            if (!EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().register(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(OfflineAdViewHolder holder) {
            super.onViewDetachedFromWindow(holder);

            if (offlineBeans != null) {
                offlineBeans.removeChangeListener(holder);
            }
            // Unregistering is matched to the attach step, so detached holders stop receiving
            // events.
            if (EventBus.getDefault().isRegistered(holder)) {
                EventBus.getDefault().unregister(holder);
            }
        }

        @Override
        public void onViewRecycled(OfflineAdViewHolder holder) {
            // Resets the id set in onBindData so a recycled holder no longer carries the previous
            // item's id.
            holder.setOfflineId(-1);

            if (holder.coverImage != null) {
                // Cancels pending image loads so they do not appear on the holder after it is
                // reused.
                ImageLoader.cancelImageRequest(getActivity(), holder.coverImage);
            }
            if (holder.image != null) {
                ImageLoader.cancelImageRequest(getActivity(), holder.image);
            }
        }
    }
}
