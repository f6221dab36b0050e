/*
 * Base for blocks showing a fixed number of content cells filled from a list and tied to offline
 * data. createContentView opens the default Realm, queries offline entries whose mStatus is 0 or
 * 1, creates the adapter, then builds getCellCount hidden cells, each wrapped in a holder.
 * bindItem fills cells by index from getItems and hides sponsored ones; onStatusChanged reapplies
 * that rule when the premium status changes. onStart attaches every holder to the live offline
 * results and the EventBus, onStop detaches them, and onDestroy closes the Realm.
 */
package app.block;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.realm.premium.OfflineBean;
import com.quabezo.util.premium.PremiumManager;
import com.quabezo.util.premium.PremiumStatus;
import com.quabezo.util.premium.PremiumUtils;
import com.gardenor.util.collection.IterUtil;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.BitSet;
import java.util.List;

import app.cells.OfflineAdViewHolder;
import org.greenrobot.eventbus.EventBus;
import card.presenter.CellPresenter;
import card.presenter.ContentCellPresenter;
import deeplink.Navigator;

public abstract class RealmListBlock<B extends Parcelable, E extends JVBean> extends BaseBlock<B> implements PremiumUtils.RealmProvider, PremiumStatus.PremiumStatusListener {
	protected Realm realm;
	protected RealmResults<OfflineBean> offlineResults;

	protected OfflineAdViewHolder[] holders;
	protected CellPresenter<E, OfflineAdViewHolder> adapter;

	@Override
	public void onStatusChanged(BitSet newValue) {
		// Reacts only when bit 2 of the new status set is set; any other change leaves cell
		// visibility alone.
		if (newValue.get(2)) {
			boolean showSponsored = PremiumManager.getInstance(activity).shouldShowSponsored();

			for (int i = 0; i < holders.length; i++) {
				RecyclerView.ViewHolder holder = holders[i];
				E item = getItem(i);

				if (item != null) {
					// A cell is hidden only when its item is a JVContentBean flagged editor while
					// sponsored content is off; example: showSponsored false and isEditor true
					// gives GONE, and every other item stays visible.
					boolean shouldShow = !(item instanceof JVContentBean) || showSponsored || !((JVContentBean) item).isEditor();
					holder.itemView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (holders != null) {
			for (OfflineAdViewHolder holder : holders) {
				if (offlineResults != null) {
					// The query results are live, so each holder registered here hears later
					// changes to the matching offline entries until onStop removes it.
					offlineResults.addChangeListener(holder);
				}
				EventBus bus = EventBus.getDefault();
				if (!bus.isRegistered(holder)) {
					bus.register(holder);
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();


		if (holders != null) {
			for (OfflineAdViewHolder holder : holders) {
				if (offlineResults != null) {
					offlineResults.removeChangeListener(holder);
				}
				EventBus bus = EventBus.getDefault();
				if (bus.isRegistered(holder)) {
					bus.unregister(holder);
				}
			}
		}
	}

	@Override
	protected void bindItem() {
		if (hasItems()) {
			boolean showSponsored = PremiumManager.getInstance(activity).shouldShowSponsored();

			for (int i = 0; i < holders.length; i++) {
				OfflineAdViewHolder holder = holders[i];
				final E item = getItem(i);

				// Cells past the end of the list get no item and keep the GONE set in
				// createContentView; the sponsored rule here matches onStatusChanged.
				if (item != null) {
					bindItem(i, item);

					boolean shouldShow = !(item instanceof JVContentBean) || showSponsored || !((JVContentBean) item).isEditor();
					holder.itemView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
				}

				final int position = i;
				// The listener is set on every cell, empty ones included, and onItemClick ignores
				// a null item; the index is copied to a final local for the anonymous class.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onItemClick(position, item);
					}
				});
			}

			applyVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds one present item; subclasses bind its cell (bindCell) and may do more per bind.
	 */
	protected void bindItem(int index, E item) {
	}

	protected abstract void bindCell(OfflineAdViewHolder holder, int position, E item);

	@NonNull
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container,int idx) {
		// The Realm opened here is closed in onDestroy, and getRealm hands this same instance to
		// callers through PremiumUtils.RealmProvider.
		realm = Realm.getDefaultInstance();

		RealmQuery<OfflineBean> query = realm
				.where(OfflineBean.class)
				.beginGroup()
				.equalTo("mStatus", 1)
				.or();
		offlineResults = query
				.equalTo("mStatus", 0)
				.endGroup()
				.findAll();

		View v = inflater.inflate(getLayoutRes(), container, false);
		// The adapter must exist before the loop below, because createCell asks it for each cell
		// view.
		adapter = createAdapter(inflater);
		if (adapter instanceof ContentCellPresenter) {
			ContentCellPresenter<?> csAdapter = (ContentCellPresenter<?>) adapter;
			// Only ContentCellPresenter adapters receive the offline results.
			csAdapter.setOfflineBeans(offlineResults);
		}

		ViewGroup root = (ViewGroup) v.findViewById(R.id.container);

		int count = getCellCount();
		holders = new OfflineAdViewHolder[count];
		for (int i = 0; i < count; i++) {
			View newCell = createCell(inflater, root, i);
			newCell.setVisibility(View.GONE);
			holders[i] = new OfflineAdViewHolder(newCell);
			root.addView(newCell);
		}

		return v;
	}

	protected abstract int getCellCount();

	@IdRes
	protected int getCellViewType(int position) {
		return R.id.easy_default_cell_view_type;
	}

	protected View createCell(LayoutInflater inflater, ViewGroup parent, int position) {
		return adapter.createView(parent, getCellViewType(position));
	}

	protected abstract CellPresenter<E, OfflineAdViewHolder> createAdapter(LayoutInflater inflater);

	@LayoutRes
	protected abstract int getLayoutRes();

	protected abstract List<? extends E> getItems();

	protected E getItem(int idx) {
		List<? extends E> list = getItems();
		// Returns null for a null list or any index at or past its size.
		return list != null && list.size() > idx ? list.get(idx) : null;
	}

	protected boolean hasItems() {
		return !IterUtil.isEmpty(getItems());
	}

	@Override
	public Realm getRealm() {
		return realm;
	}

	protected void onItemClick(int position, E item) {
		if (item != null) {
			Navigator.openBean(activity, item, getTrackingName());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (realm != null) {
			realm.close();
		}
	}
}
